/* Stand-in for the Facebook SDK's FacebookSdk debug switches; what the app sets is kept in the public static fields. */
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    public static volatile boolean debugEnabled;
    public static final Set<LoggingBehavior> LOGGING_BEHAVIORS =
            Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        LOGGING_BEHAVIORS.add(behavior);
    }
}
