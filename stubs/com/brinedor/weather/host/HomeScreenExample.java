/*
 * Runs one widget through fixed home-screen steps under Robolectric; after each step, show prints
 * the EventTracker events logged since the last step, view visibility, texts and images, started
 * activities and the scheduled alarm count.
 */
package com.brinedor.weather.host;

import static com.brinedor.weather.host.HomeScreen.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.weather.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric as Android and the person at the home screen run the widget's jobs;
 * after each step it prints what the widget's views show.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

    @Test
    public void run() throws Exception {
        placeWidget();
        show("1. Place one widget");
        installMainApp();
        show("2. Install the main app, weather from " + System.getProperty("weather", "stubs/weather.properties"));
        tap(R.id.iv_refresh);
        show("3. Tap the refresh button");
        Thread.sleep(5500);
        show("3. 5 s later");
        tap(R.id.iv_skin);
        show("4. Tap the skin button");
        tap(R.id.iv_skin);
        show("4. Tap the skin button again");
        send(new Intent(Intent.ACTION_SCREEN_ON));
        show("5. Turn the screen on");
        fireAlarm();
        show("5. The refresh alarm fires");
        tap(R.id.relativeLayout);
        show("6. Tap the widget");
        tap(R.id.iv_setting);
        show("6. Tap the settings button");
        removeMainApp();
        show("7. Remove the main app");
        tap(R.id.relativeLayout);
        show("7. Tap the widget");
        removeWidget();
        show("8. Remove the widget");
    }

    private static void show(String step) {
        System.out.println("\n== " + step);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            System.out.println("event logged: " + item.msg);
        }
        ShadowLog.clear();
        View widget = widget();
        for (int id : new int[] {R.id.loading_error, R.id.relativeLayout, R.id.progress, R.id.iv_refresh}) {
            System.out.print(app().getResources().getResourceEntryName(id) + ": "
                    + (widget.findViewById(id).getVisibility() == View.VISIBLE ? "shown  " : "hidden  "));
        }
        System.out.println("\ncity: " + text(widget, R.id.city) + " | weather_des: " + text(widget, R.id.weather_des)
                + " | icon_weather: " + image(widget, R.id.icon_weather) + " | temp: " + image(widget, R.id.temp)
                + " | max_min: " + text(widget, R.id.max_min));
        ViewGroup days = widget.findViewById(R.id.linearLayout);
        for (int i = 0; i < days.getChildCount(); i++) {
            View day = days.getChildAt(i);
            System.out.println("  " + text(day, R.id.item_week) + " " + image(day, R.id.item_weather) + " " + text(day, R.id.item_temp));
        }
        System.out.println("iv_setting: " + image(widget, R.id.iv_setting) + " | widget_background: " + image(widget, R.id.widget_background));
        // Each started activity is printed once, by its data URI if set, else by its component.
        for (Intent opened; (opened = shadowOf(app()).getNextStartedActivity()) != null; ) {
            System.out.println("opened: " + (opened.getData() != null ? opened.getData() : opened.getComponent().flattenToShortString()));
        }
        System.out.println("refresh alarms scheduled: " + alarms().getScheduledAlarms().size());
    }
}
