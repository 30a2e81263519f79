/*
 * Stand-in for AppsFlyer (com.appsflyer.AppsFlyerLib). Nothing is sent anywhere: what the app sets is kept in the
 * public static fields, and each logged event is recorded, name in EVENTS and a copy of its values (null when none
 * were given) at the same index in EVENT_VALUES.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppsFlyerLib {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, Object>> EVENT_VALUES =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public static volatile String devKey;
    public static volatile String customerUserId;
    public static volatile boolean waitForCustomerUserId;
    public static volatile boolean started;
    public static volatile boolean debugLog;

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib() {
    };

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The listener (the SDK's conversion listener) is not used by the stand-in; the code passes null. */
    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void start(Context context) {
        started = true;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /** The listener (the SDK's request listener) is not used by the stand-in; the code passes null. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, Object requestListener) {
        synchronized (EVENTS) {
            EVENTS.add(eventName);
            EVENT_VALUES.add(eventValues == null ? null : new HashMap<>(eventValues));
        }
    }
}
