package util

object AppSettings {

    /**
     * False while reminders.AlarmScheduler registers nothing with the AlarmManager, so the
     * reminder notifications are not marked as alarms.
     */
    @JvmStatic
    fun alarmsEnabled(): Boolean = false
}
