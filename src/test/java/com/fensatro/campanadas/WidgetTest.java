/*
 * Drives the home-screen widget and its configuration screen under Robolectric. Time is set
 * through TimeTravel and reset after each test, since that object is shared by the whole process.
 * The purchase tests start WidgetConfigureActivity the way a widget host would for a new widget.
 * They then check its result, its views and a stored preference.
 */
package com.fensatro.campanadas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fensatro.campanadas.screens.CampanadasActivity;
import com.fensatro.campanadas.screens.WidgetConfigureActivity;
import com.squareup.picasso.PicassoProvider;

import g1.TimeTravel;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import purchase.BillingDataSource;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final CampanadasApp app = (CampanadasApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Robolectric doesn't start manifest providers by itself, so Picasso's provider is set up
        // here under its authority.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    @After
    public void tearDown() {
        // Returns to the real clock, so later tests aren't left on a simulated date.
        TimeTravel.setDate(null);
    }

    private static void simulateBeforeNewYear(int days, int hours, int minutes) {
        Calendar newYear = Calendar.getInstance();
        newYear.clear();
        newYear.set(CampanadasWidgetProvider.getTargetYear(), Calendar.JANUARY, 1);
        // Sets the clock the given days, hours and minutes plus 30 s before 1 January of the
        // target year. For 2, 3, 4 that is 183,870 s before. The extra half minute keeps the shown
        // minutes at 4 while the simulated clock runs on.
        TimeTravel.setDate(new Date(newYear.getTimeInMillis() - (((days * 24L + hours) * 60 + minutes) * 60 + 30) * 1000));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsDaysHoursMinutesLeftAndOpensTheCountdown() {
        simulateBeforeNewYear(2, 3, 4);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget makes the provider draw it, so its views already show the simulated
        // time left.
        int id = widgets.createWidget(CampanadasWidgetProvider.class, R.layout.campanadas_appwidget);
        View widget = widgets.getViewFor(id);
        assertEquals("2", text(widget, R.id.wd));
        assertEquals("3", text(widget, R.id.wm));
        assertEquals("4", text(widget, R.id.ws));
        assertEquals("", text(widget, R.id.wh));

        simulateBeforeNewYear(0, 5, 6);
        // An AUTO_UPDATE broadcast to the provider redraws the widget from the new simulated time.
        new CampanadasWidgetProvider().onReceive(app, new Intent("AUTO_UPDATE"));
        widget = widgets.getViewFor(id);
        assertEquals("0", text(widget, R.id.wd));
        assertEquals("5", text(widget, R.id.wm));
        assertEquals("6", text(widget, R.id.ws));

        // Tapping the widget's wtv view fires its click intent, which must start
        // CampanadasActivity.
        widget.findViewById(R.id.wtv).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CampanadasActivity.class.getName(), opened.getComponent().getClassName());
    }

    private int widgetId;

    private WidgetConfigureActivity configure() {
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CampanadasWidgetProvider.class, R.layout.campanadas_appwidget);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfigureActivity screen = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        // Idling the main looper runs the work the screen posted while starting, before the tests
        // look at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void unpaidConfigurationKeepsTheLockAndReportsCancelled() {
        WidgetConfigureActivity screen = configure();
        // With no purchase completed, tapping the lock must leave the screen open, cancelled and
        // still locked.
        screen.findViewById(R.id.locked_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.locked_image_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.price_text_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.unlocked_text_view).getVisibility());
    }

    @Test
    public void boughtWidgetIsRecordedAndUnlocked() {
        // Completes the purchase for this SKU before the screen opens, so the screen finishes at
        // once without a tap.
        BillingDataSource.completePurchaseForTest("vidjetiknastolshobpokazivalovremia");
        WidgetConfigureActivity screen = configure();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // This is the same preferences file that AlarmTest reads.
        assertTrue(app.getSharedPreferences("afj389paf8af3p9haf938h", Context.MODE_PRIVATE).getBoolean("djetkuplen", false));
        View unlocked = screen.findViewById(R.id.unlocked_text_view);
        assertEquals(View.VISIBLE, unlocked.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.locked_image_view).getVisibility());

        unlocked.performClick();
        // Tapping the unlocked text puts the configured widget's id into the result, as a host
        // expects after ACTION_APPWIDGET_CONFIGURE.
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
