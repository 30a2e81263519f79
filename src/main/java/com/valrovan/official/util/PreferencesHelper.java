package com.valrovan.official.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 封装：一个实例对应一个偏好文件。Writes are committed at once, so a later
 * instance (or a new start of the app) reads what was written.
 */
public class PreferencesHelper {
    protected final SharedPreferences mPreferences;

    public PreferencesHelper(Context context, String fileName) {
        // The application context keeps this long-lived object from holding an activity. The given
        // context is the fallback when there is none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = app.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public boolean setString(String key, String value) {
        // commit writes synchronously and returns whether the write reached storage. apply would
        // return before that.
        return mPreferences.edit().putString(key, value).commit();
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public boolean removeKey(String key) {
        return mPreferences.edit().remove(key).commit();
    }
}
