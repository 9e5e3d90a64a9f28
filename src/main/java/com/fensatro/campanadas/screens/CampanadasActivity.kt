/*
 * Runs a New Year countdown screen. It shows the time left to a target year, then plays a timed
 * sequence of messages, sounds and twelve animation frames around midnight. A self-rescheduling
 * Runnable starts in onResume and is cancelled in onStop. It ticks once for each whole second of
 * remaining time and calls updateCountdown, which hands the seconds to updateMessages for the
 * post-midnight steps and then updates the panel and the pre-midnight cues. Each cue matches one
 * exact second value. At -34 s a button appears, and tapping it resets the layout to its starting
 * state.
 */
package com.fensatro.campanadas.screens

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.fensatro.campanadas.R
import g1.SoundManager
import g1.TimeTravel
import j1.AdManager
import base.BaseActivity
import m1.AdConfig
import m1.TickScheduler
import java.util.Calendar
import reminders.AlarmScheduler
import util.AppLog

class CampanadasActivity : BaseActivity(), View.OnClickListener {

    //region Properties
    private var frameImage: ImageView? = null

    /**
     * Hidden until showRevealedState shows it at -34 s; its tap goes to onClick, which restores
     * the starting layout.
     */
    private var actionButton: ImageView? = null

    private var spinnerImage: ImageView? = null
    private var startButton: ImageView? = null
    private var messageText: TextView? = null

    private var panelView: View? = null
    private var headerView: View? = null

    private var daysText: TextView? = null
    private var hoursText: TextView? = null
    private var minutesText: TextView? = null
    private var secondsText: TextView? = null

    private var countText: TextView? = null
    private var statusText: TextView? = null
    private var adManager: AdManager? = null

    private var soundManager: SoundManager? = null
    private var scheduler: TickScheduler? = null
    private var paused: Boolean = false

    /**
     * showCountdownStep(n) shows element n - 1, so step 11 shows fire_1, step 1 shows fire_3, and
     * step 0 hides the frame instead. onClick shows the last element as the resting frame.
     */
    private val frameIds: IntArray = intArrayOf(
        R.drawable.fire_3,
        R.drawable.fire_4,
        R.drawable.fire_5,
        R.drawable.fire_6,
        R.drawable.fire_7,
        R.drawable.fire_8,
        R.drawable.fire_9,
        R.drawable.fire_10,
        R.drawable.fire_11,
        R.drawable.fire_0,
        R.drawable.fire_1,
        R.drawable.fire_2
    )

    /**
     * Tick period in milliseconds; the tick task aligns each delay to a boundary of this period.
     */
    private val tickDelay: Int = 1000
    //endregion

    companion object {

        /**
         * Number of seconds in a day.
         */
        private var secondsPerDay: Int = 86400

        /**
         * Exposes the day length that showTimeLeft divides by.
         */
        fun getSecondsPerDay() = secondsPerDay
    }

    /**
     * The task reschedules itself after every run, for the moment the countdown's second changes,
     * so a late tick doesn't push the next ones later. This keeps ticking until stopTicking
     * cancels it, which happens in onStop.
     */
    private var tickTask = object : Runnable {
        override fun run() {
            updateCountdown()
            val millis = TimeTravel.millisUntilNewYear(targetYear)
            // The delay puts the next run just past the moment the whole-second count changes.
            // With 5300 ms left, 5300 % 1000 + 1 = 301 ms, so the next run sees 4999 ms, which is
            // 4 s. After midnight the remainder is negative: for -300 ms, -300 + 1000 = 700 ms, so
            // the next run sees -1000 ms, which is -1 s.
            scheduler?.schedule(this, (millis % tickDelay).toInt() + if (millis >= 0) 1 else tickDelay)
        }
    }

