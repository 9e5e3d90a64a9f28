package com.fensatro.campanadas.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fensatro.campanadas.R;
import com.fensatro.campanadas.screens.CampanadasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = app.getSharedPreferences("afj389paf8af3p9haf938h", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        ShadowLog.clear();
    }

    private static boolean armed() {
        return ShadowLog.getLogsForTag("Campanadas").stream().anyMatch(log -> log.msg.equals("Alarms DiSABLED"));
    }

    private void receive(int id, int count) {
        new AlarmReceiverServiceStarter().onReceive(app, new Intent(app, AlarmReceiverServiceStarter.class)
                .putExtra("key_alarm_id", id).putExtra("android.intent.extra.ALARM_COUNT", count));
    }

    @Test
    public void alarmIsRecordedRearmedAndNotified() {
        receive(934, 1);
        assertTrue(armed());
        assertTrue(prefs.getBoolean("al934", false));
        Notification notification = shadowOf(notifications).getNotification(934);
        assertEquals("campanadas_ch1", notification.getChannelId());
        assertEquals(app.getString(R.string.notif_prepare), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.notif_15min), shadowOf(notification).getContentText().toString());
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(CampanadasActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());

        receive(241, 0);
        assertEquals(app.getString(R.string.notif_remember), shadowOf(shadowOf(notifications).getNotification(241)).getContentTitle().toString());
    }

    @Test
    public void batchedDeliveryIsRearmedButDropped() {
        receive(934, 2);
        assertTrue(armed());
        assertFalse(prefs.getBoolean("al934", false));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void unknownIdPostsAnEmptyNotification() {
        receive(7, 1);
        assertTrue(prefs.getBoolean("al7", false));
        assertEquals("", shadowOf(shadowOf(notifications).getNotification(7)).getContentTitle().toString());
    }

    @Test
    public void bootReceiverRearmsOnBootCompletedOnly() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertFalse(armed());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(armed());
    }
}
