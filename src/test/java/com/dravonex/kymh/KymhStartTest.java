/*
 * Checks where KYMH loads its page from, and how it keeps the copied web files under files/www
 * across starts. start records every controller so tearDown can pause, stop and destroy each one.
 * loaded reads the last URL the web view was asked to load, and waitFor polls for a file written
 * off the main thread. The tests expect the first start to load the bundled assets while it copies
 * www into the files directory. Later starts load from that copy, and a changed versionCode wipes
 * the copy once.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** KymhApp then KYMH, started as Android starts the launcher. */
@RunWith(RobolectricTestRunner.class)
public class KymhStartTest {
    private final List<ActivityController<KYMH>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<KYMH> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private KYMH start() {
        ActivityController<KYMH> controller = Robolectric.buildActivity(KYMH.class).setup();
        started.add(controller);
        return controller.get();
    }

    private static String loaded(KYMH kymh) {
        return shadowOf(kymh.appView).getLastLoadedUrl();
    }

    private static void waitFor(File file) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, because the copy can finish after
        // setup returns. If the file never appears, the assert fails with the file's path.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(file + " exists", file.exists());
    }

    @Test
    public void firstStartLoadsAssetsAndCopiesWwwThenLaterStartLoadsFiles() throws Exception {
        KYMH first = start();
        assertEquals("file:///android_asset/www/index.html", loaded(first));
        File copied = new File(first.getFilesDir(), "www/index.html");
        waitFor(copied);

        KYMH later = start();
        assertEquals("file://" + later.getFilesDir() + "/www/index.html", loaded(later));
    }

    @Test
    public void newApkVersionCodeWipesFilesWwwOnce() throws Exception {
        KYMH first = start();
        File www = new File(first.getFilesDir(), "www");
        waitFor(new File(www, "index.html"));
        File mark = new File(www, "mark.txt");
        assertTrue(mark.createNewFile());

        start();
        assertTrue("same version keeps www", mark.exists());

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        // Raising versionCode in the package manager's stored info makes the next start behave as
        // it would after an app upgrade.
        info.versionCode = info.versionCode + 1;
        KYMH upgraded = start();
        assertFalse("new version wipes www", mark.exists());
        assertEquals("file:///android_asset/www/index.html", loaded(upgraded));
        waitFor(new File(www, "index.html"));

        // A fresh marker written after the wipe must survive the following start. This shows the
        // wipe happens once per new versionCode, not on every start.
        assertTrue(mark.createNewFile());
        start();
        assertTrue("wiped only once", mark.exists());
    }
}