    //region Initialization
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_campanadas)
        initPreferences()
        // fetch() loads each frame into Picasso's cache without a target, so the midnight frames
        // are already loaded when shown.
        preloadAnimationImages()

        scheduler = TickScheduler()
        soundManager = SoundManager.from(this)

        soundManager?.play(R.raw.relojefecto)
        // Must run before rotateSpinner and the click listener below, which use the views bound
        // here.
        bindViews()

        rotateSpinner()
        AlarmScheduler.scheduleAll(this)

        if(AdConfig.isEnabled()) {
            // When ads are disabled adManager stays null; onClick checks AdConfig again before
            // using it.
            adManager = AdManager.create(this)
        }

        // OpenInfoAnimationListener opens InfoActivity when the animation ends. From 28 s the
        // button is disabled, so the info screen cannot be opened during the sequence.
        startButton?.setOnClickListener { view -> playStartAnimation(view) }
    }

    private fun initPreferences() {
        getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
    }

    private fun bindViews() {

        //Spinner view
        spinnerImage = findViewById<View>(R.id.spinnerImage_ImageView) as ImageView
        startButton = findViewById<View>(R.id.startTapZone_ImageView) as ImageView

        //Animation frame view
        frameImage = findViewById<View>(R.id.frameImage_ImageView) as ImageView

        //Ad
        actionButton = findViewById<View>(R.id.actionButton_ImageView) as ImageView

        messageText = findViewById<View>(R.id.message_TextView) as TextView

        //countdown elements
        panelView = findViewById(R.id.panel_View)
        headerView = findViewById(R.id.header_View)
        daysText = findViewById<View>(R.id.days_TextView) as TextView
        hoursText = findViewById<View>(R.id.hours_TextView) as TextView
        minutesText = findViewById<View>(R.id.minutes_TextView) as TextView
        secondsText = findViewById<View>(R.id.seconds_TextView) as TextView
        countText = findViewById<View>(R.id.count_TextView) as TextView
        statusText = findViewById<View>(R.id.status_TextView) as TextView

        // The year in the message comes from getTargetYear, which reads the device calendar, not
        // from targetYear.
        messageText?.text = getString(R.string.start_message,  getTargetYear())
    }
    //endregion

    //region State
    private fun showRevealedState() {
        if (actionButton != null) {
            // The button image is rotated 0 degrees in portrait-only layouts and -90 degrees
            // otherwise.
            val start = if (resources.getBoolean(R.bool.portrait_only)) 0 else -90
            Picasso.get().load(R.drawable.button_out).rotate(start.toFloat()).fit().into(actionButton)
            soundManager?.playSound(R.raw.button, false)
            statusText?.text = getString(R.string.tap_button)
            statusText?.visibility = View.VISIBLE
            actionButton?.setOnClickListener(this)
            actionButton?.visibility = View.VISIBLE
        }
    }

    private fun showCountdownStep(number: Int) {
        soundManager?.playSound(R.raw.relojefecto, false)
        val index = number - 1
        if (index >= 0) {
            // Picasso loads the frame asynchronously into the view, scaled to fit.
            Picasso.get().load(frameIds[index]).fit().into(frameImage)
        } else {
            frameImage?.visibility = View.INVISIBLE
        }
        if (number > 0) {
            countText?.text = number.toString() + ""
        } else if (number == 0) {
            // Step 0 hides the count; steps above 0 show their number.
            countText?.visibility = View.GONE
        }
    }
    //endregion

    //region Animation label
    private fun playStartAnimation(view: View) {
        val startTapAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.click_animation)
        startTapAnimation.setAnimationListener(OpenInfoAnimationListener(this))
        startButton?.startAnimation(startTapAnimation)
    }
    //endregion

    //region Preferences and config
    private fun clearPreferences() {
        // Both flags are set to false and committed synchronously, so the alarms below are
        // rescheduled only after the values are stored.
        val preferences = getSharedPreferences("afj389paf8af3p9haf938h", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean("al241", false)
        editor.putBoolean("al934", false)
        editor.commit()
        AlarmScheduler.scheduleAll(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    protected fun finalize() {
        AppLog.d("CampanadasActivity.finalize")
    }
    //endregion

    //region Ticking
    private fun runTick() {
        // This runs one tick immediately on resume, so the screen is correct without waiting for
        // the next one. A tick still pending from before a pause is cancelled first, so only one
        // chain of ticks runs.
        stopTicking()
        tickTask.run() //Immediate
    }

    private fun stopTicking() {
        scheduler?.cancel(tickTask)
    }

    private fun updateCountdown() {
        val millisUntilNewYear = TimeTravel.millisUntilNewYear(targetYear)
        // Division truncates toward zero, so this stays 0 from 999 ms before midnight to 999 ms
        // after, and -1 first appears at -1000 ms.
        val secondsUntilNewYear = millisUntilNewYear / 1000

        // This runs before the early return below, so the post-midnight steps down to -34 s still
        // fire after the panel stops updating.
        updateMessages(secondsUntilNewYear)

        //New Year passed
        if (secondsUntilNewYear <= -2) {
            //New Year is gone
            return
        }

        // Above 28 s the panel shows days, hours, minutes and seconds. From 28 s down to -1 s it
        // shows seconds only, clamped at 0.
        if (secondsUntilNewYear > 28) {
            showTimeLeft(millisUntilNewYear)
        } else {
            showPreCountdown()
        }

        // These cues match one exact second. A pause across that second skips the cue with no
        // retry.
        if (secondsUntilNewYear == 28L) {
            // The 28 s cue plays the alarm, shrinks the message, hides the header and disables the
            // start button.
            statusText?.text = "No comer aun!"
            soundManager?.playSound(R.raw.alarm, false, 0.6f)
            val size = resources.getDimension(R.dimen.message_small_size)
            messageText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            messageText?.setText(R.string.wait_message)
            headerView?.visibility = View.GONE
            startButton?.isEnabled = false
        }

        // From 17 s a walking sound and a new step message play every 3 s: at 17, 14, 11 and 8.
        if (secondsUntilNewYear == 17L) {
            soundManager?.playSound(R.raw.walking, false, 1f)
            messageText?.setText(R.string.step_1)
        }

        if (secondsUntilNewYear == 14L) {
            soundManager?.playSound(R.raw.walking, false, 1f)
            messageText?.setText(R.string.step_2)
        }

        if (secondsUntilNewYear == 11L) {
            soundManager?.playSound(R.raw.walking, false, 1f)
            messageText?.setText(R.string.step_3)
        }

        if (secondsUntilNewYear == 8L) {
            statusText?.text = "Preparados!"
            soundManager?.playSound(R.raw.walking, false, 1f)
            messageText?.setText(R.string.step_4)
        }

        // At 5 s the panel is hidden and the count shows 12. updateMessages takes it down to 1,
        // starting at 2 s.
        if (secondsUntilNewYear == 5L) {
            statusText?.text = "Ahora sí!"
            countText?.visibility = View.VISIBLE
            panelView?.setVisibility(View.GONE)
            countText?.setText("12")
        }

    }

    private fun getTargetYear(): Int {
       // This is recomputed from the device calendar on each call, so it can differ from
       // targetYear after that field has been advanced.
       return Calendar.getInstance().get(Calendar.YEAR) + 1
    }

    /**
     * Starts at the next calendar year. It is advanced by one at -34 s, but only when no simulated
     * date is set.
     */
    private var targetYear = Calendar.getInstance().get(Calendar.YEAR) + 1

    private fun updateMessages(secondsUntilNewYear: Long) {
        AppLog.d(".getMillisUntilNewYear(): $secondsUntilNewYear")
        // The twelve steps are 3 s apart: 11 at 2 s, 10 at -1 s and so on down to 0 at -31 s.
        // Three seconds later, at -34 s, the button is revealed.
        if (secondsUntilNewYear == 2L) {
            statusText?.text = ""
            showCountdownStep(11)
        } else if (secondsUntilNewYear == -1L) {
            showCountdownStep(10)
        } else if (secondsUntilNewYear == -4L) {
            showCountdownStep(9)
        } else if (secondsUntilNewYear == -7L) {
            showCountdownStep(8)
        } else if (secondsUntilNewYear == -10L) {
            showCountdownStep(7)
        } else if (secondsUntilNewYear == -13L) {
            showCountdownStep(6)
        } else if (secondsUntilNewYear == -16L) {
            showCountdownStep(5)
        } else if (secondsUntilNewYear == -19L) {
            showCountdownStep(4)
        } else if (secondsUntilNewYear == -22L) {
            showCountdownStep(3)
        } else if (secondsUntilNewYear == -25L) {
            showCountdownStep(2)
        } else if (secondsUntilNewYear == -28L) {
            showCountdownStep(1)
        } else if (secondsUntilNewYear == -31L) {
            showCountdownStep(0)
        } else if (secondsUntilNewYear == -34L) {
            showRevealedState()
            clearPreferences()
            val date = TimeTravel.date
            // With a simulated date set, the target year is left unchanged.
            if (date == null) {
                targetYear = targetYear + 1
            }
        }
    }

    fun showTimeLeft(millisUntilNewYearMs: Long) {
        val secondsUntilNewYear = millisUntilNewYearMs / 1000

        //Scale number of seconds to "days"
        val daysLeft = secondsUntilNewYear / secondsPerDay
        // Example: 90061 s gives 1 day, and the remaining 3661 s give 1 h 1 min 1 s. A negative
        // input would give negative parts, which is why refreshState clamps it to 0.
        val secondsOfDay = secondsUntilNewYear % secondsPerDay

        //Format values from seconds to hours/minutes/seconds
        val seconds = secondsOfDay % 60
        val minutes = secondsOfDay / 60 % 60
        val hours = secondsOfDay / (60 * 60)

        daysText?.text = daysLeft.toString()
        hoursText?.text = hours.toString()
        minutesText?.text = minutes.toString()
        secondsText?.text = seconds.toString()
    }

    /**
     * From 28 s on the panel keeps counting down the seconds left, with no days, hours or minutes.
     */
    private fun showPreCountdown() {
        // This reads the clock again rather than reusing the value from the current tick.
        val secondsLeft = TimeTravel.millisUntilNewYear(targetYear) / 1000
        daysText?.text = "0"
        hoursText?.text = "0"
        minutesText?.text = "0"
        secondsText?.text = maxOf(secondsLeft, 0L).toString()
    }

    private fun preloadAnimationImages() {
        for (resourceId in frameIds) {
            Picasso.get().load(resourceId).fetch()
        }
    }
    //endregion

    //region Events
    override fun onStop() {
        super.onStop()
        paused = true

        soundManager?.pause(R.raw.relojefecto)
        soundManager?.pause(R.raw.walking)
        soundManager?.pause(R.raw.alarm)
        soundManager?.pause(R.raw.button)

        // The pending tick is cancelled so no chain runs while the screen is stopped; onResume
        // starts a new one.
        stopTicking()

    }

    override fun onClick(view: View) {
        statusText?.text = ""
        // The tapped view's listener is removed first, so further taps do nothing until
        // showRevealedState sets it again.
        view.setOnClickListener(null)

        if(AdConfig.isEnabled()){
            adManager?.show(view)
        } else {
            actionButton?.setImageDrawable(null)
            actionButton?.visibility = View.INVISIBLE
        }

        statusText?.text = ""
        actionButton?.visibility = View.GONE
        actionButton?.setImageDrawable(null)
        // The layout changes made by the 28 s, 5 s and step cues are undone here, so the screen
        // looks as it did before the sequence.
        frameImage?.setImageResource(frameIds[frameIds.size - 1])
        frameImage?.visibility = View.VISIBLE
        panelView?.visibility = View.VISIBLE
        headerView?.visibility = View.VISIBLE
        messageText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.message_size))
        messageText?.text = getString(R.string.start_message,  getTargetYear())
        countText?.visibility = View.GONE
        startButton?.isEnabled = true

        // Shows the time left to the target year, which may have just been advanced, without
        // waiting for the next tick.
        refreshState()
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // Starts a new tick chain and brings the display up to date at once.
        runTick()
        soundManager?.play(R.raw.relojefecto)
        soundManager?.play(R.raw.walking)
        soundManager?.play(R.raw.alarm)
        soundManager?.play(R.raw.button)
    }
    //endregion

    //region Helpers
    /**
     * Shows the time left to the current target year at once, without waiting for the next tick;
     * a year already reached shows zero.
     */
    private fun refreshState() {
        showTimeLeft(maxOf(TimeTravel.millisUntilNewYear(targetYear), 0L))
    }

    private fun rotateSpinner() {
        // The spinner is rotated only in portrait-only layouts.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Picasso.get().load(R.drawable.spinner).rotate(-90f).fit().into(spinnerImage)
        }
    }
    //endregion
}
