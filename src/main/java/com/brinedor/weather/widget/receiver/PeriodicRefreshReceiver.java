/*
 * Drives the timed weather refresh. schedulePeriodicRefresh asks WeatherClientService for data at
 * once, then arms an inexact alarm that repeats every 30 minutes. cancelPeriodicRefresh disarms
 * that alarm. Both methods build the same service PendingIntent, so they refer to one alarm.
 * onReceive forwards PERIODIC_ALARM_ACTION to the same service request, but only while ConfigUtils
 * and AppUtils allow refreshing.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.ConfigUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * A :设置每30分更新天气
 * B:屏幕开启时更新天气，连续两次锁屏间隔为10分钟才不执行刷新
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {

    //ms
    public static final long LARGE_DELAY_MS = 1000000;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * 1000;
    public static final int MILLIS_PER_HOUR = 60 * 60 * 1000;

    public static final String PERIODIC_ALARM_ACTION =
            "com.weather.widget.weatherwidgetclockfree.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConfigUtils.isEnabled()) {
            return;
        }

        if (!AppUtils.isRefreshAllowed(context)) {
            return;
        }

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case PERIODIC_ALARM_ACTION:
                // The alarm's PendingIntent targets WeatherClientService directly, not this
                // receiver, so this case runs only when the action is broadcast to this receiver.
                WeatherClientService.startWithAction(context,
                        "com.weather.widget.weatherwidgetclockfreeservice.REQUEST_WEATHER_DAT");
                break;
        }
    }

    /**
     * 更新widget
     * Schedule an alarm to perform a widget timed update
     */
    public static void schedulePeriodicRefresh(final Context context) {

        if (!ConfigUtils.isEnabled()) {
            return;
        }

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A fetch is requested on every call, not only when the alarm fires, so each caller that
        // reschedules also gets fresh data right away.
        WeatherClientService.startWithAction(context,
                "com.weather.widget.weatherwidgetclockfreeservice.REQUEST_WEATHER_DAT");

        // 30 minutes
        final long delayMs = 1800000L;
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first drops an alarm armed by an earlier call. The PendingIntent matches that
        // alarm because request code 0, component and action are all the same.
        am.cancel(pendingIntent);
        /**
         *RTC_WAKEUP 指定时刻唤醒设备 ELAPSED_REALTIME_WAKEUP  相对开机时间唤醒设备 （包括睡眠经历的时间）
         * Alarm may be delivered inexactly.
         */
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayMs, delayMs, pendingIntent);
    }

    public static void cancelPeriodicRefresh(final Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent. The returned one still
        // matches the alarm's intent, so the cancel below removes the alarm.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
    }
}
