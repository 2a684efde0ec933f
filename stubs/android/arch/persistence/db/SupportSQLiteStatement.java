// Stand-in for Room's android.arch.persistence.db (not served here): a compiled statement.
package android.arch.persistence.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    int executeUpdateDelete();

    long executeInsert();
}
