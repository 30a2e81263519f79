/*
 * Stand-in for the Facebook SDK's AppEventsLogger. Nothing is sent anywhere: each event is recorded, name in EVENTS
 * and a copy of its parameters (null when none) at the same index in EVENT_PARAMS.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Bundle> EVENT_PARAMS = Collections.synchronizedList(new ArrayList<Bundle>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (EVENTS) {
            EVENTS.add(eventName);
            EVENT_PARAMS.add(parameters == null ? null : new Bundle(parameters));
        }
    }
}
