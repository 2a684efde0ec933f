package com.mimefen.smartdevices.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class PreferenceHelper {

    private static HashMap<String, SharedPreferences> preferencesMap;

    /**
     * gets the cached shared preference given a file name
     * @param fileName refers to the file containing the shared preference
     * @return the SharedPreferences of that file
     */
    private static SharedPreferences getPreferences(String fileName)
    {
        // Caches one SharedPreferences per file name; the map is neither synchronized nor
        // thread-safe.
        if(preferencesMap == null)
            preferencesMap = new HashMap<>();

        if(!preferencesMap.containsKey(fileName))
            preferencesMap.put(fileName, App.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE));

        return preferencesMap.get(fileName);
    }

    /**
     * gets a boolean value from sharedPreferences file
     * @param fileName name of the file containing the sharedPrefrences
     * @param key key of the required boolean
     * @param defValue returns this default value if the key doesn't exist
     * @return required boolean if the key exists, else returns defValue
     */
    public static boolean getBooleanFrom(String fileName, String key, boolean defValue) {
        return getPreferences(fileName).getBoolean(key, defValue);
    }
    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences(App.getInstance().getResources().getString(R.string.preference)).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(App.getInstance().getResources().getString(R.string.preference)).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences(App.getInstance().getResources().getString(R.string.preference)).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences(App.getInstance().getResources().getString(R.string.preference)).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences(App.getInstance().getResources().getString(R.string.preference)).getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences(App.getInstance().getResources().getString(R.string.preference)).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences(App.getInstance().getResources().getString(R.string.preference)).getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences(App.getInstance().getResources().getString(R.string.preference)).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void clearPreferences() {
        // commit writes synchronously, so the clear is on disk before returning, unlike the apply
        // calls above.
        getPreferences(App.getInstance().getResources().getString(R.string.preference)).edit().clear().commit();
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return getPreferences(App.getInstance().getResources().getString(R.string.preference)).getStringSet(key, defValue);
    }

    public static void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = getPreferences(App.getInstance().getResources().getString(R.string.preference)).edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public static void saveEventSyncTimestamp(long hasToSaveTimestamp) {

        // save the timestamp if and only if it is not later than the current timestamp (at this moment)
        // & if & only if hasToSaveTimestamp is not less than the previously saved one
        long savedTimestamp = getLong(App.getInstance().getString(R.string.eventSyncTimeStamp), 0);
        // Accepts only values that do not move backwards and are not in the future, e.g. saved
        // 100, now 200: 150 is stored, while 90 and 250 are only logged.
        if(savedTimestamp <= hasToSaveTimestamp && hasToSaveTimestamp <= DateTimeUtils.logAndGetUnixSeconds()) {
            putLong(App.getInstance().getString(R.string.eventSyncTimeStamp), hasToSaveTimestamp);
        } else{
            AppLogger.getInstance(App.getInstance()).logError("PreferenceHelper", "saved timestamp: "+ savedTimestamp +" hasToSaveTimestamp: "+ hasToSaveTimestamp + " currentTimeStamp: "+  DateTimeUtils.logAndGetUnixSeconds());
            AppLogger.getInstance(App.getInstance()).logError("PreferenceHelper", " from " + Arrays.toString(Thread.currentThread().getStackTrace()));
        }

    }
}
