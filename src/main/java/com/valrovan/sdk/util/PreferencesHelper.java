package com.valrovan.sdk.util;

import android.content.Context;

/**
 * SharedPreferences 封装: the official PreferencesHelper under this package's name.
 */
public class PreferencesHelper extends com.valrovan.official.util.PreferencesHelper {

    /**
     * Hands context and prefsName on to the official helper unchanged.
     */
    public PreferencesHelper(Context context, String prefsName) {
        super(context, prefsName);
    }
}
