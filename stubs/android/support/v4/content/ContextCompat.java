// Stand-in for the Android support library (not served here): android.support.v4.content.ContextCompat.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/** Context helpers. */
public class ContextCompat {

    protected ContextCompat() {
    }

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
