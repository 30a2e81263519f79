/*
 * Stores and reads string values in the app's default SharedPreferences through one lazily created
 * instance that keeps only the application context.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfigManager {

    private static Context mContext;
    private static ConfigManager configManger;

    private ConfigManager(Context context){
        // The application context is kept so that the static field does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static ConfigManager getInstance(Context context){
        if (configManger == null) {
            configManger = new ConfigManager(context);
        }
        return configManger;
    }

    private SharedPreferences getMySharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String getData(String key) {
        // A key never saved reads back as an empty string, never null.
        return getMySharedPreferences().getString(key, "");
    }

    public boolean saveData(String key, String json) {
        SharedPreferences sp = getMySharedPreferences();
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putString(key, json).commit();
    }

}
