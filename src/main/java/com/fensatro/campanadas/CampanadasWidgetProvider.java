/*
 * App-widget provider that shows a countdown to the New Year of a target year fixed when the class
 * loads. updateWidgets reads every widget id for this provider, splits the remaining time into
 * days, hours and minutes, and pushes fresh RemoteViews whose tap opens CampanadasActivity. It
 * runs from onUpdate and from broadcasts with the "AUTO_UPDATE" action. onEnabled schedules alarms
 * through AlarmScheduler, and onDisabled cancels two of them once no widgets remain.
 */
package com.fensatro.campanadas;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fensatro.campanadas.screens.CampanadasActivity;

import g1.TimeTravel;

import java.util.Calendar;

import reminders.AlarmScheduler;

import util.AppLog;

public final class CampanadasWidgetProvider extends AppWidgetProvider {
    public static final Companion companion = new Companion();
    /**
     * Set once by the static initializer to the year after the current one, so a process that
     * stays alive past New Year keeps counting toward the same year.
     */
    private static int targetYear;
    private final int pendingIntentFlags = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

    public static final  class Companion {

        private Companion() {
        }

        public final void updateWidgets(Context context, AppWidgetManager manager) {
            AppWidgetManager widgetManager;
            // A null manager, as onReceive passes, is replaced with the instance for this context.
            if (manager == null) {
                widgetManager = AppWidgetManager.getInstance(context);
            } else {
                widgetManager = manager;
            }

            ComponentName thisWidget = new ComponentName(
                    context, CampanadasWidgetProvider.class
            );
            int[] allWidgetIds = widgetManager.getAppWidgetIds(thisWidget);

            for (int widgetId : allWidgetIds) {
                long deltaDays;
                RemoteViews remoteViews;
                // Time left until the target year, split into days, hours and minutes.
                long delta = TimeTravel.millisUntilNewYear(getTargetYear()) / 1000L;
                // With a seconds-per-day value of 86400, a delta of 90061 s gives 1 day and 3661 s
                // of the day, which split into 1 hour, 1 minute and 1 second.
                deltaDays = delta / CampanadasActivity.Companion.getSecondsPerDay();
                long deltaSecondsOfDay = delta % CampanadasActivity.Companion.getSecondsPerDay();
                long deltaSeconds = deltaSecondsOfDay % 60;
                long deltaMinutes = deltaSecondsOfDay / 60 % 60;
                long deltaHours = deltaSecondsOfDay / 3600;
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.campanadas_appwidget);
                // The first text view is cleared and the other three receive days, hours and
                // minutes, in that order.
                remoteViews.setTextViewText(R.id.wh, "");
                remoteViews.setTextViewText(R.id.wd, String.valueOf(deltaDays));
                remoteViews.setTextViewText(R.id.wm, String.valueOf(deltaHours));
                remoteViews.setTextViewText(R.id.ws, String.valueOf(deltaMinutes));

                Intent intentup = new Intent(context, CampanadasActivity.class);
                // Every widget's click intent carries the full id array, not only its own id.
                intentup.putExtra("appWidgetIds", allWidgetIds);

                // The request code and target activity are the same for every widget, and extras
                // take no part in PendingIntent matching, so all widgets share one PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intentup, AlarmScheduler.INSTANCE.getPendingFlags());

                remoteViews.setOnClickPendingIntent(R.id.wtv, pendingIntent);
                widgetManager.updateAppWidget(widgetId, remoteViews);

            }

        }
    }

    public static final int getTargetYear() {
        return targetYear;
    }

    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), CampanadasWidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The alarms are cancelled only when this provider has no ids left, e.g. after the last
        // widget is removed.
        if (appWidgetIds.length == 0) {
            AlarmScheduler.INSTANCE.cancelAlarm(context, 241);
            AlarmScheduler.INSTANCE.cancelAlarm(context, 934);
        }
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
        AlarmScheduler.scheduleAll(context);
    }

    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppLog.d("CampanadasWidgetProvider.onReceive");
        // Other broadcasts, including the standard widget update, are dispatched by
        // super.onReceive to onUpdate and the other callbacks.
        if (TextUtils.equals(intent.getAction(), "AUTO_UPDATE")) {
            companion.updateWidgets(context, null);
        }

    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLog.d("CampanadasWidgetProvider.onUpdate");
        // Refreshes every widget of this provider, not only the ids passed in.
        companion.updateWidgets(context, appWidgetManager);
    }

    static {
        // Runs once, when the class is loaded.
        Calendar cl = Calendar.getInstance();
        targetYear = cl.get(Calendar.YEAR) + 1;
    }
}
