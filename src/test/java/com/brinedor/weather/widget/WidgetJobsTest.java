/*
 * Robolectric tests that work the widget through the HomeScreen helpers. The main app's weather
 * comes from a temporary properties file named by the system property weather. MainAppProvider
 * reads that file again on every call, so rewriting it mid-test changes the next fetch without
 * reinstalling the app. tearDown clears the property so later tests use the default file.
 */
package com.brinedor.weather.widget;

import static com.brinedor.weather.host.HomeScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel.WeatherDailyInfo;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.util.PrefsUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * Unix time in seconds of the first forecast day; each later day adds 86400 (one day).
     */
    private static final long WEDNESDAY = 1797422400L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("weather");
    }

    // The main app's weather: Oslo, snow, -3.5 °C; day N has max N, min -N.
    private void weather(String unit, int icon, int days) throws Exception {
        // Written in the keys that MainAppProvider parses; each day is dt,icon,max,min, so days =
        // 2 adds day1 with max 1 and min -1 and day2 with max 2 and min -2, both with daily icon
        // 2.
        String text = "city=Oslo\ndescription=Snow\ntemp=-3.5\nunit=" + unit + "\nicon=" + icon + "\n";
        for (int i = 1; i <= days; i++) {
            text += "day" + i + "=" + (WEDNESDAY + 86400L * (i - 1)) + ",2," + i + ",-" + i + "\n";
        }
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        System.setProperty("weather", file.getPath());
    }

    private void placeWidgetWithWeather(String unit, int icon, int days) throws Exception {
        // The file and the main app exist before the widget is placed, so the widget's first
        // update can already fetch the weather.
        weather(unit, icon, days);
        installMainApp();
        placeWidget();
    }

    private static int visibility(int id) {
        return widget().findViewById(id).getVisibility();
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(item -> event.equals(item.msg));
    }

    @Test
    public void addingTheWidgetSchedulesRefreshAndShowsTheWeather() throws Exception {
        placeWidgetWithWeather("C", 15, 3);
        assertTrue(logged("添加桌面小部件"));
        assertEquals(30 * 60 * 1000, alarms().peekNextScheduledAlarm().getIntervalMs());
        assertEquals("Oslo", text(widget(), R.id.city));
    }

    @Test
    public void updateWeatherBroadcastShowsCityIconTemperatureAndDays() throws Exception {
        placeWidgetWithWeather("C", 15, 1);
        // Current conditions are 4.9 °C with icon 8, plus two days: the first feeds the header's
        // max/min and the second becomes the first row.
        WeatherSetModel model = new WeatherSetModel(new WeatherModel("Bergen", "Fog", 8, 4.9), new WeatherDailyModel(
                Arrays.asList(new WeatherDailyInfo(WEDNESDAY, 8, 6, 1), new WeatherDailyInfo(WEDNESDAY + 86400, 2, 7, 2))));
        send(new Intent("com.weather.widget.weatherwidgetclockfree.ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", model));
        assertEquals("Bergen", text(widget(), R.id.city));
        assertEquals("fog", image(widget(), R.id.icon_weather));
        // The temperature is drawn into a bitmap, so its description ends with the text; 4.9 shows
        // as 4, cut rather than rounded.
        assertTrue(image(widget(), R.id.temp).endsWith("with text 4°"));
        assertEquals("6°/1°", text(widget(), R.id.max_min));
        View thursday = ((ViewGroup) widget().findViewById(R.id.linearLayout)).getChildAt(0);
        // Rows start with the second day, which is WEDNESDAY + 86400 and is expected to format as
        // Thu.
        assertEquals("Thu", text(thursday, R.id.item_week));
        assertEquals("fewclouds", image(thursday, R.id.item_weather));
        assertEquals("7°/2°", text(thursday, R.id.item_temp));
    }

    @Test
    public void fahrenheitUnknownIconAndAtMostFiveDays() throws Exception {
        placeWidgetWithWeather("F", 99, 7);
        // Fahrenheit throughout: -3.5 °C is 25.7 °F and shows as 25; day 1's max 1 and min -1
        // become 33.8 and 30.2 and show as 33 and 30. Icon 99 has no mapping, so the clear
        // drawable is expected.
        assertTrue(image(widget(), R.id.temp).endsWith("with text 25°"));
        assertEquals("33°/30°", text(widget(), R.id.max_min));
        assertEquals("clear", image(widget(), R.id.icon_weather));
        // Seven days are given, but the first is in the header and only four rows follow, five
        // days at most.
        assertEquals(4, ((ViewGroup) widget().findViewById(R.id.linearLayout)).getChildCount());
    }

    @Test
    public void periodicAlarmRefreshesOnlyWhileAWidgetIsPlaced() throws Exception {
        weather("C", 15, 1);
        installMainApp();
        shadowOf(app()).clearBroadcastIntents();
        send(new Intent(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
        // The one intent is the alarm's own: with no widget placed, nothing further was broadcast.
        assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
        placeWidget();
        // Icon 16 is new data, so tstorms after the alarm proves the alarm fetched again once a
        // widget exists.
        weather("C", 16, 1);
        fireAlarm();
        assertEquals("tstorms", image(widget(), R.id.icon_weather));
    }

    @Test
    public void screenOnRefreshesAtMostOnceInTenMinutes() throws Exception {
        placeWidget();
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(logged("点击刷新按钮"));
        weather("C", 15, 1);
        installMainApp();
        weather("C", 16, 1);
        // This comes within ten minutes of the first screen-on, so there is no fetch: the icon
        // stays the snow of icon 15 instead of icon 16's.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("snow", image(widget(), R.id.icon_weather));
        // Back-dating the stored screen_on time by exactly ten minutes lets the next screen-on
        // fetch, so the limit counts ten minutes as elapsed.
        PrefsUtils.putLong(app(), "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("tstorms", image(widget(), R.id.icon_weather));
    }

    @Test
    public void refreshTapShowsProgressForFiveSeconds() throws Exception {
        placeWidgetWithWeather("C", 15, 1);
        weather("C", 16, 1);
        // Icon 16 is written first, so tstorms right after the tap proves the tap fetched at once.
        tap(R.id.iv_refresh);
        assertEquals(View.VISIBLE, visibility(R.id.progress));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_refresh));
        assertEquals("tstorms", image(widget(), R.id.icon_weather));
        // A real sleep just past the five-second window; afterwards the progress view is gone and
        // the button is back, with the data unchanged.
        Thread.sleep(5500);
        assertEquals(View.GONE, visibility(R.id.progress));
        assertEquals(View.VISIBLE, visibility(R.id.iv_refresh));
        assertEquals("tstorms", image(widget(), R.id.icon_weather));
    }

    @Test
    public void skinTapCyclesTheBackgrounds() throws Exception {
        placeWidgetWithWeather("C", 15, 1);
        tap(R.id.iv_skin);
        assertTrue(image(widget(), R.id.widget_background).endsWith("drawable/widget_bg_blue scaled to 200 x 100 with filter true"));
        assertEquals("Oslo", text(widget(), R.id.city));
        tap(R.id.iv_skin);
        tap(R.id.iv_skin);
        tap(R.id.iv_skin);
        // Four taps cycle blue, green, purple and back to blue, and the refresh keeps the stored
        // background.
        fireAlarm();
        assertTrue(image(widget(), R.id.widget_background).contains("drawable/widget_bg_blue"));
    }

    @Test
    public void firstInstallOfTheMainAppLaunchesItAndRemovalShowsTheLogo() throws Exception {
        placeWidget();
        installMainApp();
        // The first install sets first_installed, logs the event and starts the main app's
        // launcher activity.
        assertTrue(PrefsUtils.getBoolean(app(), "first_installed", false) && logged("激活天气主app"));
        assertEquals("icon_settings", image(widget(), R.id.iv_setting));
        assertEquals(MAIN_APP, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        // The main app is updated.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, true);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, true);
        assertEquals("icon_settings", image(widget(), R.id.iv_setting));
        removeMainApp();
        assertEquals("weather_logo", image(widget(), R.id.iv_setting));
        installMainApp();
        // A reinstall after first_installed is set launches nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void tapsOpenTheMainAppOrItsStorePage() throws Exception {
        placeWidgetWithWeather("C", 15, 1);
        shadowOf(app()).clearNextStartedActivities();
        tap(R.id.iv_setting);
        assertEquals(MAIN_APP, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        tap(R.id.relativeLayout);
        assertEquals(MAIN_APP, shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        removeMainApp();
        tap(R.id.relativeLayout);
        // Without the main app, a tap on the body opens the store page for its package.
        assertEquals("market://details?id=" + MAIN_APP, shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceAndTheAlarm() {
        placeWidget();
        // removeWidget sends only APPWIDGET_DISABLED, so the logged event, the stopped service and
        // the empty alarm list all come from handling that one broadcast.
        removeWidget();
        assertTrue(logged("移除桌面小部件"));
        assertTrue(shadowOf(app()).getNextStoppedService().getComponent().getClassName().endsWith("WeatherClientService"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
