// Stand-in for Room's android.arch.persistence.db (not served here): opens and upgrades a database.
package android.arch.persistence.db;

import android.content.Context;

public interface SupportSQLiteOpenHelper {
    SupportSQLiteDatabase getWritableDatabase();

    void close();

    abstract class Callback {
        public final int version;

        public Callback(int version) {
            this.version = version;
        }

        public void onConfigure(SupportSQLiteDatabase db) {
        }

        public abstract void onCreate(SupportSQLiteDatabase db);

        public abstract void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion);

        public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            // Throws IllegalStateException in this stub, whereas the library's default throws
            // SQLiteException with the same message.
            throw new IllegalStateException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
        }

        public void onOpen(SupportSQLiteDatabase db) {
        }
    }

    class Configuration {
        public final Context context;
        public final String name;
        public final Callback callback;

        Configuration(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context mContext;
            private String mName;
            private Callback mCallback;

            Builder(Context context) {
                mContext = context;
            }

            public Builder name(String name) {
                mName = name;
                return this;
            }

            public Builder callback(Callback callback) {
                mCallback = callback;
                return this;
            }

            public Configuration build() {
                // Only a missing callback is rejected in this stub; the library also rejects a
                // null context.
                if (mCallback == null) {
                    throw new IllegalArgumentException("Must set a callback to create the configuration.");
                }
                return new Configuration(mContext, mName, mCallback);
            }
        }
    }

    interface Factory {
        SupportSQLiteOpenHelper create(Configuration configuration);
    }
}
