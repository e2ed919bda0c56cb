/*
 * Calls PhonePlugin through the Cordova bridge on KYMH's web view, then checks the callback script
 * and any dialer Intent.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PhonePlugin's call through the page's bridge in KYMH's web view. */
@RunWith(RobolectricTestRunner.class)
public class PhonePluginTest extends KymhPageTest {
    private String exec(String service, String action, String args) {
        kymh.appView.getBridge().exec(service, action, "cb1", args);
        // The tests read the callback right after exec, with no looper idling, so this call's
        // answer must already be the last evaluated script.
        return shadowOf(kymh.appView).getLastEvaluatedJavascript();
    }

    @Test
    public void callOpensTheDialerWithTheNumberAndAnswersSuccess() {
        assertEquals("cordova.callbackFromNative(\"cb1\",true,1,[],false);",
                exec("PhonePlugin", "call", "[\"10086#1\"]"));
        Intent dial = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The whole string, # included, reaches the dialer URI's scheme-specific part unchanged.
        assertEquals("10086#1", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void emptyNumberOpensNoDialerButAnswersSuccess() {
        assertEquals("cordova.callbackFromNative(\"cb1\",true,1,[],false);",
                exec("PhonePlugin", "call", "[\"\"]"));
        assertNull(shadowOf(kymh).getNextStartedActivity());
    }

    @Test
    public void unknownFeatureOrActionAnswersError() {
        // Status 2 is Cordova's class-not-found for an unknown service. Status 7 is invalid
        // action, for an unknown action on a known plug-in.
        assertEquals("cordova.callbackFromNative(\"cb1\",false,2,[],false);",
                exec("NoSuchPlugin", "call", "[\"10086\"]"));
        assertEquals("cordova.callbackFromNative(\"cb1\",false,7,[],false);",
                exec("PhonePlugin", "dial", "[\"10086\"]"));
    }
}
