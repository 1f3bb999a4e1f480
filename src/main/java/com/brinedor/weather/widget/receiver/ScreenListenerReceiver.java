/*
 * Refreshes the widget when the screen turns on, at most once per 10 minutes, using the last
 * refresh time stored under screen_on. With the main app installed it reschedules the periodic
 * alarm, which also fetches at once. Otherwise it broadcasts CLICK_REFRESH to WidgetProvider.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefsUtils;

/**
 * listen screen_on event
 */

public class ScreenListenerReceiver extends BroadcastReceiver {


    private static final String TAG = "ScreenListenerReceiver";

    // Refresh the widgets no more often than this time period: 10 minutes.
    private static final long REFRESH_THROTTLE_MS = 10 * 60 * 1000;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
            default:
        }
    }

    /**
     * Refresh widgets when the screen is turned on.
     */
    private void refreshOnScreenOn(final Context context) {
        final long lastScreenOnTime = PrefsUtils.getLong(context, "screen_on", 0L);

        final long now = System.currentTimeMillis();
        // Example: stored 1,000,000 and now 1,300,000 gives 300,000 < 600,000, so nothing runs and
        // the stored time stays, letting the first screen-on from 1,600,000 on refresh. A missing
        // value reads as 0, so the first screen-on passes.
        if (now - lastScreenOnTime >= REFRESH_THROTTLE_MS) {
            PrefsUtils.putLong(context, "screen_on", now);
            if (AppUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            } else {
                WidgetProvider.sendBroadcastAction(context, "com.weather.widget.weatherwidgetclockfree.CLICK_REFRESH");
            }

        }
    }


}
