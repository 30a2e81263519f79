/* Stand-in for Play services' sign-in storage: the last signed-in account, kept in the app's SharedPreferences. */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class Storage {
    private static final String PREFS = "com.google.android.gms.signin";

    private Storage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void save(Context context, String id, String idToken, String email) {
        prefs(context).edit().putString("id", id).putString("idToken", idToken).putString("email", email).apply();
    }

    /** {id, idToken, email}, or null when nobody is signed in */
    public static String[] load(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        return new String[]{id, prefs.getString("idToken", null), prefs.getString("email", null)};
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
