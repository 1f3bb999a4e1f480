/*
 * Renders and wires the home-screen weather widget. Broadcasts from the other receivers and from
 * WeatherClientService arrive in onReceive. Depending on the action, it redraws weather from a
 * WeatherSetModel, swaps the corner button and click targets by whether the main app is installed,
 * shows a timed refresh spinner, or applies the chosen background. Every change goes through
 * partiallyUpdate as a fresh RemoteViews holding only the views it touches, so updates from
 * different methods layer on each other. Widget lifecycle callbacks start and stop the periodic
 * refresh alarm and the service.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.util.PrefsUtils;
import com.brinedor.weather.widget.util.DateUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Preference value read by applyBackground and passed to BitmapUtils.loadBitmap; only
     * applyBackground reads or writes it.
     */
    private String backgroundKey;//上次选择的背景
    /**
     * Set by updateWeatherViews once today's weather is present. onUpdate checks it so it does not
     * redraw cached data this instance has already drawn.
     */
    private boolean hasLoadedWeather = false;
    /**
     * Sends a broadcast with only the action set, no component or extras; WidgetProvider.onReceive
     * matches these action strings. Any exception is printed and dropped, so callers never see a
     * failure.
     */
    public static void sendBroadcastAction(Context context, String actionStr) {
        try {
            Intent intent = new Intent(actionStr);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    // Merges rv into the placed widgets, keeping what other updates set.
    private static void partiallyUpdate(Context context, ComponentName provider, RemoteViews rv) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every placed widget receives the same views; no content differs by widget id.
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(provider), rv);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The superclass dispatches standard widget broadcasts to onUpdate, onEnabled, onDisabled
        // and onDeleted. The custom actions below are handled afterwards on the same instance.
        super.onReceive(context, intent);
        final String intentAction = intent.getAction();
        switch (intentAction) {
            case "com.weather.widget.weatherwidgetclockfree.INSTALLED_MAINAPP":
                // Main app present: the corner icon becomes settings, and tapping the widget body
                // sends CLICK_WIDGET.
                setupSettingsButton(context);
                bindWidgetClick(context);
                break;
            case "com.weather.widget.weatherwidgetclockfree.REMOVE_MAINAPP":
                EventTracker.logEvent("移除主天气app");
                // Main app gone: the corner icon reverts to the logo, and both it and the body
                // send CLICK_WIDGET.
                setupLogoButton(context);
                setupWidgetClick(context);
                break;
            case "com.weather.widget.weatherwidgetclockfree.ACTION_UPDATE_WEATHER":
                // The sender places a WeatherSetModel under INTENT_KEY_DATA. A missing extra
                // yields null, which updateWeatherViews ignores.
                updateWeatherViews(context, -1, intent.getParcelableExtra("INTENT_KEY_DATA"));
                break;
            case "com.weather.widget.weatherwidgetclockfree.CLICK_REFRESH":
                EventTracker.logEvent("点击刷新按钮");
                refreshWidget(context);
                break;
            case "com.weather.widget.weatherwidgetclockfree.CLICK_SKIN":
                applyBackground(context);
                break;
        }
    }

    /**
     * A null or empty key means no background was chosen, so the current one is left as it is.
     * Otherwise the bitmap is loaded, processed by BitmapUtils.processBitmap and pushed alone into
     * widget_background.
     */
    private void applyBackground(Context context) {
        backgroundKey = PrefsUtils.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (null == backgroundKey || backgroundKey.equals("")) {
            return;
        }
        Bitmap bitmap = BitmapUtils.loadBitmap(backgroundKey);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        bitmap = BitmapUtils.processBitmap(bitmap, 2);
        rv.setImageViewBitmap(R.id.widget_background, bitmap);
        ComponentName comp = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, comp, rv);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        //设置定时刷新
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        if (!hasLoadedWeather) {
            WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getWeatherSetModel();
            if (weatherSetModel != null) {
                updateWeatherViews(context, 0, weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        EventTracker.logEvent("添加桌面小部件");
        // Runs when the first instance is placed; later placements trigger only onUpdate.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        EventTracker.logEvent("移除桌面小部件");
        // Runs when the last instance is removed. Stopping the service and cancelling the alarm
        // ends refreshes while no widget is shown.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Shows the progress spinner in place of the refresh icon and requests data through
     * schedulePeriodicRefresh. After a fixed 5000 ms, a Timer thread swaps the two back, whether
     * or not data has arrived.
     */
    private void refreshWidget(final Context context) {
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        final ComponentName weatherWidget = new ComponentName(context, WidgetProvider.class);
        rv.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        rv.setViewVisibility(R.id.progress, View.VISIBLE);
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        TimerTask task = new TimerTask() {
            public void run() {
                // A new RemoteViews is built because the outer one has already been sent; only
                // these two views change.
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                rv.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                rv.setViewVisibility(R.id.progress, View.GONE);
                partiallyUpdate(context, weatherWidget, rv);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 5000);
        partiallyUpdate(context, weatherWidget, rv);
    }

    public void updateWeatherViews(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        // Returns without drawing when the model, today's weather or WeatherConfig is missing.
        if (weatherSetModel == null) return;
        WeatherModel todayWeather = weatherSetModel.getWeatherModel();
        if (todayWeather == null) return;
        hasLoadedWeather = true;
        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (null == weatherConfig) return;
        ComponentName weatherWidget = new ComponentName(context, WidgetProvider.class);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        rv.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        rv.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        rv.setViewVisibility(R.id.loading_error, View.GONE);
        rv.setTextViewText(R.id.city, todayWeather.getCity());
        rv.setTextViewText(R.id.weather_des, todayWeather.getWeatherDesc());
        // Pushes the background in its own partial update, separate from rv.
        applyBackground(context);
        Resources res = context.getResources();
        // The temperature is drawn as a bitmap in FontUtils's typeface, since RemoteViews cannot
        // set a Typeface on a TextView. widget_sp supplies the pixel size.
        int size = res.getDimensionPixelSize(R.dimen.widget_sp);
        rv.setImageViewResource(R.id.icon_weather, getWeatherIconRes(todayWeather.getWeatherIconID()));
        // Unit 0 uses the plain values; any other unit uses the Fah values. The int cast truncates
        // toward zero, so 21.7 shows 21° and -3.6 shows -3°.
        if (weatherConfig.getTemperatureUnit() == 0) {
            Bitmap bmpTempDegree = BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) todayWeather.getCurrentTemp()), FontUtils.getTypeface(), size, Color.WHITE);
            rv.setImageViewBitmap(R.id.temp, bmpTempDegree);
        } else {
            Bitmap bmpTempDegree = BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) todayWeather.getCurrentTempFah()), FontUtils.getTypeface(), size, Color.WHITE);
            rv.setImageViewBitmap(R.id.temp, bmpTempDegree);
        }
        // Pushes the corner button and body click as separate updates, and adds the skin and
        // refresh clicks to rv.
        bindActionButtons(context, rv);
        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
        if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
            final List<WeatherDailyModel.WeatherDailyInfo> downLoadDailyList;
            // With 7 days, subList(0, 5) keeps days 0–4. Day 0 fills the max/min header and days
            // 1–4 become rows, so at most four rows appear.
            if (weatherDailyModel.getWeathers().size() > 5) {//只展示5日预报
                downLoadDailyList = weatherDailyModel.getWeathers().subList(0, 5);
            } else {
                downLoadDailyList = weatherDailyModel.getWeathers();
            }
            // Clearing first keeps repeated updates from appending rows to those already shown. An
            // empty list leaves the container empty and max_min unchanged.
            rv.removeAllViews(R.id.linearLayout);
            for (int i = 0; i < downLoadDailyList.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo model = downLoadDailyList.get(i);
                if (i == 0) {
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        rv.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) model.getTempMax(), (int) model.getTempMin()));
                    } else {
                        rv.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) model.getTempMaxFah(), (int) model.getTempMinFah()));
                    }
                } else {
                    final RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.item);
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        itemView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) model.getTempMax(), (int) model.getTempMin()));
                    } else {
                        itemView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) model.getTempMaxFah(), (int) model.getTempMinFah()));
                    }
                    itemView.setTextViewText(R.id.item_week, DateUtils.formatWeekday(model.getDt()));
                    itemView.setImageViewResource(R.id.item_weather, getWeatherIconRes(model.getWeatherIconID()));
                    rv.addView(R.id.linearLayout, itemView);
                }
            }

        }

        // None of the views set above reach the widget until this call.
        partiallyUpdate(context, weatherWidget, rv);
    }

    // Maps a weather icon id to its drawable; unknown ids fall back to the clear icon.
    public int getWeatherIconRes(int id) {
        int i;
        // Several ids share a drawable: 6–7 broken clouds, 8–9 fog, 11–14 and 19 rain, and 15, 17
        // and 18 snow. Zero, negative ids and ids above 19 take the default.
        switch (id) {
            case 1:
                i = R.mipmap.nt_clear;
                break;
            case 2:
                i = R.mipmap.fewclouds;
                break;
            case 3:
                i = R.mipmap.nt_fewclouds;
                break;
            case 4:
                i = R.mipmap.scatteredclouds;
                break;
            case 5:
                i = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                i = R.mipmap.brokenclouds;
                break;
            case 7:
                i = R.mipmap.brokenclouds;
                break;
            case 8:
                i = R.mipmap.fog;
                break;
            case 9:
                i = R.mipmap.fog;
                break;
            case 10:
                i = R.mipmap.hazy;
                break;
            case 11:
                i = R.mipmap.rain;
                break;
            case 12:
                i = R.mipmap.rain;
                break;
            case 13:
                i = R.mipmap.rain;
                break;
            case 14:
                i = R.mipmap.rain;
                break;
            case 15:
                i = R.mipmap.snow;
                break;
            case 16:
                i = R.mipmap.tstorms;
                break;
            case 17:
                i = R.mipmap.snow;
                break;
            case 18:
                i = R.mipmap.snow;
                break;
            case 19:
                i = R.mipmap.rain;
                break;
            default:
                i = R.mipmap.clear;
                break;
        }
        return i;
    }

    /**
     * Starts the main app's launcher activity in a new task, clearing activities above it and
     * reusing a top instance. Without a launcher entry, getLaunchIntentForPackage returns null and
     * the resulting exception is caught and printed.
     */
    public void openMainApp(Context context) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the logo in the corner and binds it to CLICK_WIDGET on WeatherClientService, the same
     * action the body uses when the main app is absent.
     */
    public void setupLogoButton(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        rv.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.weatherwidgetclockfree.CLICK_WIDGET");
        try {
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.iv_setting, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName weatherWidget = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, weatherWidget, rv);
    }

    /**
     * Shows the settings icon and binds it to CLICK_SETTING. Its distinct action keeps this
     * PendingIntent apart from the others despite the shared request code 0, and
     * FLAG_UPDATE_CURRENT reuses it on each call.
     */
    public void setupSettingsButton(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        rv.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.weatherwidgetclockfree.CLICK_SETTING");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_setting, pendingIntent);
        ComponentName weatherWidget = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, weatherWidget, rv);
    }

    /**
     * Binds a tap anywhere on the layout to CLICK_WIDGET; exceptions from creating the
     * PendingIntent are caught and printed.
     */
    public void setupWidgetClick(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.weatherwidgetclockfree.CLICK_WIDGET");
        try {
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.relativeLayout, pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ComponentName weatherWidget = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, weatherWidget, rv);
    }

    /**
     * Binds the same CLICK_WIDGET tap as setupWidgetClick, but without catching exceptions.
     */
    public void bindWidgetClick(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.weatherwidgetclockfree.CLICK_WIDGET");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.relativeLayout, pendingIntent);
        ComponentName weatherWidget = new ComponentName(context, WidgetProvider.class);
        partiallyUpdate(context, weatherWidget, rv);
    }

    /**
     * The corner button and body click are pushed as their own partial updates. The skin and
     * refresh clicks go into the caller's rv and reach the widget only when the caller sends it.
     */
    private void bindActionButtons(final Context context, final RemoteViews rv) {
        if (!AppUtils.isMainAppInstalled(context)) {
            setupLogoButton(context);
        } else {
            setupSettingsButton(context);
        }

        if (AppUtils.isMainAppInstalled(context)) {
            bindWidgetClick(context);
        } else {
            setupWidgetClick(context);
        }
        // Every PendingIntent here uses request code 0 and differs only by action, which is enough
        // for the system to keep them apart.
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction("com.weather.widget.weatherwidgetclockfree.CLICK_SKIN");
        PendingIntent skinPendingIntent = PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_skin, skinPendingIntent);
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.weather.widget.weatherwidgetclockfree.CLICK_REFRESH");
        PendingIntent refreshPendingIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);

    }

}
