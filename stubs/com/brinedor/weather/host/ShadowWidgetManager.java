package com.brinedor.weather.host;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host stand-in: Robolectric leaves AppWidgetManager.partiallyUpdateAppWidget a no-op; like
 * Android, this merges the update into each placed widget.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            // Applied directly here; Android sends the update to the widget host instead.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
