/*
 * Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability: answers the availability a test
 * chose (SUCCESS by default) and records which package asked, in CHECKS.
 */
package com.google.android.gms.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiAvailability {
    /** package name of each context that asked, in order */
    public static final List<String> CHECKS = Collections.synchronizedList(new ArrayList<String>());
    /** what isGooglePlayServicesAvailable answers; tests may set another ConnectionResult code */
    public static volatile int availability = ConnectionResult.SUCCESS;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        CHECKS.add(context.getPackageName());
        return availability;
    }
}
