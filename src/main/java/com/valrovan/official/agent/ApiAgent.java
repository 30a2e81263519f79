package com.valrovan.official.agent;

import android.app.Activity;

/**
 * Holds the activity in front (the game's, through the Api lifecycle calls, or an SDK page); SDK
 * toasts use it.
 */
public class ApiAgent {
    /**
     * Null until something assigns it; it keeps the last activity assigned and nothing here clears
     * it.
     */
    public static Activity curActivity;

    private ApiAgent() {
    }
}
