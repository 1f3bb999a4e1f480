/*
 * Answers two yes/no questions from system services: whether the main app's package is installed,
 * and whether this app's WidgetProvider has any widget placed.
 */
package com.brinedor.weather.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class AppUtils {

    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            // Flags 0 means only existence matters; an unknown package throws
            // NameNotFoundException, which is read as not installed.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Refresh only while at least one widget is placed on the home screen.
    public static boolean isRefreshAllowed(Context context) {
        // Built from this app's own package and WidgetProvider, so only the ids of this provider
        // are counted.
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(provider).length > 0;
    }
}
