// Stand-in for Room's android.arch.persistence.db (not served here): the database Room works on.
package android.arch.persistence.db;

import android.database.Cursor;

public interface SupportSQLiteDatabase {
    void execSQL(String sql);

    Cursor query(String sql);

    Cursor query(SupportSQLiteQuery query);

    SupportSQLiteStatement compileStatement(String sql);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    boolean inTransaction();

    boolean isOpen();

    void close();
}
