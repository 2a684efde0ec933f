/*
 * Each public method first checks enabled and its own condition. It then calls captureCaller,
 * which stores the caller's simple class name, method and line in static fields, and formats those
 * into an Android log call at its level. Synchronization stops another thread from interleaving
 * between that capture and the write. enabled starts false.
 */
package com.ttlock.bl.sdk.json;

import android.util.Log;

/**
 * Logs messages prefixed with the calling method and line number.
 * Nothing is logged while the enabled flag is off.
 */
public class Logger {

    private static String callerClass;
    private static String callerMethod;
    private static int callerLine;
    private static boolean enabled;

    // Index 2 skips this method and the public logging method to reach their caller
    private static void captureCaller() {
        // Each public method must call this directly; adding another wrapper layer would shift the
        // frame and log the wrong caller.
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
        callerClass = stackTraceElement.getClassName();
        // For "com.example.Foo" cutOff is 12 and the tag becomes "Foo"; a name without dots gives
        // cutOff 0 and stays whole.
        int cutOff = callerClass.lastIndexOf(".") + 1;
        if (cutOff < callerClass.length()) callerClass = callerClass.substring(cutOff);
        callerMethod = stackTraceElement.getMethodName();
        // This may be negative when the runtime has no line information.
        callerLine = stackTraceElement.getLineNumber();
    }

    public static synchronized void debug(String message) {
        if (enabled) {
            captureCaller();
            // Produces, for example, "open(L:42) - done" under the tag of the caller's simple
            // class name.
            Log.d(callerClass, String.format("%s(L:%d) - %s", callerMethod, callerLine, message));
        }
    }

    public static synchronized void debugIf(String message, boolean condition) {
        if (enabled && condition) {
            captureCaller();
            Log.d(callerClass, String.format("%s(L:%d) - %s", callerMethod, callerLine, message));
        }
    }

    public static synchronized void infoIf(String message, boolean condition) {
        if (enabled && condition) {
            captureCaller();
            Log.i(callerClass, String.format("%s(L:%d) - %s", callerMethod, callerLine, message));
        }
    }

    public static synchronized void warnIf(String message, boolean condition) {
        if (enabled && condition) {
            captureCaller();
            Log.w(callerClass, String.format("%s(L:%d) - %s", callerMethod, callerLine, message));
        }
    }

    public static synchronized void errorIf(String message, boolean condition) {
        if (enabled && condition) {
            captureCaller();
            Log.e(callerClass, String.format("%s(L:%d) - %s", callerMethod, callerLine, message));
        }
    }

}
