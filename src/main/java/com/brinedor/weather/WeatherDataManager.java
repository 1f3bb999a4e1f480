/*
 * Fetches the main app's weather and unit setting by calling its content provider with a method
 * name and unwrapping the value stored under INTENT_KEY_DATA in the returned Bundle. Each
 * getInstance call builds a fresh object around the application context, so no state is shared
 * between calls. Every failure comes back as null, which callers must check.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

// The main weather app's data and settings, from its provider; null without the main app.
public class WeatherDataManager {

    /**
     * Authority of the provider that the main app registers; when no installed app registers it,
     * ContentResolver.call throws, and the catch below turns that into null.
     */
    private static final Uri IPC_URI = Uri.parse("content://com.brinedor.temperature.weather.ipc");

    private final Context context;

    private WeatherDataManager(Context context) {
        this.context = context;
    }

    public static WeatherDataManager getInstance(Context context) {
        return new WeatherDataManager(context.getApplicationContext());
    }

    public WeatherSetModel getWeatherSetModel() {
        return (WeatherSetModel) call("getWeatherSetModel");
    }

    public WeatherConfig getWeatherConfig() {
        return (WeatherConfig) call("getWeatherConfig");
    }

    private Object call(String method) {
        try {
            Bundle bundle = context.getContentResolver().call(IPC_URI, method, null, null);
            if (bundle == null) {
                return null;
            }
            // The Bundle holds a WeatherSetModel or a WeatherConfig; setting this app's class
            // loader lets get() rebuild those classes when it unparcels the data.
            bundle.setClassLoader(WeatherDataManager.class.getClassLoader());
            return bundle.get("INTENT_KEY_DATA");
        } catch (Exception e) {
            return null;
        }
    }
}
