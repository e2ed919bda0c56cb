/*
 * Drives the guide activity SmFirstImageActivity. A horizontal drag on the page layout moves one
 * page, and the dot row follows with the current page's dot disabled. The start button stores that
 * the first start is done and opens KYMH, and a tap on the last page also opens KYMH; both finish
 * the guide.
 */
package com.dravonex.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dravonex.kymh.KYMH;
import com.dravonex.kymh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The guide pages, their dots and the way on to KYMH. */
@RunWith(RobolectricTestRunner.class)
public class SmFirstImageActivityTest {
    private ActivityController<SmFirstImageActivity> controller;
    private SmFirstImageActivity guide;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SmFirstImageActivity.class).setup();
        guide = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void dragMovesOnePageAndTheDisabledDot() {
        ViewGroup pages = guide.findViewById(R.id.scrollLayout);
        ViewGroup dots = guide.findViewById(R.id.pointLayout);
        // The disabled dot marks the current page, so at launch it is the first one.
        assertFalse(dots.getChildAt(0).isEnabled());
        int w = pages.getWidth();
        long t = SystemClock.uptimeMillis();
        // Drags from 90% to 10% of the width over 100 ms, a leftward swipe of 0.8 w that is
        // expected to move just one page. The idle then runs the scroll work posted to the main
        // looper, after which dot 1 is the disabled one.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(2).isEnabled());
    }

    @Test
    public void startButtonStoresFirstStartDoneAndStartsKymh() throws Exception {
        guide.findViewById(R.id.startBtns).performClick();
        SharedPreferences sp = guide.getSharedPreferences("KYMH", 0);
        // The KYMH preferences get isFirst false and the package's versionCode under code.
        assertFalse(sp.getBoolean("isFirst", true));
        assertEquals(guide.getPackageManager().getPackageInfo(guide.getPackageName(), 0).versionCode,
                sp.getInt("code", -1));
        assertEquals(KYMH.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tapOnLastPageGoesToKymh() {
        ((ViewGroup) guide.findViewById(R.id.scrollLayout)).getChildAt(2).performClick();
        // Child 2 of scrollLayout is the last page, and clicking it opens KYMH too.
        assertEquals(KYMH.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
