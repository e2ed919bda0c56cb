/*
 * Starts AboutActivity and OneActivity under Robolectric, and destroys each one at the end of its
 * test.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The about screen and the second web screen, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void aboutShowsTheVersionName() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        // The expected text is the version name after a "V" prefix and two spaces, compared
        // exactly.
        assertEquals("V  1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void oneActivityLoadsThePageItsUrlNames() {
        String url = "file:///android_asset/www/index.html#/report";
        // The url extra carries a fragment, and it must be loaded exactly as given, fragment
        // included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneActivity.class).putExtra("url", url);
        ActivityController<OneActivity> controller = Robolectric.buildActivity(OneActivity.class, intent).setup();
        assertEquals(url, shadowOf(controller.get().appView).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }
}
