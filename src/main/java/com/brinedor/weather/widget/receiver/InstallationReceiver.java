/*
 * Reacts to install and removal broadcasts for one package, com.brinedor.temperature.weather. On
 * its first recorded install it logs an event, broadcasts INSTALLED_MAINAPP so WidgetProvider
 * swaps the widget's buttons, launches that package and starts the periodic refresh. On a real
 * removal it broadcasts REMOVE_MAINAPP. The first_installed preference limits the install steps to
 * a single run.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefsUtils;

/**
 * 检测app安装和卸载
 */

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package in a package: URI. Without data there is nothing to
        // compare, so the broadcast is ignored.
        if (intent == null || intent.getData() == null) {
            return;
        }
        final String action = intent.getAction();
        final String packageName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: {
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    // The flag is written before any other step and is not cleared in this
                    // receiver, so a reinstall after removal skips this whole block.
                    if (!PrefsUtils.getBoolean(context, "first_installed", false)) {
                        PrefsUtils.putBoolean(context, "first_installed", true);
                        EventTracker.logEvent("激活天气主app");
                        WidgetProvider.sendBroadcastAction(context, "com.weather.widget.weatherwidgetclockfree.INSTALLED_MAINAPP");
                        if (AppUtils.isMainAppInstalled(context)) {
                            //比对app是否已安装
                            PackageManager packageManager = context.getPackageManager();
                            // If no launch intent exists, or starting the activity fails, the
                            // exception is swallowed so the refresh alarm below is still
                            // scheduled.
                            try {
                                //如果安装则把主app激活
                                Intent launchIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(launchIntent);

                            } catch (Exception e) {

                            }
                            //启动alarm
                            PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                        }


                    }
                }
            }
            break;
            case Intent.ACTION_PACKAGE_REMOVED: {
                // EXTRA_REPLACING is true when the removal is part of an update, so upgrading the
                // package is not treated as removal.
                if ("com.brinedor.temperature.weather".equals(packageName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    EventTracker.logEvent("移除主天气app");

                    WidgetProvider.sendBroadcastAction(context, "com.weather.widget.weatherwidgetclockfree.REMOVE_MAINAPP");
                }
            }
            break;

            default:
        }
    }
}
