/*
 * Answers getWeatherConfig and getWeatherSetModel from a properties file that is re-read on each
 * call, putting the result under INTENT_KEY_DATA; any other method, or a file that can't be read,
 * gives null.
 */
package com.brinedor.temperature.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the main weather app, which can't be had here: its provider, answering from a weather
 * file re-read on each call (stubs/weather.properties, or -Dweather=FILE).
 */
public class MainAppProvider extends ContentProvider {

    public static final String AUTHORITY = "com.brinedor.temperature.weather.ipc";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Properties weather = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("weather", "stubs/weather.properties")))) {
            weather.load(in);
        } catch (IOException e) {
            return null;
        }
        Bundle bundle = new Bundle();
        if ("getWeatherConfig".equals(method)) {
            bundle.putSerializable("INTENT_KEY_DATA",
                    new WeatherConfig("F".equalsIgnoreCase(weather.getProperty("unit")) ? 1 : 0));
        } else if ("getWeatherSetModel".equals(method)) {
            List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
            // Days are read from day1 upward until the first missing number, so a gap drops every
            // later day.
            for (int i = 1; weather.containsKey("day" + i); i++) {
                String[] day = weather.getProperty("day" + i).split(",");
                days.add(new WeatherDailyModel.WeatherDailyInfo(Long.parseLong(day[0].trim()),
                        Integer.parseInt(day[1].trim()), Double.parseDouble(day[2]), Double.parseDouble(day[3])));
            }
            WeatherModel now = new WeatherModel(weather.getProperty("city"), weather.getProperty("description"),
                    Integer.parseInt(weather.getProperty("icon")), Double.parseDouble(weather.getProperty("temp")));
            bundle.putParcelable("INTENT_KEY_DATA", new WeatherSetModel(now, new WeatherDailyModel(days)));
        } else {
            return null;
        }
        return bundle;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
