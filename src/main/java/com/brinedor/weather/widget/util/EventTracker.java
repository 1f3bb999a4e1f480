/*
 * Records events only as info lines under the log tag EventTracker, where the tests read them
 * back.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
