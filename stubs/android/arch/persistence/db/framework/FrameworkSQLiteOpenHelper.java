// Stand-in for Room's android.arch.persistence.db.framework (not served here): SupportSQLite over android.database.sqlite.
package android.arch.persistence.db.framework;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    private final OpenHelper mDelegate;

    FrameworkSQLiteOpenHelper(Context context, String name, Callback callback) {
        mDelegate = new OpenHelper(context, name, callback);
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        return mDelegate.wrap(mDelegate.getWritableDatabase());
    }

    @Override
    public void close() {
        mDelegate.close();
    }

    static class OpenHelper extends SQLiteOpenHelper {
        private final Callback mCallback;
        private FrameworkSQLiteDatabase mWrapped;

        OpenHelper(Context context, String name, Callback callback) {
            // Room passes a DatabaseErrorHandler here that forwards corruption to the callback's
            // onCorruption; this stub passes none, so SQLiteOpenHelper's default handler applies.
            super(context, name, null, callback.version);
            mCallback = callback;
        }

        /**
         * Room's OpenHelper also overrides close to clear the cached wrapper; this one does not,
         * so after a close the old wrapper stays cached until wrap sees a different
         * SQLiteDatabase.
         */
        synchronized FrameworkSQLiteDatabase wrap(SQLiteDatabase db) {
            if (mWrapped == null || mWrapped.mDb != db) {
                mWrapped = new FrameworkSQLiteDatabase(db);
            }
            return mWrapped;
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            mCallback.onConfigure(wrap(db));
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mCallback.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mCallback.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            mCallback.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            mCallback.onOpen(wrap(db));
        }
    }

    static class FrameworkSQLiteDatabase implements SupportSQLiteDatabase {
        final SQLiteDatabase mDb;

        FrameworkSQLiteDatabase(SQLiteDatabase db) {
            mDb = db;
        }

        @Override
        public void execSQL(String sql) {
            mDb.execSQL(sql);
        }

        @Override
        public Cursor query(String sql) {
            return mDb.rawQuery(sql, null);
        }

        @Override
        public Cursor query(final SupportSQLiteQuery query) {
            // The arguments are bound with their own types (long, double, text, null) through the cursor factory.
            return mDb.rawQueryWithFactory((db, masterQuery, editTable, sqLiteQuery) -> {
                query.bindTo(new FrameworkSQLiteProgram(sqLiteQuery));
                return new SQLiteCursor(masterQuery, editTable, sqLiteQuery);
            }, query.getSql(), new String[0], null);
        }

        @Override
        public SupportSQLiteStatement compileStatement(String sql) {
            return new FrameworkSQLiteStatement(mDb.compileStatement(sql));
        }

        @Override
        public void beginTransaction() {
            mDb.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            mDb.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            mDb.endTransaction();
        }

        @Override
        public boolean inTransaction() {
            return mDb.inTransaction();
        }

        @Override
        public boolean isOpen() {
            return mDb.isOpen();
        }

        @Override
        public void close() {
            mDb.close();
        }
    }

    static class FrameworkSQLiteProgram implements SupportSQLiteProgram {
        private final SQLiteProgram mProgram;

        FrameworkSQLiteProgram(SQLiteProgram program) {
            mProgram = program;
        }

        @Override
        public void bindNull(int index) {
            mProgram.bindNull(index);
        }

        @Override
        public void bindLong(int index, long value) {
            mProgram.bindLong(index, value);
        }

        @Override
        public void bindDouble(int index, double value) {
            mProgram.bindDouble(index, value);
        }

        @Override
        public void bindString(int index, String value) {
            mProgram.bindString(index, value);
        }
    }

    static class FrameworkSQLiteStatement extends FrameworkSQLiteProgram implements SupportSQLiteStatement {
        private final SQLiteStatement mStatement;

        FrameworkSQLiteStatement(SQLiteStatement statement) {
            super(statement);
            mStatement = statement;
        }

        @Override
        public int executeUpdateDelete() {
            return mStatement.executeUpdateDelete();
        }

        @Override
        public long executeInsert() {
            return mStatement.executeInsert();
        }
    }
}
