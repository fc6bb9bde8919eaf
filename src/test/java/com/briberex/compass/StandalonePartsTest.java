/*
 * Exercises three components on their own under Robolectric with native graphics.
 * PermissionActivity is checked for its location request and its hand-off to MainActivity.
 * PopupMenu is checked for opening, closing and reporting row clicks, with and without animation.
 * CustomElevationView is checked by rendering into a 400 by 200 bitmap and sampling pixels, which
 * needs the native graphics mode to produce real pixels.
 */
package com.briberex.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Parts that nothing in the app starts: PermissionActivity, PopupMenu, CustomElevationView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandalonePartsTest {

    /**
     * Coarse first, then fine: the request must match this order exactly, and the last check
     * denies LOCATION[1], the fine permission.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void permissionActivityAsksForLocationAndOpensTheCompassOnceGranted() {
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denial leaves it on screen.
        CompassScreenTest.answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((PermissionActivity) activity).checkPermission();
        CompassScreenTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), CompassScreenTest.next(activity));

        // Coarse alone is enough to go straight on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION[1]);
        // A fresh activity built after the app-wide denial of fine location makes no request at
        // all and starts MainActivity directly.
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), CompassScreenTest.next(activity));
    }

    private static void animate() {
        // One second of main-looper time, taken as long enough for PopupMenu's open and close
        // animations to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void popupMenuOpensClosesAndReportsTheTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupMenu menu = new PopupMenu(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(menu);
        final List<Integer> clicked = new ArrayList<>();
        menu.setOnMenuClickListener(new PopupMenu.OnMenuClickListener() {
            @Override
            public void onClick(PopupMenu.PopupItem item) {
                clicked.add(item.getID());
            }
        });
        menu.addItem(7, "Seven", R.drawable.low);
        menu.addItem(9, "Nine", 0);
        // The menu's second child is the ListView of added items, and its first child is the area
        // behind it, used below for the outside tap.
        ListView list = (ListView) menu.getChildAt(1);
        assertEquals(2, list.getAdapter().getCount());

        // Without animation open and close settle at once.
        assertFalse(menu.isOpen());
        menu.open(false);
        assertTrue(menu.isOpen());
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.close(false);
        assertFalse(menu.isOpen());
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // A row tap counts only while open; it closes the menu and names the row.
        list.performItemClick(null, 1, 9);
        assertTrue(clicked.isEmpty());
        // The no-argument open animates: the view is visible at once, but isOpen turns true only
        // after the animation runs.
        menu.open();
        assertFalse(menu.isOpen());
        assertEquals(View.VISIBLE, menu.getVisibility());
        animate();
        assertTrue(menu.isOpen());
        list.performItemClick(list.getChildAt(1), 1, 9);
        assertEquals(9, (int) clicked.get(0));
        assertFalse(menu.isOpen());

        // A tap behind the list closes it with the animation.
        menu.open(true);
        animate();
        assertTrue(menu.isOpen());
        long now = SystemClock.uptimeMillis();
        // A down event at (5, 5) on the background child closes the menu: isOpen drops at once,
        // while visibility stays until the close animation ends.
        menu.getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(menu.isOpen());
        assertEquals(View.VISIBLE, menu.getVisibility());
        animate();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(menu.isOpen());
    }

    private static Bitmap draw(CustomElevationView view) {
        // Exact 400 by 200 measure specs and a matching layout fix the size so the sampled
        // coordinates stay stable; the white background makes any drawing show as non-white.
        view.setBackgroundColor(Color.WHITE);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean dark(Bitmap bitmap, int x0, int x1, int y0, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                // Only the red channel is tested; any pixel in the half-open box [x0, x1) × [y0,
                // y1) with red below 100 counts as dark.
                if (Color.red(bitmap.getPixel(x, y)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void elevationViewDrawsAxisLabelsAndFilledProfileOnlyWithData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomElevationView view =
                new CustomElevationView(activity, Robolectric.buildAttributeSet().build());
        Bitmap white = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // With no elevation data, drawing leaves only the white background.
        assertTrue(draw(view).sameAs(white));

        // A profile rising from 100 to 300 and falling back to 200.
        view.setElevationData(new float[]{100, 300, 200});
        Bitmap plot = draw(view);
        // Labels left of the axis at the top (max) and at the bottom (min).
        assertTrue(dark(plot, 0, 40, 0, 30));
        assertTrue(dark(plot, 0, 40, 170, 200));
        // The axis: a dark column running the full height somewhere left of x = 70.
        int axis = -1;
        // Stops at the first column below x = 70 that is dark at both y = 60 and y = 140;
        // requiring axis > 0 rules out both column 0 and the not-found value -1.
        for (int x = 0; x < 70 && axis < 0; x++) {
            if (dark(plot, x, x + 1, 60, 61) && dark(plot, x, x + 1, 140, 141)) {
                axis = x;
            }
        }
        assertTrue(axis > 0);
        // Under the profile the translucent blue fill, above it white.
        int under = plot.getPixel(300, 190);
        // At (300, 190), near the bottom, blue outweighs red and red is below full, which marks
        // the translucent fill; (390, 20) near the top right stays pure white above the profile.
        assertTrue(Color.blue(under) > Color.red(under));
        assertTrue(Color.red(under) < 255);
        assertEquals(Color.WHITE, plot.getPixel(390, 20));
    }

    @Test
    public void elevationViewDrawsAFlatProfileAtHalfHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomElevationView view =
                new CustomElevationView(activity, Robolectric.buildAttributeSet().build());
        view.setElevationData(new float[]{200, 200, 200});
        Bitmap plot = draw(view);
        // Equal values give no range, so the line is expected in rows 95 to 105, around y = 100,
        // half of the 200-pixel height, with fill below it and white above.
        assertTrue(dark(plot, 300, 301, 95, 106));
        int under = plot.getPixel(300, 190);
        assertTrue(Color.blue(under) > Color.red(under));
        assertEquals(Color.WHITE, plot.getPixel(300, 20));
    }
}
