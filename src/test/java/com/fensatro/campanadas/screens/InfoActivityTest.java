/*
 * Robolectric tests for InfoActivity. They cover reaching it from the main screen's start zone and
 * the one-time tap-target tips tracked by CampanadasApp.initialized. They also check how bought
 * and unbought items change the screen, and the simulation controls that set or clear TimeTravel's
 * date from an offset typed in seconds. BillingDataSource.completePurchaseForTest marks a SKU
 * bought in the data source the app created last, and each test clears the simulated date
 * afterwards.
 */
package com.fensatro.campanadas.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fensatro.campanadas.CampanadasApp;
import com.fensatro.campanadas.R;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.squareup.picasso.PicassoProvider;

import g1.TimeTravel;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import purchase.BillingDataSource;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * The two SKUs these tests mark bought; they must match, character for character, the SKUs
     * InfoActivity queries, or boughtItemsHideTheWidgetPlaceAndOpenTheGallery cannot pass.
     */
    private static final String WIDGET = "vidjetiknastolshobpokazivalovremia";
    private static final String POSTCARDS = "kartochkipozdravliafaiofo3oniano";
    private final CampanadasApp app = (CampanadasApp) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    @After
    public void tearDown() {
        TimeTravel.setDate(null);
    }

    private InfoActivity startInfo() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // Runs whatever setup posted to the main looper, so the views reflect it before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /**
     * Walks the view tree depth first and stops at the first TapTargetView, so a tip overlay
     * anywhere under the decor view is found.
     */
    private static boolean showsTapTarget(View view) {
        if (view instanceof TapTargetView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsTapTarget(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startZoneOpensInfoWhereUnpaidItemsGetTipsAndStayUnpaid() {
        CampanadasActivity main = Robolectric.buildActivity(CampanadasActivity.class).setup().get();
        main.findViewById(R.id.startTapZone_ImageView).performClick();
        // Moves the looper one second on before the started intent is read, so a start posted
        // after the click still counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.initialized);
        assertTrue(showsTapTarget(info.getWindow().getDecorView()));

        // launchPurchaseFlow only logs in this data source, so tapping the unpaid items buys
        // nothing: the widget place stays visible and no screen is started.
        info.findViewById(R.id.widgetPlace_ImageView).performClick();
        info.findViewById(R.id.thankYou_Button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, info.findViewById(R.id.widgetPlace_ImageView).getVisibility());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void tipsAreShownOncePerProcess() {
        // The Application object lasts for the whole process, so once the flag is set no later
        // InfoActivity shows the tips again.
        app.initialized = true;
        InfoActivity info = startInfo();
        assertFalse(showsTapTarget(info.getWindow().getDecorView()));
    }

    @Test
    public void boughtItemsHideTheWidgetPlaceAndOpenTheGallery() {
        // completePurchaseForTest returns without effect when no data source has been created yet,
        // and in that case the asserts below would fail.
        BillingDataSource.completePurchaseForTest(WIDGET);
        BillingDataSource.completePurchaseForTest(POSTCARDS);
        InfoActivity info = startInfo();
        assertEquals(View.INVISIBLE, info.findViewById(R.id.widgetPlace_ImageView).getVisibility());
        info.findViewById(R.id.thankYou_Button).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(PostcardsGalleryActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Taps the layout's button with the given label, as a user would. */
    private static void tapButton(InfoActivity info, int label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on visible text, so the tap follows the label rather than an id; get(0) takes
        // the first match and throws if there is none.
        info.getWindow().getDecorView().findViewsWithText(found, info.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private long simulate(String offset) {
        InfoActivity info = startInfo();
        ((EditText) info.findViewById(R.id.timeInput_EditText)).setText(offset);
        // Taken just before the tap, so the returned difference is the offset in milliseconds plus
        // a little run time; for example "60" gives about 60000.
        long before = System.currentTimeMillis();
        tapButton(info, R.string.start_simulation);
        assertTrue(info.isFinishing());
        return TimeTravel.getDate().getTime() - before;
    }

    @Test
    public void simulationRunsAtNowPlusTheOffset() {
        // The 1000 ms tolerance absorbs run time; 3000000 s is 3,000,000,000 ms, which is more
        // than Integer.MAX_VALUE, so the conversion must be done in long arithmetic.
        assertEquals(3_000_000_000L, simulate("3000000"), 1000);
        assertEquals(60_000L, simulate("60"), 1000);
    }

    @Test
    public void nonNumericOrEmptyOffsetMeansNow() {
        assertEquals(0L, simulate("abc"), 1000);
        assertEquals(0L, simulate(""), 1000);
    }

    @Test
    public void resetGoesBackToRealTime() {
        // Any non-null date works here; it gives reset something to clear.
        TimeTravel.setDate(new java.util.Date(0));
        InfoActivity info = startInfo();
        tapButton(info, R.string.reset_simulation);
        assertNull(TimeTravel.getDate());
        assertTrue(info.isFinishing());
    }
}
