// Stand-in for the Room runtime android.arch.persistence.room (not served here), over android.database.sqlite: builds a database from its generated *_Impl class.
package android.arch.persistence.room;

import android.content.Context;

public class Room {
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null or empty name.");
        }
        return new RoomDatabase.Builder<>(context, klass, name);
    }

    @SuppressWarnings("unchecked")
    static <T, C> T getGeneratedImplementation(Class<C> klass, String suffix) {
        final String fullPackage = klass.getPackage().getName();
        String name = klass.getCanonicalName();
        final String postPackageName = fullPackage.isEmpty() ? name : name.substring(fullPackage.length() + 1);
        final String implName = postPackageName.replace('.', '_') + suffix;
        try {
            final Class<?> aClass = Class.forName(fullPackage.isEmpty() ? implName : fullPackage + "." + implName);
            return (T) aClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot find implementation for " + klass.getCanonicalName()
                    + ". " + implName + " does not exist", e);
        }
    }
}
