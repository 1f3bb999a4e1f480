/*
 * Started service that does one job per start, chosen by the intent action: fetch the main app's
 * weather and broadcast it, advance the stored background, forward refresh and alarm actions to
 * WidgetProvider, or open the main app or its store page. Each job runs on the main thread inside
 * onStartCommand. The service never stops itself, so callers end it with stop.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefsUtils;

import java.util.Arrays;

/**
 * 处理widget的点击、定时刷新和天气数据请求
 */
public class WeatherClientService extends Service {

    //可选的背景，点击换肤按钮时依次切换
    private static final String[] BACKGROUNDS = {"widget_bg_blue", "widget_bg_green", "widget_bg_purple"};

    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or a missing action is ignored.
        final String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "com.weather.widget.weatherwidgetclockfreeservice.REQUEST_WEATHER_DAT": {
                // A blocking provider call; it returns null without the main app, and then nothing
                // is broadcast.
                WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(this).getWeatherSetModel();
                if (weatherSetModel != null) {
                    sendBroadcast(new Intent("com.weather.widget.weatherwidgetclockfree.ACTION_UPDATE_WEATHER")
                            .putExtra("INTENT_KEY_DATA", weatherSetModel));
                }
            }
            break;
            case "com.weather.widget.weatherwidgetclockfree.CLICK_SKIN":
                // The next name is stored before the action is forwarded; apply() updates the
                // in-memory value at once, so the redraw that follows already reads it.
                PrefsUtils.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", nextBackground(
                        PrefsUtils.getString(this, "KEY_LASTEST_WIDGET_BACKGROUND", null)));
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
            case "com.weather.widget.weatherwidgetclockfree.CLICK_REFRESH":
                WidgetProvider.sendBroadcastAction(this, action);
                break;
            case "com.weather.widget.weatherwidgetclockfree.CLICK_WIDGET":
                if (AppUtils.isMainAppInstalled(this)) {
                    new WidgetProvider().openMainApp(this);
                } else {
                    //未安装主app则打开应用商店
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + AppUtils.MAIN_APP_PACKAGE))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "com.weather.widget.weatherwidgetclockfree.CLICK_SETTING":
                new WidgetProvider().openMainApp(this);
                break;
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    private static String nextBackground(String current) {
        // indexOf gives -1 for null or for an unknown name, so the cycle starts at blue; purple
        // (index 2) wraps to (2+1)%3 = 0, which is blue again.
        return BACKGROUNDS[(Arrays.asList(BACKGROUNDS).indexOf(current) + 1) % BACKGROUNDS.length];
    }
}
