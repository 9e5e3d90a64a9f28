/*
 * Reschedules every alarm through AlarmScheduler when the device finishes booting, because system
 * alarms do not survive a reboot.
 */
package com.fensatro.campanadas.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import reminders.AlarmScheduler;

public final class BootReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored.
        if (Intrinsics.areEqual(Intent.ACTION_BOOT_COMPLETED, intent.getAction())) {
            AlarmScheduler.scheduleAll(context);
        }

    }
}
