// Stand-in for Room's android.arch.persistence.db (not served here): a query with its arguments.
package android.arch.persistence.db;

public interface SupportSQLiteQuery {
    String getSql();

    void bindTo(SupportSQLiteProgram statement);
}
