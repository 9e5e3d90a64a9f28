package m1

import android.os.Handler
import android.os.Looper

/**
 * Runs tasks on the main looper after a delay.
 */
class TickScheduler {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Tasks run on the main thread. The delay counts uptime, which pauses during deep sleep.
     */
    fun schedule(task: Runnable, delayMs: Int) {
        handler.postDelayed(task, delayMs.toLong())
    }

    /**
     * Removes every pending post of this task.
     */
    fun cancel(task: Runnable) {
        handler.removeCallbacks(task)
    }
}
