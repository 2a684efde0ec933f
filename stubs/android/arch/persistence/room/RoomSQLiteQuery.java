// Stand-in for the Room runtime android.arch.persistence.room (not served here), over android.database.sqlite: a query with typed arguments.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;

public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    private final String mQuery;
    private final Object[] mArgs;

    private RoomSQLiteQuery(String query, int argumentCount) {
        mQuery = query;
        mArgs = new Object[argumentCount + 1];
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        // Room takes instances from a shared pool keyed by capacity, and release returns them to
        // it; here every acquire allocates a new query, and release only clears the arguments.
        return new RoomSQLiteQuery(query, argumentCount);
    }

    @Override
    public String getSql() {
        return mQuery;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int index = 1; index < mArgs.length; index++) {
            Object arg = mArgs[index];
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof Long) {
                program.bindLong(index, (Long) arg);
            } else if (arg instanceof Double) {
                program.bindDouble(index, (Double) arg);
            } else {
                program.bindString(index, (String) arg);
            }
        }
    }

    @Override
    public void bindNull(int index) {
        mArgs[index] = null;
    }

    @Override
    public void bindLong(int index, long value) {
        mArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        mArgs[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        mArgs[index] = value;
    }

    public void release() {
        java.util.Arrays.fill(mArgs, null);
    }
}
