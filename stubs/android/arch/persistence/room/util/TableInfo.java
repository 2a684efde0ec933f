// Stand-in for the Room runtime android.arch.persistence.room (not served here), over android.database.sqlite: a table's schema as read from SQLite.
package android.arch.persistence.room.util;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TableInfo {
    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = Collections.unmodifiableMap(columns);
        this.foreignKeys = Collections.unmodifiableSet(foreignKeys);
        this.indices = indices == null ? null : Collections.unmodifiableSet(indices);
    }

    /** Reads the columns and the created indices of a table (this schema declares no foreign keys). */
    public static TableInfo read(SupportSQLiteDatabase database, String tableName) {
        Map<String, Column> columns = new HashMap<>();
        Cursor cursor = database.query("PRAGMA table_info(`" + tableName + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int notNullIndex = cursor.getColumnIndex("notnull");
            int pkIndex = cursor.getColumnIndex("pk");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                columns.put(name, new Column(name, cursor.getString(typeIndex),
                        cursor.getInt(notNullIndex) != 0, cursor.getInt(pkIndex)));
            }
        } finally {
            cursor.close();
        }
        Set<Index> indices = new HashSet<>();
        List<String[]> created = new ArrayList<>();
        cursor = database.query("PRAGMA index_list(`" + tableName + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            int originIndex = cursor.getColumnIndex("origin");
            int uniqueIndex = cursor.getColumnIndex("unique");
            while (cursor.moveToNext()) {
                if ("c".equals(cursor.getString(originIndex))) {
                    created.add(new String[]{cursor.getString(nameIndex), cursor.getString(uniqueIndex)});
                }
            }
        } finally {
            cursor.close();
        }
        for (String[] index : created) {
            TreeMap<Integer, String> ordered = new TreeMap<>();
            cursor = database.query("PRAGMA index_info(`" + index[0] + "`)");
            try {
                int seqIndex = cursor.getColumnIndex("seqno");
                int columnIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    ordered.put(cursor.getInt(seqIndex), cursor.getString(columnIndex));
                }
            } finally {
                cursor.close();
            }
            indices.add(new Index(index[0], "1".equals(index[1]), new ArrayList<>(ordered.values())));
        }
        return new TableInfo(tableName, columns, new HashSet<ForeignKey>(), indices);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TableInfo)) return false;
        TableInfo that = (TableInfo) o;
        if (!name.equals(that.name) || !columns.equals(that.columns) || !foreignKeys.equals(that.foreignKeys)) {
            return false;
        }
        if (indices == null || that.indices == null) {
            return true;
        }
        return indices.equals(that.indices);
    }

    @Override
    public int hashCode() {
        return (name.hashCode() * 31 + columns.hashCode()) * 31 + foreignKeys.hashCode();
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys
                + ", indices=" + indices + '}';
    }

    public static class Column {
        public final String name;
        public final String type;
        public final boolean notNull;
        public final int primaryKeyPosition;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
        }

        /** SQLite's type affinity of the declared type. */
        String affinity() {
            if (type == null) return "BLOB";
            String t = type.toUpperCase(Locale.US);
            if (t.contains("INT")) return "INTEGER";
            if (t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT")) return "TEXT";
            if (t.contains("BLOB") || t.isEmpty()) return "BLOB";
            if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")) return "REAL";
            return "NUMERIC";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Column)) return false;
            Column that = (Column) o;
            return primaryKeyPosition == that.primaryKeyPosition && name.equals(that.name)
                    && notNull == that.notNull && affinity().equals(that.affinity());
        }

        @Override
        public int hashCode() {
            return (name.hashCode() * 31 + affinity().hashCode()) * 31 + (notNull ? 1231 : 1237) + primaryKeyPosition;
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', notNull=" + notNull
                    + ", primaryKeyPosition=" + primaryKeyPosition + '}';
        }
    }

    /**
     * This has no fields and keeps Object identity equality, unlike Room's ForeignKey, which holds
     * the referenced table, the update and delete actions and both column lists, and compares
     * them.
     */
    public static class ForeignKey {
    }

    public static class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;

        public Index(String name, boolean unique, List<String> columns) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Index)) return false;
            Index that = (Index) o;
            return unique == that.unique && name.equals(that.name) && columns.equals(that.columns);
        }

        @Override
        public int hashCode() {
            return (name.hashCode() * 31 + (unique ? 1 : 0)) * 31 + columns.hashCode();
        }

        @Override
        public String toString() {
            return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + '}';
        }
    }
}
