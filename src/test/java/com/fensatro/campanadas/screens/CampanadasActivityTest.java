/*
 * Robolectric tests that drive CampanadasActivity through a simulated New Year countdown. A helper
 * sets TimeTravel's date a given number of seconds before 1 January of next year, the activity is
 * launched from the package's launcher intent, and tickTo advances the main looper one second at a
 * time until TimeTravel reports the wanted time left. Assertions read texts, visibilities,
 * preferences and played SoundPool sounds, and read private fields such as targetYear and the
 * sound manager's pool and paused set by reflection. Log lines tagged Campanadas show how many
 * ticks ran for a given second, and each test clears the simulated date afterwards.
 */
package com.fensatro.campanadas.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fensatro.campanadas.R;
import com.squareup.picasso.PicassoProvider;

import g1.TimeTravel;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CampanadasActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance from the real clock's year, so every simulation targets midnight
     * at the start of the coming year whatever day the tests run.
     */
    private final int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
    private ActivityController<CampanadasActivity> controller;
    private CampanadasActivity activity;

    @Before
    public void setUp() {
        // Picasso gets its context through this content provider, so it is registered under the
        // package-prefixed authority before any activity loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Frames don't move the clock on, so each tick runs exactly a second after the last.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // The simulated date is global, so it is cleared after each test to keep it from carrying
        // into the next one.
        TimeTravel.setDate(null);
    }

    private void start() {
        // Launching from the package's launcher intent also checks that CampanadasActivity is the
        // app's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CampanadasActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the first countdown
        // values are already on screen, as the check of "31" right after start relies on.
        controller = Robolectric.buildActivity(CampanadasActivity.class, launch).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Simulates the clock at the given number of seconds before next New Year. */
    private void simulateSecondsBeforeNewYear(long seconds) {
        Calendar newYear = Calendar.getInstance();
        // clear() zeroes every time field, so the instant is exactly midnight on 1 January in the
        // default time zone; with seconds 31 the simulated date is 31000 ms before it.
        newYear.clear();
        newYear.set(nextYear, Calendar.JANUARY, 1);
        TimeTravel.setDate(new Date(newYear.getTimeInMillis() - seconds * 1000));
    }

    /** Runs the main looper on to the given number of seconds before New Year, one tick at a time. */
    private void tickTo(long seconds) {
        // Idles one second per pass while more time than asked for remains; from 31 s, tickTo(28)
        // takes three passes. Negative values reach past midnight, so tickTo(-34) runs until 34 s
        // after it.
        while (TimeTravel.millisUntilNewYear(nextYear) > seconds * 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** How many ticks logged the given number of seconds left. */
    private long ticksAt(long seconds) {
        // Only exact message matches count, so a second that ticked twice gives 2; this is how a
        // duplicate chain of ticks shows up.
        return ShadowLog.getLogsForTag("Campanadas").stream().filter(l -> l.msg.equals(".getMillisUntilNewYear(): " + seconds)).count();
    }

    private SoundPool soundPool() {
        // Both fields are private and reached by name, so renaming either breaks these tests at
        // run time rather than at compile time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundManager"), "soundPool");
    }

    @Test
    public void launcherShowsTheCountdownToNextNewYear() {
        start();
        // No date is simulated here, so the real clock is used; for example 90061 s left gives
        // days 90061 / 86400 = 1 and hours 3661 / 3600 = 1.
        long seconds = TimeTravel.millisUntilNewYear(nextYear) / 1000;
        assertEquals(app.getString(R.string.start_message, nextYear), text(R.id.message_TextView));
        assertEquals(String.valueOf(seconds / 86400), text(R.id.days_TextView));
        assertEquals(String.valueOf(seconds % 86400 / 3600), text(R.id.hours_TextView));
        assertEquals(View.VISIBLE, visibility(R.id.panel_View));
    }

    @Test
    public void newYearSequenceRunsFromTheWaitToTheRevealAndBack() {
        // 31 s before midnight lets one run pass through the wait, the four steps, the strikes and
        // the reveal.
        simulateSecondsBeforeNewYear(31);
        start();
        assertEquals("31", text(R.id.seconds_TextView));

        tickTo(28);
        assertEquals("No comer aun!", text(R.id.status_TextView));
        assertEquals(app.getString(R.string.wait_message), text(R.id.message_TextView));
        assertEquals(View.GONE, visibility(R.id.header_View));
        assertFalse(activity.findViewById(R.id.startTapZone_ImageView).isEnabled());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.alarm));
        assertEquals("28", text(R.id.seconds_TextView));

        tickTo(20);
        assertEquals("20", text(R.id.seconds_TextView));
        // The steps come every 3 s: step 1 by 17 s, step 2 by 14, step 3 by 11 and step 4 by 8,
        // then at 5 s the panel hides and the count shows 12.
        tickTo(17);
        assertEquals(app.getString(R.string.step_1), text(R.id.message_TextView));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.walking));
        tickTo(14);
        assertEquals(app.getString(R.string.step_2), text(R.id.message_TextView));
        tickTo(11);
        assertEquals(app.getString(R.string.step_3), text(R.id.message_TextView));
        tickTo(8);
        assertEquals(app.getString(R.string.step_4), text(R.id.message_TextView));
        assertEquals("Preparados!", text(R.id.status_TextView));
        tickTo(5);
        assertEquals(View.GONE, visibility(R.id.panel_View));
        assertEquals("12", text(R.id.count_TextView));

        // The strikes: 11 at 2 s, then one every 3 s down to 1 at -28 s and 0 at -31 s.
        tickTo(2);
        assertEquals("11", text(R.id.count_TextView));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.relojefecto));
        // At 1 s left the count still reads 11, so each strike holds until the next one 3 s later,
        // at -1 s.
        tickTo(1);
        assertEquals("11", text(R.id.count_TextView));
        tickTo(-1);
        assertEquals("10", text(R.id.count_TextView));
        tickTo(-28);
        assertEquals("1", text(R.id.count_TextView));
        assertEquals(View.VISIBLE, visibility(R.id.frameImage_ImageView));
        tickTo(-31);
        assertEquals(View.INVISIBLE, visibility(R.id.frameImage_ImageView));
        assertEquals(View.GONE, visibility(R.id.count_TextView));

        // Both flags are set to true just before the reveal, and commit() writes them at once, so
        // the false values read after tickTo(-34) can only come from the reveal.
        SharedPreferences prefs = app.getSharedPreferences("afj389paf8af3p9haf938h", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("al241", true).putBoolean("al934", true).commit();
        tickTo(-34);
        assertEquals(View.VISIBLE, visibility(R.id.actionButton_ImageView));
        assertEquals(app.getString(R.string.tap_button), text(R.id.status_TextView));
        assertFalse(prefs.getBoolean("al241", true));
        assertFalse(prefs.getBoolean("al934", true));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.button));
        // With simulated time the target year stays, so the same simulation can run again.
        assertEquals(nextYear, (int) ReflectionHelpers.getField(activity, "targetYear"));

        // The click returns the screen to the state it had at launch, with the start zone enabled
        // again for another run.
        activity.findViewById(R.id.actionButton_ImageView).performClick();
        assertEquals(View.GONE, visibility(R.id.actionButton_ImageView));
        assertEquals("", text(R.id.status_TextView));
        assertEquals(View.VISIBLE, visibility(R.id.panel_View));
        assertEquals(View.VISIBLE, visibility(R.id.header_View));
        assertTrue(activity.findViewById(R.id.startTapZone_ImageView).isEnabled());
        assertEquals(app.getString(R.string.start_message, nextYear), text(R.id.message_TextView));
    }

    @Test
    public void ticksKeepToTheSecondsWhileFramesTakeTime() {
        // With the choreographer running, frames advance the clock and ticks may land late; every
        // second from 40 to -40 must still log at least once, so none is skipped.
        ShadowChoreographer.setPaused(false);
        simulateSecondsBeforeNewYear(40);
        start();
        tickTo(-40);
        for (long s = 40; s >= -40; s--) {
            assertTrue("second " + s, ticksAt(s) > 0);
        }
    }

    @Test
    public void soundsArePausedOnStopAndResumedOnResume() {
        simulateSecondsBeforeNewYear(29);
        start();
        tickTo(28);
        // This holds the set object the sound manager is using, so the later contains checks see
        // the changes that stop and resume make to it.
        Set<Integer> paused = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundManager"), "paused");
        controller.pause().stop();
        assertTrue(paused.contains(R.raw.alarm));
        // The looper clock moves 8 s while the activity is stopped; the text still reads 28, and
        // after resume it goes straight to 20.
        tickTo(20);
        // No tick ran while stopped.
        assertEquals("28", text(R.id.seconds_TextView));
        controller.restart().resume();
        assertFalse(paused.contains(R.raw.alarm));
        assertEquals("20", text(R.id.seconds_TextView));
        // A pause without a stop leaves one chain of ticks: each second is counted once.
        controller.pause().resume();
        tickTo(18);
        assertEquals(1, ticksAt(19));
    }

    @Test
    public void timeLeftIsSplitIntoDaysHoursMinutesAndSeconds() {
        start();
        // 2 days, 3 h, 4 min and 5 s in milliseconds plus 999 ms; it still shows 5 seconds, so the
        // split truncates rather than rounds.
        activity.showTimeLeft(((2 * 24 + 3) * 3600 + 4 * 60 + 5) * 1000L + 999);
        assertEquals("2", text(R.id.days_TextView));
        assertEquals("3", text(R.id.hours_TextView));
        assertEquals("4", text(R.id.minutes_TextView));
        assertEquals("5", text(R.id.seconds_TextView));
    }

    @Test
    public void revealWithRealTimeMovesTheTargetYearOn() {
        start();
        // Calls the private updateMessages at -34 s, the point where the reveal happened above,
        // but with no simulated date, so the real-time branch moves the target year on.
        ReflectionHelpers.callInstanceMethod(activity, "updateMessages", ClassParameter.from(long.class, -34L));
        assertEquals(nextYear + 1, (int) ReflectionHelpers.getField(activity, "targetYear"));
    }
}
