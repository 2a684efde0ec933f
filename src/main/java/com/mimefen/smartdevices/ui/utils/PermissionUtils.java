package com.mimefen.smartdevices.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Check the specified permission.
     *
     * @param context     the context
     * @param permissions the permission
     * @return {@code true} if the specified permission have already been granted, {@code false} otherwise.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install time, so every requested permission
        // counts as held.
        if (Build.VERSION.SDK_INT < 23) {
            // The case the system version is lower than 23.
            return true;
        }

        // All must be granted; an empty permission list yields true.
        boolean hasAllPermission = true;
        for (String per : permissions) {
            int result = android.support.v4.content.ContextCompat.checkSelfPermission(context, per);
            hasAllPermission = hasAllPermission && (result == PackageManager.PERMISSION_GRANTED);
        }
        return hasAllPermission;
    }

    /**
     * Request the specified permissions to grant.
     * In the Activity or Fragment, deliver the methods of {@code onRequestPermissionsResult}
     * to {@link PermissionUtils#notifyResult}.
     *
     * @param component   the actual object is Activity or Fragment
     * @param requestCode the request code to notify the result in message
     * @param permissions the sequence of permission
     */
    public static void requestPermissions2(Object component, int requestCode, String... permissions) {
        Context context = getContext(component);

        List<String> deniedPermissions = new ArrayList<>();
        int[] grantResults;
        // Pre-23 there is no runtime dialog; the install-time state from PackageManager is
        // reported straight back.
        if (Build.VERSION.SDK_INT < 23) {
            // The case the system version is lower than 23.
            grantResults = new int[permissions.length];
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            final int size = permissions.length;
            for (int i = 0; i < size; i++) {
                grantResults[i] = pm.checkPermission(permissions[i], packageName);
            }
            deliverResultToComponent(component, requestCode, permissions, grantResults);
        } else {
            for (String per : permissions) {
                if (!hasPermissions(context, per)) {
                    deniedPermissions.add(per);
                }
            }
            // Only the still-denied permissions are asked for, so the later callback carries just
            // that subset, not the full original list.
            String[] remainingPermissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);
            if (remainingPermissions.length > 0) {
                requestPermissionsFromComponent(component, requestCode, remainingPermissions);
            } else {
                // Nothing left to ask, so every permission is reported granted without showing a
                // dialog.
                grantResults = new int[permissions.length];
                final int size = permissions.length;
                for (int i = 0; i < size; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                deliverResultToComponent(component, requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * This method should be called in the method of {@code onRequestPermissionsResult}.
     * <p>
     * This method will classify the permissions results and notify to the listener.
     * </p>
     * <p>
     * See the following sample:
     * <pre>
     * {@code
     * public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
     *     PermissionUtils.notifyResult(requestCode, permissions, grantResults, listener);
     * }
     * }
     * </pre>
     * </p>
     *
     * @param requestCode The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions The requested permissions. Never <code>null</code>.
     * @param grantResults The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never <code>null</code>.
     */
    public static void notifyResult(int requestCode, String[] permissions, int[] grantResults, PermissionResultListener listener) {
        List<String> allowedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Any value other than PERMISSION_GRANTED, including unexpected codes, is treated as
            // denied.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowedPermissions.add(permissions[i]);
            } else {
                deniedPermissions.add(permissions[i]);
            }
        }
        listener.onResult(requestCode, allowedPermissions, deniedPermissions);
    }

    private static Context getContext(Object component) {
        // Checked first so an Activity, which is also a Context, returns here; the Activity branch
        // below is reached only by non-Context objects.
        if (component instanceof Context) {
            return (Context) component;
        }

        if (component instanceof Activity) {
            return ((Activity) component);
        } else if (component instanceof Fragment) {
            // Returns null if the fragment is not attached, which the caller would then
            // dereference.
            return ((Fragment) component).getActivity();
        } else if (component instanceof android.app.Fragment) {
            return ((android.app.Fragment) component).getActivity();
        } else {
            // Also throws NullPointerException rather than this exception when component is null.
            throw new IllegalArgumentException("The " + component.getClass().getName() + " is not support.");
        }
    }

    /**
     * Unsupported component types are silently ignored, so no result callback ever arrives for
     * them.
     */
    private static void requestPermissionsFromComponent(Object component, int requestCode, String... permissions) {
        if (component instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) component, permissions, requestCode);
        } else if (component instanceof Fragment) {
            ((Fragment) component).requestPermissions(permissions, requestCode);
        } else if (component instanceof android.app.Fragment) {
            // Framework Fragment gained requestPermissions only in API 23; earlier, the request is
            // just logged.
            if (Build.VERSION.SDK_INT >= 23) {
                ((android.app.Fragment) component).requestPermissions(permissions, requestCode);
            } else {
                AppLogger.getInstance(App.getContext()).logDebug("PermissionUtils", "The " + component.getClass().getName() + " is not support requestPermissions()");
            }
        }
    }

    private static void deliverResultToComponent(Object component, int requestCode, String[] permissions, int[] grantResults) {
        if (component instanceof Activity) {
            if (Build.VERSION.SDK_INT >= 23) {
                ((Activity) component).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                // Pre-23 Activity has no onRequestPermissionsResult, so delivery needs the support
                // callback interface.
                if (component instanceof android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback) component).onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else {
                    AppLogger.getInstance(App.getContext()).logDebug("PermissionUtils", "The " + component.getClass().getName() + " is not support onRequestPermissionsResult()");
                }
            }
        } else if (component instanceof Fragment) {
            ((Fragment) component).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (component instanceof android.app.Fragment) {
            if (Build.VERSION.SDK_INT >= 23) {
                ((android.app.Fragment) component).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                AppLogger.getInstance(App.getContext()).logDebug("PermissionUtils", "The " + component.getClass().getName() + " is not support onRequestPermissionsResult()");
            }
        }
    }

    public interface PermissionResultListener {
        void onResult(int requestCode, List<String> permissionsAllowed, List<String> permissionsDenied);
    }
}
