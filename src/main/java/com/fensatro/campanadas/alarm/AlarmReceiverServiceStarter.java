package com.fensatro.campanadas.alarm;

import alarms.AlarmNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fensatro.campanadas.AlarmScheduler;

import logging.Logger;

/**
 * Alarm receiver that re-arms the alarms first and then handles the alarm id from the extras.
 */
public final class AlarmReceiverServiceStarter extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Logger.instance.log("SampleSchedulingService.onHandleIntent");
        AlarmScheduler.Companion ac = AlarmScheduler.companion;
        // Rescheduling happens before the count check, so the alarms are re-armed even when the
        // notification is skipped.
        ac.scheduleAlarms(context);
        // A batched delivery of more than one missed alarm is dropped without notifying.
        if (intent.getIntExtra("android.intent.extra.ALARM_COUNT", 0) > 1) {
            return;
        }else{
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int alarmId = extras.getInt("key_alarm_id");
                AlarmNotifier.instance.handleAlarm(context, alarmId);
            }
        }

    }


}
