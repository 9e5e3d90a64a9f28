/*
 * Schedules and cancels the two month-end reminder alarms. scheduleAll first cancels ids 241 and
 * 934. It then sets one wake-up alarm on the second-to-last day of the current month at 18:00 and
 * another on the last day at 23:45. Each alarm sends a broadcast to AlarmReceiverServiceStarter
 * with its id under key_alarm_id. The id also serves as the PendingIntent request code, which lets
 * cancelAlarm rebuild a matching PendingIntent to cancel.
 */
package reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.fensatro.campanadas.alarm.AlarmReceiverServiceStarter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import util.AppLog

object AlarmScheduler {

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
     * That flag makes rebuilding an intent for an existing id replace its extras.
     */
    private val pendingFlags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

    private fun createPendingIntent (context : Context, id : Int) : PendingIntent? {
        val i = Intent(context, AlarmReceiverServiceStarter::class.java)
        i.putExtra("key_alarm_id", id)
        return PendingIntent.getBroadcast(context, id, i, getPendingFlags())
    }

    /**
     * Only day, hour, minute and second are set, so year, month and milliseconds keep the current
     * instant's values.
     */
    private fun calendarAt(day: Int, hour: Int, minute: Int) : Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, day)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        return calendar
    }

    private fun scheduleAlarm(context: Context, calendar: Calendar, intent: PendingIntent?) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss")
        val date = Date(calendar.timeInMillis)
        // RTC_WAKEUP wakes the device at a wall-clock time. A time already past fires right away,
        // and NotificationHelper then skips it if it is more than 180 seconds late.
        am.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, intent)
        AppLog.d("Alarm set for " + dateFormat.format(date))
    }

    @JvmStatic
    fun scheduleAll(context: Context) {
        cancelAlarm(context, 241)
        cancelAlarm(context, 934)

        // Determine how many days are in this month
        val calendarFixedPoint1 = Calendar.getInstance()
        val numDaysInThisMonth = calendarFixedPoint1.getActualMaximum(Calendar.DAY_OF_MONTH)

        // Schedule both alarms
        val alarmFixedPoint1 = calendarAt((numDaysInThisMonth - 1), 18, 0)
        scheduleAlarm(context, alarmFixedPoint1, createPendingIntent(context, 241))

        val alarmFixedPoint2 = calendarAt(numDaysInThisMonth, 23, 45)
        scheduleAlarm(context, alarmFixedPoint2, createPendingIntent(context, 934))
    }

    fun cancelAlarm(context: Context, id: Int) {
        // The early return covers a null result from getBroadcast.
        val sender = createPendingIntent(context, id) ?: return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(sender)
    }

    fun getPendingFlags(): Int {
        return pendingFlags
    }
}
