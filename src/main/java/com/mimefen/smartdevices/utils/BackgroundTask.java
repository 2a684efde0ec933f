package com.mimefen.smartdevices.utils;

import android.os.AsyncTask;

/**
 * A plain background task: subclasses override doInBackground; the static execute(Runnable)
 * inherited from AsyncTask runs a runnable in the background.
 */
public class BackgroundTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... objects) {
        return null;
    }
}
