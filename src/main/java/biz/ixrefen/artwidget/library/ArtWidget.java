/*
 * Refreshes each placed widget. It shows the progress bar in place of the refresh button, hands
 * the views to a background task that fetches an artwork from the configured server, and sets a
 * one-shot alarm for the widget's next update.
 */
package biz.ixrefen.artwidget.library;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import biz.ixrefen.artwidget.library.util.Helper;

/**
 * The home-screen widget: each update loads the next artwork and schedules the following update.
 */
public class ArtWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm time is now plus the widget's period in minutes. The default of 60 gives
        // 3,600,000 ms, and the L suffix keeps the product in long arithmetic.
        for (int widgetId : appWidgetIds) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);
            widgetView.setViewVisibility(R.id.progressBar, View.VISIBLE);
            widgetView.setViewVisibility(R.id.refreshButton, View.GONE);
            // Pushed before the task starts, so the spinner shows while the download runs.
            appWidgetManager.updateAppWidget(widgetId, widgetView);
            new GetArtworkTask(context, appWidgetManager, widgetView, widgetId)
                    .execute(context.getString(R.string.artwork_server_url));

            // the pending intent is one per widget, so this replaces the previous alarm
            alarmManager.set(AlarmManager.RTC,
                    System.currentTimeMillis() + Helper.getUpdatePeriod(context, widgetId) * 60000L,
                    Helper.getUpdatePendingIntent(context, widgetId));
        }
    }
}
