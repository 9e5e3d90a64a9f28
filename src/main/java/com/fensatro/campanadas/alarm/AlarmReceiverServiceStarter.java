/*
 * Broadcast receiver for alarm firings: it first reschedules all alarms through AlarmScheduler,
 * then shows the notification for the alarm id carried in the intent's extras.
 */
package com.fensatro.campanadas.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import reminders.AlarmScheduler;
import reminders.NotificationHelper;

import util.AppLog;

public final class AlarmReceiverServiceStarter extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        AppLog.d("SampleSchedulingService.onHandleIntent");
        AlarmScheduler.scheduleAll(context);
        // When the system reports more than one batched delivery, only the rescheduling happens; a
        // missing count reads as 0.
        if (intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, 0) > 1) {
            return;
        }else{
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing key reads as 0.
                int alarmId = extras.getInt("key_alarm_id");
                NotificationHelper.INSTANCE.showNotification(context, alarmId);
            }
        }

    }


}
