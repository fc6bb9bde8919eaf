/*
 * Robolectric tests that drive the ads and the rating dialog through real activities. setUp clears
 * the static AppOpenManager.isShowingAd, gives the device a location fix and opens the
 * RATE_AREA_DISTANCE preferences that the rating tests read. Ad loads and dialog logic run as
 * posted main-looper tasks, so the tests idle the looper before asserting.
 */
package com.briberex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.RatingDialog;

import com.briberex.AppOpenManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ads and rating: the app-open ad, the banner, the interstitial and the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The static flag outlives a single test in the same JVM, and resetting it keeps one
        // test's ad state out of the next.
        AppOpenManager.isShowingAd = false;
        TestDevice.locationOn(21.0286, 105.8542);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RATE_AREA_DISTANCE", 0);
    }

    private static void idle() {
        // Runs every task due now on the main looper, so loads and listeners posted by the code
        // under test complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appOpenAdLoadsAtTheStartAndShowsWhenTheAppComesBackToTheForeground() throws Exception {
        ActivityController<? extends Activity> menu = AppStart.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // appOpenManager is private, so reflection reads the instance the application created.
        Field field = MyApplication.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) field.get(RuntimeEnvironment.getApplication());
        AppOpenAd ad = manager.appOpenAd;
        assertNotNull(ad);

        // Home, then back to the app: the menu stops and starts again.
        menu.pause().stop();
        // Advances the clock one second while the menu is stopped, running whatever the stop
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.restart();
        assertSame(menu.get(), manager.currentActivity);
        boolean shown = false;
        // Runs one task at a time so the brief moment the flag is true is caught. A single idle
        // would only show its final false value.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown |= AppOpenManager.isShowingAd;
        }
        assertTrue(shown);
        assertFalse(AppOpenManager.isShowingAd);
        // After the ad closes, a fresh ad instance replaces the one that was shown.
        assertNotNull(manager.appOpenAd);
        assertNotSame(ad, manager.appOpenAd);
    }

    @Test
    public void bannerLoadedHidesTheLabelAndAClickHidesTheContainer() {
        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        ViewGroup container = menu.findViewById(R.id.ad_view_container);
        AdView adView = (AdView) container.getChildAt(0);
        idle();
        assertEquals(View.GONE, menu.findViewById(R.id.tv_ads).getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        adView.getChildAt(0).performClick();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void interstitialCallsTheListenerAtOnceWithoutAnAdAndOnDismissalWithOne() {
        Activity activity = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        final int[] closed = {0};
        InstertialUtils.AdCloseListener listener = new InstertialUtils.AdCloseListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        };
        InstertialUtils utils = new InstertialUtils();
        // Without init no ad is loaded, so the listener runs at once.
        utils.showInsterstitialAd(listener, activity);
        assertEquals(1, closed[0]);

        utils.init(activity);
        idle();
        utils.showInsterstitialAd(listener, activity);
        // With an ad loaded, the listener waits. Idling lets the ad show and be dismissed, which
        // counts one close.
        assertEquals(1, closed[0]);
        idle();
        assertEquals(2, closed[0]);
        // Dismissal loads the next ad, which shows again.
        utils.showInsterstitialAd(listener, activity);
        assertEquals(2, closed[0]);
        idle();
        assertEquals(3, closed[0]);
    }

    @Test
    public void ratingDialogRemindOnlyClosesAndRateStoresTheFlag() {
        // A stored count of 2 makes this creation the third start, which asks for a rating.
        prefs.edit().putInt("TIME_INTO_APP", 2).commit();
        Robolectric.buildActivity(MenuMainActivity.class).setup();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue("third start asks for a rating", dialog.isShowing());
        dialog.onBackPressed();
        // Back does not close the dialog, because it is not cancelable.
        assertTrue("not cancelable", dialog.isShowing());
        dialog.findViewById(R.id.btn_remid).performClick();
        assertFalse(dialog.isShowing());
        // Remind closes the dialog without storing RATED_IN_STORE.
        assertFalse(prefs.getBoolean("RATED_IN_STORE", false));

        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        idle();
        dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        View smile = dialog.findViewById(R.id.smile_rating);
        // Layout must have run so the touch coordinates land inside the view.
        assertTrue(smile.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A lift near the right edge picks the right-most rating, after which btn_ask stores
        // RATED_IN_STORE.
        smile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, smile.getWidth() - 1, 1, 0));
        dialog.findViewById(R.id.btn_ask).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("RATED_IN_STORE", false));
        // Rating does not finish the menu.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void menuBackShowsRatingWhileUnratedThenNeedsTwoPressesWithinTwoSeconds() {
        MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
        idle();
        // While the app is unrated, back shows the rating dialog instead of exiting.
        menu.onBackPressed();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(menu.isFinishing());
        dialog.findViewById(R.id.btn_ask).performClick();

        // After rating, the first back press only shows the back_again toast.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // Waiting 2.1 s lets the two-second window lapse, so the next press shows a second toast
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        menu.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(menu.isFinishing());
        // A second press inside the window finishes the menu.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
