/*
 * Builds and posts the reminder notification for an alarm id. showNotification first records the
 * id as fired in private preferences, then drops the notification if the fixed check time for that
 * id is more than 180 seconds in the past. Otherwise it picks the title and text for id 241 or
 * 934, makes sure the notification channel exists, and posts a notification whose tap opens
 * CampanadasActivity over its parent stack. The alarm id is reused as the notification id, so each
 * id replaces its own earlier notification.
 */
package reminders

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.fensatro.campanadas.R
import com.fensatro.campanadas.screens.CampanadasActivity
import java.util.Calendar
import util.AppLog
import util.AppSettings

object NotificationHelper {

    /**
     * FLAG_ONE_SHOT lets the content intent be used only once. FLAG_IMMUTABLE is added only on API
     * 23 and later, where it exists.
     */
    private val pendingFlags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_ONE_SHOT
    }

    private fun buildContentIntent(context: Context, intent: Intent, id: Int): PendingIntent? {
        val stackBuilder = TaskStackBuilder.create(context)
        // Adds the parent activities declared for CampanadasActivity, so going back from the
        // opened screen passes through them.
        stackBuilder.addParentStack(CampanadasActivity::class.java)
        stackBuilder.addNextIntent(intent)
        // The alarm id is the request code, so each notification gets its own one-shot intent.
        return stackBuilder.getPendingIntent(id, pendingFlags)
    }

    /**
     * For ids other than 241 and 934, checkDate stays at the current time, which gives about 0
     * elapsed seconds, so those ids never count as passed.
     */
    private fun isTimePassed(id: Int): Boolean {
        var checkDate = Calendar.getInstance()

        if (id == 241) {
            checkDate = Calendar.getInstance()
            checkDate.set(Calendar.DAY_OF_MONTH, 30)
            checkDate.set(Calendar.HOUR_OF_DAY, 18)
            checkDate.set(Calendar.MINUTE, 0)
            checkDate.set(Calendar.SECOND, 0)
        }
        if (id == 934) {
            checkDate.set(Calendar.DAY_OF_MONTH, 31)
            checkDate.set(Calendar.HOUR_OF_DAY, 23)
            checkDate.set(Calendar.MINUTE, 45)
            checkDate.set(Calendar.SECOND, 0)
        }
        // Seconds elapsed since the alarm time; more than 180 counts as passed
        val thresholdTime = (System.currentTimeMillis() - checkDate.timeInMillis) / 1000
        return (thresholdTime > 180L)
    }

    private fun createChannel(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26, and earlier releases skip this step. Creating a channel
        // that already exists with this id leaves the user's settings for it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                "campanadas_ch1",
                "Aviso Campanadas",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun postNotification(
        context: Context,
        builder: NotificationCompat.Builder,
        id: Int,
    ) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(id, builder.build())
    }

    private fun markFired(context: Context, id: Int) {
        val preferences = context.getSharedPreferences("afj389paf8af3p9haf938h", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // The key is al followed by the id, for example al241. apply writes the change in the
        // background.
        editor.putBoolean("al$id", true)
        editor.apply()
    }

    fun showNotification(context : Context, id: Int) {
        // The id is marked before the time check, so the flag is set even when the notification is
        // then skipped.
        markFired(context, id)

        // See if the time has passed and if so don't create the notification
        if (isTimePassed(id)) {
            AppLog.d("createNotification: " + "checkTimePassed(id) true, aborting")
            return
        }

        val contentTitle: String
        val expandedText: String
        when (id) {
            241 -> {
                contentTitle = context.getString(R.string.notif_remember)
                expandedText = context.getString(R.string.notif_day_before)
            }
            934 -> {
                contentTitle = context.getString(R.string.notif_prepare)
                expandedText = context.getString(R.string.notif_15min)
            }
            else -> {
                // Any other id still gets a notification, with an empty title and empty text.
                contentTitle = ""
                expandedText = ""
            }
        }

        createChannel(context)

        // Converts the icon image in resources into a bitmap that can be used easily

        val bigIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        val builder = NotificationCompat.Builder(context, "campanadas_ch1")
            .setSmallIcon(R.drawable.notification_icon)
            .setLargeIcon(bigIcon)
            .setAutoCancel(true)
            .setContentTitle(contentTitle)
            .setContentText(expandedText)
            .setChannelId("campanadas_ch1")
            .setSubText("")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setStyle(NotificationCompat.BigTextStyle().bigText(expandedText))
        // The alarm category is added only when the app setting enables alarms. The priority stays
        // low either way.
        if (AppSettings.alarmsEnabled()) {
            builder.setCategory(NotificationCompat.CATEGORY_ALARM)
        }
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
        val activityIntent = Intent(context, CampanadasActivity::class.java)
        builder.setContentIntent(buildContentIntent(context, activityIntent, id))
        postNotification(context, builder, id)
    }


}
