// Stand-in for the Room runtime android.arch.persistence.room (not served here), over android.database.sqlite: what a database is built with.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.content.Context;

import java.util.List;

/**
 * Unlike Room's class, this holds no migration container, journal mode or migration-requirement
 * settings.
 */
public class DatabaseConfiguration {
    public final SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory;
    public final Context context;
    public final String name;
    public final List<RoomDatabase.Callback> callbacks;
    public final boolean allowMainThreadQueries;

    public DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory,
                                 List<RoomDatabase.Callback> callbacks, boolean allowMainThreadQueries) {
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
        this.context = context;
        this.name = name;
        this.callbacks = callbacks;
        this.allowMainThreadQueries = allowMainThreadQueries;
    }
}
