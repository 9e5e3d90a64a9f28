package util

import android.util.Log

/**
 * The app's log, written under one tag through android.util.Log.
 */
object AppLog {
    /**
     * All messages use one tag, so filtering logcat on it shows the whole app's log.
     */
    private const val TAG = "Campanadas"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun w(message: String) {
        Log.w(TAG, message)
    }
}
