// Stand-in for the Room runtime android.arch.persistence.room (not served here), over android.database.sqlite: the database base class.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class RoomDatabase {
    protected volatile SupportSQLiteDatabase mDatabase;
    protected List<Callback> mCallbacks;
    private SupportSQLiteOpenHelper mOpenHelper;
    private final InvalidationTracker mInvalidationTracker;
    private boolean mAllowMainThreadQueries;

    public RoomDatabase() {
        mInvalidationTracker = createInvalidationTracker();
    }

    public void init(DatabaseConfiguration configuration) {
        mOpenHelper = createOpenHelper(configuration);
        mCallbacks = configuration.callbacks;
        mAllowMainThreadQueries = configuration.allowMainThreadQueries;
    }

    public SupportSQLiteOpenHelper getOpenHelper() {
        return mOpenHelper;
    }

    protected abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config);

    protected abstract InvalidationTracker createInvalidationTracker();

    public abstract void clearAllTables();

    public InvalidationTracker getInvalidationTracker() {
        return mInvalidationTracker;
    }

    public void assertNotMainThread() {
        if (mAllowMainThreadQueries) {
            return;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since"
                    + " it may potentially lock the UI for a long period of time.");
        }
    }

    protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        mInvalidationTracker.internalInit(db);
    }

    public Cursor query(SupportSQLiteQuery query) {
        assertNotMainThread();
        return mOpenHelper.getWritableDatabase().query(query);
    }

    public void beginTransaction() {
        assertNotMainThread();
        mOpenHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        mOpenHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        SupportSQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.endTransaction();
        // Room posts this refresh to a background executor, but this stub runs it synchronously,
        // so observers are called on the thread that ends the transaction, before endTransaction
        // returns.
        if (!db.inTransaction()) {
            // The outermost transaction has ended: tell the observers which tables it changed.
            mInvalidationTracker.refreshVersions();
        }
    }

    public boolean inTransaction() {
        return mOpenHelper.getWritableDatabase().inTransaction();
    }

    public void close() {
        mOpenHelper.close();
    }

    public abstract static class Callback {
        public void onCreate(SupportSQLiteDatabase db) {
        }

        public void onOpen(SupportSQLiteDatabase db) {
        }
    }

    public static class Builder<T extends RoomDatabase> {
        private final Class<T> mDatabaseClass;
        private final String mName;
        private final Context mContext;
        private boolean mAllowMainThreadQueries;

        Builder(Context context, Class<T> klass, String name) {
            mContext = context;
            mDatabaseClass = klass;
            mName = name;
        }

        public Builder<T> allowMainThreadQueries() {
            mAllowMainThreadQueries = true;
            return this;
        }

        public T build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            // This always uses the framework open-helper factory and an empty callback list,
            // because this builder, unlike Room's, offers no way to add callbacks, migrations or
            // another factory.
            DatabaseConfiguration configuration = new DatabaseConfiguration(mContext, mName,
                    new FrameworkSQLiteOpenHelperFactory(), new ArrayList<>(), mAllowMainThreadQueries);
            T db = Room.getGeneratedImplementation(mDatabaseClass, "_Impl");
            db.init(configuration);
            return db;
        }
    }
}
