/*
 * Opens InfoActivity from the given CampanadasActivity when an animation ends. Start and repeat
 * events do nothing. CampanadasActivity attaches it to the start button's tap animation.
 */
package com.fensatro.campanadas.screens

import android.content.Intent
import android.view.animation.Animation

class OpenInfoAnimationListener(private val mActivity: CampanadasActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        val intent = Intent(mActivity, InfoActivity::class.java)
        mActivity.startActivity(intent)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
