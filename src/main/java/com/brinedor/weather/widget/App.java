/*
 * Application that keeps itself in a static field at startup, so helpers without a Context, such
 * as BitmapUtils, can reach resources. It also registers the screen-on receiver for the life of
 * the process.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null.
        instance = this;
        //SCREEN_ON只能动态注册
        registerReceiver(new ScreenListenerReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    //主app的设置（温度单位），未安装时为null
    public WeatherConfig getWeatherConfig() {
        // There is no caching: each call is a fresh provider request.
        return WeatherDataManager.getInstance(this).getWeatherConfig();
    }
}
