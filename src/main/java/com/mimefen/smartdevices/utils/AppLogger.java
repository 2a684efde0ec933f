/*
 * Keeps one logger per process, built on the first call to getInstance, which stores the
 * application context and writes a start-of-session marker through logInternal once; later calls
 * return that same object.
 */
package com.mimefen.smartdevices.utils;

import android.content.Context;

public class AppLogger {
    private static AppLogger instance;
    private Context appContext;

    private AppLogger(Context context){
        this.appContext = context;
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two loggers; once the
     * instance exists, the context passed on later calls is ignored.
     */
    public static synchronized AppLogger getInstance(Context context){
        if(instance == null){
            // Storing the application context rather than the caller's means the static field does
            // not keep an activity alive.
            instance = new AppLogger(context.getApplicationContext());
            //add start session log
            instance.logInternal("-*-START-*-");
        }
        return instance;
    }

    public void log(String logString){
    }

    public void logTagged(String tag, String logString){
    }

    public void logWarning(String tag, String logString){
    }

    public void logError(String tag, String logString){
    }

    public void logDebug(String tag, String logString){
        if(logString == null){
            return;
        }
    }

    private void logInternal(String logString) {
    }
}
