package com.dravonex.kymh;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** KYMH started as Android starts the launcher, for tests that call plug-ins through its page's bridge. */
abstract class KymhPageTest {
    private ActivityController<KYMH> controller;
    KYMH kymh;

    @Before
    public void startKymh() {
        controller = Robolectric.buildActivity(KYMH.class).setup();
        kymh = controller.get();
        shadowOf(kymh).clearNextStartedActivities();
    }

    @After
    public void destroyKymh() {
        controller.pause().stop().destroy();
    }
}
