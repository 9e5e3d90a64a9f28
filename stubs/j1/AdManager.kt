package j1

import android.app.Activity
import android.view.View
import util.AppLog

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad and lets the code run on.
 */
class AdManager private constructor(private val activity: Activity) {

    fun show(view: View) {
        AppLog.d("AdManager.show: no ad network here, no ad shown for ${activity.localClassName}")
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity): AdManager = AdManager(activity)
    }
}
