/*
 * Checks the app's two reminders. Starting the app arms both with the AlarmManager, and removing
 * the last widget cancels them. The tests also check what the receiver does for on-time, very
 * late, batched and unknown deliveries. Deliveries go through the shadow AlarmManager or straight
 * to AlarmReceiverServiceStarter. The checks read the armed alarms, the posted notifications and
 * the per-id flags in shared preferences.
 */
package com.fensatro.campanadas.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.fensatro.campanadas.CampanadasWidgetProvider;
import com.fensatro.campanadas.R;
import com.fensatro.campanadas.screens.CampanadasActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The package reminders is instrumented so that NotificationHelper's System.currentTimeMillis()
 * reads Robolectric's clock, which each test sets to the time an alarm is delivered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "reminders")
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Delivered alarm ids are recorded in this file under al followed by the id, as al934 below.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("afj389paf8af3p9haf938h", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The registered alarms as "id yyyy-MM-dd HH:mm:ss", each checked to wake the alarm receiver. */
    private List<String> armed() {
        List<String> armed = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmReceiverServiceStarter.class.getName(), intent.getComponent().getClassName());
            armed.add(intent.getIntExtra("key_alarm_id", 0) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(alarm.getTriggerAtMs())));
        }
        // Sorting makes the comparison ignore registration order; REMINDERS is already in that
        // order, since 241 sorts before 934.
        Collections.sort(armed);
        return armed;
    }

    private static String daysBeforeMonthEnd(int days, String time) {
        Calendar day = Calendar.getInstance();
        // Moves to the month's last day minus days: in a 30-day month, 1 gives the 29th and 0
        // gives the 30th.
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH) - days);
        return new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime()) + time;
    }

    /**
     * The expected alarms: 241 at 18:00 on the day before the month's last day, and 934 at 23:45
     * on the last day, both in the current month.
     */
    private static final List<String> REMINDERS = Arrays.asList("241 " + daysBeforeMonthEnd(1, "18:00:00"), "934 " + daysBeforeMonthEnd(0, "23:45:00"));

    private void removeLastWidget() {
        // onDisabled runs when the last widget goes; the first test shows that it cancels every
        // reminder.
        new CampanadasWidgetProvider().onDisabled(app);
    }

    /**
     * The AlarmManager fires the alarm registered for id, lateMs after its time. The other alarm
     * is cancelled, so that only the receiver can re-arm both.
     */
    private void deliver(int id, long lateMs) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("key_alarm_id", 0) == id) {
                // The clock is set before firing, so the receiver reads the delivery time as the
                // alarm's time plus lateMs.
                SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs() + lateMs);
                alarms.fireAlarm(alarm);
                removeLastWidget();
                // Idling runs whatever the receiver posted to the main looper before the test
                // checks the results.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm " + id);
    }

    private void receive(int id, int count) {
        // Calls the receiver directly with Intent.EXTRA_ALARM_COUNT, which tells how many
        // deliveries of the alarm are folded into this one.
        new AlarmReceiverServiceStarter().onReceive(app, new Intent(app, AlarmReceiverServiceStarter.class)
                .putExtra("key_alarm_id", id).putExtra("android.intent.extra.ALARM_COUNT", count));
    }

    @Test
    public void appStartArmsBothRemindersAndTheLastWidgetCancelsThem() {
        assertEquals(REMINDERS, armed());
        removeLastWidget();
        assertEquals(Collections.emptyList(), armed());
    }

    @Test
    public void alarmOnTimeIsRecordedRearmedAndNotified() {
        // Robolectric's clock only moves forward, so the earlier alarm comes first.
        deliver(241, 0);
        assertEquals(app.getString(R.string.notif_remember), shadowOf(shadowOf(notifications).getNotification(241)).getContentTitle().toString());
        deliver(934, 0);
        // After both deliveries the same two alarms are armed again, since each delivery re-arms
        // both.
        assertEquals(REMINDERS, armed());
        assertTrue(prefs.getBoolean("al934", false));
        Notification notification = shadowOf(notifications).getNotification(934);
        assertEquals("campanadas_ch1", notification.getChannelId());
        // CATEGORY_ALARM follows from AppSettings.alarmsEnabled returning true.
        assertEquals(NotificationCompat.CATEGORY_ALARM, notification.category);
        assertEquals(app.getString(R.string.notif_prepare), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.notif_15min), shadowOf(notification).getContentText().toString());
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent holds several intents; the last one, the activity that comes up on
        // top, is the countdown.
        assertEquals(CampanadasActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());

    }

    @Test
    public void alarmDeliveredDaysLateIsRecordedButNotShown() {
        // NotificationHelper measures lateness from the 31st (or the next month's days after a
        // shorter month's end), so four days after the alarm is late in every month.
        deliver(934, 4 * 24 * 3600 * 1000L);
        assertEquals(REMINDERS, armed());
        assertTrue(prefs.getBoolean("al934", false));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void batchedDeliveryIsRearmedButDropped() {
        // Cancelling first shows that the re-armed alarms come from the receiver alone.
        removeLastWidget();
        // A count of 2 marks a batched delivery: both reminders are re-armed, but nothing is
        // recorded or shown.
        receive(934, 2);
        assertEquals(REMINDERS, armed());
        assertFalse(prefs.getBoolean("al934", false));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void unknownIdPostsAnEmptyNotification() {
        // The id 7 matches neither reminder, yet it is recorded and notified, only with an empty
        // title.
        receive(7, 1);
        assertTrue(prefs.getBoolean("al7", false));
        assertEquals("", shadowOf(shadowOf(notifications).getNotification(7)).getContentTitle().toString());
    }

    @Test
    public void bootReceiverRearmsOnBootCompletedOnly() {
        removeLastWidget();
        // A time-zone change is ignored; only ACTION_BOOT_COMPLETED re-arms the reminders.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(Collections.emptyList(), armed());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(REMINDERS, armed());
    }
}
