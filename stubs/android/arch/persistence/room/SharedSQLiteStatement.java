// Stand-in for the Room runtime android.arch.persistence.room (not served here), over android.database.sqlite: a statement compiled once and reused.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedSQLiteStatement {
    private final AtomicBoolean mLock = new AtomicBoolean(false);
    private final RoomDatabase mDatabase;
    private volatile SupportSQLiteStatement mStmt;

    public SharedSQLiteStatement(RoomDatabase database) {
        mDatabase = database;
    }

    protected abstract String createQuery();

    public SupportSQLiteStatement acquire() {
        mDatabase.assertNotMainThread();
        if (mLock.compareAndSet(false, true)) {
            if (mStmt == null) {
                mStmt = mDatabase.getOpenHelper().getWritableDatabase().compileStatement(createQuery());
            }
            return mStmt;
        }
        // In use by another caller: hand out a statement of its own.
        return mDatabase.getOpenHelper().getWritableDatabase().compileStatement(createQuery());
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == mStmt) {
            mLock.set(false);
        }
    }
}
