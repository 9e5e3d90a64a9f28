package util

/**
 * Fixed settings; alarmsEnabled always returns true.
 */
object AppSettings {

    /**
     * True: reminders.AlarmScheduler registers the reminders with the AlarmManager, so the
     * reminder notifications are marked as alarms.
     */
    @JvmStatic
    fun alarmsEnabled(): Boolean = true
}
