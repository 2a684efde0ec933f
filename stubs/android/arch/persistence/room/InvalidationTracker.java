// Stand-in for the Room runtime android.arch.persistence.room (not served here), over android.database.sqlite: tells observers which tables a transaction changed (kept by temporary triggers).
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InvalidationTracker {
    private static final String[] TRIGGERS = {"INSERT", "UPDATE", "DELETE"};
    private static final String LOG_TABLE = "room_table_modification_log";

    private final RoomDatabase mDatabase;
    private final String[] mTableNames;
    private final Map<String, Integer> mTableIds = new LinkedHashMap<>();
    private final Map<Observer, Set<Integer>> mObservers = new LinkedHashMap<>();
    private volatile SupportSQLiteDatabase mDb;

    public InvalidationTracker(RoomDatabase database, String... tableNames) {
        mDatabase = database;
        mTableNames = tableNames;
        for (int i = 0; i < tableNames.length; i++) {
            mTableIds.put(tableNames[i].toLowerCase(Locale.US), i);
        }
    }

    /** Creates the change log and one trigger per table and write kind on the connection just opened. */
    void internalInit(SupportSQLiteDatabase db) {
        synchronized (this) {
            db.execSQL("CREATE TEMP TABLE IF NOT EXISTS " + LOG_TABLE
                    + "(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            // Room creates these triggers only for tables that some observer watches, and drops
            // them when none does; here every table gets its three triggers when the connection
            // opens, whether it is observed or not.
            for (int i = 0; i < mTableNames.length; i++) {
                db.execSQL("INSERT OR IGNORE INTO " + LOG_TABLE + " VALUES(" + i + ", 0)");
                for (String trigger : TRIGGERS) {
                    db.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS `room_table_modification_trigger_"
                            + mTableNames[i] + "_" + trigger + "` AFTER " + trigger + " ON `" + mTableNames[i]
                            + "` BEGIN UPDATE " + LOG_TABLE + " SET invalidated = 1 WHERE table_id = " + i
                            + " AND invalidated = 0; END");
                }
            }
            mDb = db;
        }
    }

    public void addObserver(Observer observer) {
        Set<Integer> ids = new HashSet<>();
        for (String table : observer.mTables) {
            Integer id = mTableIds.get(table.toLowerCase(Locale.US));
            if (id == null) {
                throw new IllegalArgumentException("There is no table with name " + table);
            }
            ids.add(id);
        }
        synchronized (mObservers) {
            // Adding the same observer again replaces its table set here, while Room keeps the
            // first registration.
            mObservers.put(observer, ids);
        }
    }

    public void addWeakObserver(Observer observer) {
        addObserver(new WeakObserver(this, observer));
    }

    public void removeObserver(Observer observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    /** Reads and resets the change log, then calls each observer of a changed table. */
    void refreshVersions() {
        // Room also returns early while the database is inside a transaction; this stub makes no
        // such check.
        SupportSQLiteDatabase db = mDb;
        if (db == null || !db.isOpen()) {
            return;
        }
        Set<Integer> changed = new HashSet<>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query("SELECT table_id FROM " + LOG_TABLE + " WHERE invalidated = 1");
            try {
                while (cursor.moveToNext()) {
                    changed.add(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
            if (!changed.isEmpty()) {
                db.execSQL("UPDATE " + LOG_TABLE + " SET invalidated = 0 WHERE invalidated = 1");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (changed.isEmpty()) {
            return;
        }
        List<Map.Entry<Observer, Set<Integer>>> observers;
        synchronized (mObservers) {
            observers = new ArrayList<>(mObservers.entrySet());
        }
        for (Map.Entry<Observer, Set<Integer>> entry : observers) {
            Set<String> tables = new HashSet<>();
            for (Integer id : entry.getValue()) {
                if (changed.contains(id)) {
                    tables.add(mTableNames[id]);
                }
            }
            if (!tables.isEmpty()) {
                entry.getKey().onInvalidated(tables);
            }
        }
    }

    public abstract static class Observer {
        final String[] mTables;

        protected Observer(String firstTable, String... rest) {
            mTables = new String[rest.length + 1];
            mTables[0] = firstTable;
            System.arraycopy(rest, 0, mTables, 1, rest.length);
        }

        public Observer(String[] tables) {
            mTables = tables.clone();
        }

        public abstract void onInvalidated(Set<String> tables);
    }

    static class WeakObserver extends Observer {
        final InvalidationTracker mTracker;
        final WeakReference<Observer> mDelegateRef;

        WeakObserver(InvalidationTracker tracker, Observer delegate) {
            super(delegate.mTables);
            mTracker = tracker;
            mDelegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void onInvalidated(Set<String> tables) {
            final Observer observer = mDelegateRef.get();
            if (observer == null) {
                mTracker.removeObserver(this);
            } else {
                observer.onInvalidated(tables);
            }
        }
    }
}
