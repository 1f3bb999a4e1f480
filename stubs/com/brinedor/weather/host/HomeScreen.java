package com.brinedor.weather.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppProvider;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host stand-in: the launcher's and the system's part under Robolectric.
 */
public class HomeScreen {

    public static final String MAIN_APP = "com.brinedor.temperature.weather";

    private static int widgetId;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // One widget, as the launcher places it: Robolectric sends APPWIDGET_ENABLED, then calls onUpdate.
    public static void placeWidget() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class, R.layout.weather_widget);
        settle();
    }

    /**
     * Only APPWIDGET_DISABLED is sent and the id stays registered, so widget() still finds the
     * view and the id is still listed; Android, when the last widget is removed, first sends
     * APPWIDGET_DELETED for that id and drops it.
     */
    public static void removeWidget() {
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app(), WidgetProvider.class));
    }

    public static View widget() {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // The resource that an ImageView shows, or the description of the bitmap that it was given.
    public static String image(View parent, int id) {
        Drawable drawable = ((ImageView) parent.findViewById(id)).getDrawable();
        if (drawable == null) {
            return "none";
        }
        int resId = shadowOf(drawable).getCreatedFromResId();
        return resId > 0 ? app().getResources().getResourceEntryName(resId)
                : shadowOf(((BitmapDrawable) drawable).getBitmap()).getDescription();
    }

    public static void installMainApp() throws ReflectiveOperationException {
        PackageInfo info = new PackageInfo();
        info.packageName = MAIN_APP;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(MAIN_APP, MAIN_APP + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Robolectric.setupContentProvider(MainAppProvider.class, MainAppProvider.AUTHORITY);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, false);
    }

    public static void removeMainApp() throws ReflectiveOperationException {
        shadowOf(app().getPackageManager()).removePackage(MAIN_APP);
        ShadowContentResolver.registerProviderInternal(MainAppProvider.AUTHORITY, null);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, false);
    }

    // Robolectric drops the <data> of manifest receivers' filters, so a package broadcast goes to
    // each receiver that the manifest matches, as Android delivers it.
    public static void sendPackageBroadcast(String action, boolean replacing) throws ReflectiveOperationException {
        Intent intent = new Intent(action, Uri.parse("package:" + MAIN_APP)).putExtra(Intent.EXTRA_REPLACING, replacing);
        // Only manifest receivers get the intent, each as a new instance called directly; unlike
        // on Android, receivers registered at runtime get nothing.
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app(), intent);
        }
        settle();
    }

    public static void send(Intent intent) {
        app().sendBroadcast(intent);
        settle();
    }

    public static void tap(int viewId) {
        widget().findViewById(viewId).performClick();
        settle();
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    public static void fireAlarm() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
    }

    // Runs what waits on the main looper and each started service, until nothing is left.
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            // Each start builds a new service and runs onCreate again, and stopService is not
            // applied; Android keeps one running instance for later starts.
            Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
