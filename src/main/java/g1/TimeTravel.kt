package g1

import android.os.SystemClock
import java.util.Calendar
import java.util.Date

/**
 * The clock of the countdown: real time, or a simulated date that runs on from when it was set.
 */
object TimeTravel {

    /**
     * elapsedRealtime keeps counting through sleep and is unaffected by changes to the wall clock.
     */
    private var dateSetAt: Long = 0

    /**
     * The simulated "now" when it was set, or null for real time.
     */
    @JvmStatic
    var date: Date? = null
        set(value) {
            field = value
            dateSetAt = SystemClock.elapsedRealtime()
        }

    /**
     * The simulation is offered in every build.
     */
    @JvmStatic
    fun isEnabled(): Boolean = true

    /**
     * For example, if date was set to 23:59:00 and 30 s have elapsed since, now is 23:59:30.
     */
    private fun now(): Long {
        val simulated = date ?: return System.currentTimeMillis()
        return simulated.time + (SystemClock.elapsedRealtime() - dateSetAt)
    }

    /**
     * Milliseconds from now to 1 January of the given year at 00:00 local time; negative once it
     * has passed.
     */
    @JvmStatic
    fun millisUntilNewYear(year: Int): Long {
        val newYear = Calendar.getInstance()
        // clear zeroes every field, so the target is exactly midnight in the default time zone.
        newYear.clear()
        newYear.set(year, Calendar.JANUARY, 1)
        return newYear.timeInMillis - now()
    }
}
