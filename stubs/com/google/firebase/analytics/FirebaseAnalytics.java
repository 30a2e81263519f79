/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). Nothing is sent anywhere: each
 * logged event is recorded, name in EVENTS and a copy of its parameters at the same index in EVENT_PARAMS.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Bundle> EVENT_PARAMS = Collections.synchronizedList(new ArrayList<Bundle>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (EVENTS) {
            // Names go unchecked here; Firebase drops invalid event names.
            EVENTS.add(name);
            EVENT_PARAMS.add(params == null ? new Bundle() : new Bundle(params));
        }
    }
}
