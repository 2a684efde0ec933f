// Stand-in for Room's android.arch.persistence.db (not served here): a program's bind slots.
package android.arch.persistence.db;

public interface SupportSQLiteProgram {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);
}
