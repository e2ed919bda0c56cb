/*
 * Shared set-up for the payment tests. Each test gets a server from AppServer.start and a fully
 * set-up KYMH whose start-up work has run, with its record of started activities cleared. Every
 * activity built through start is recorded and destroyed after the test. The static fields on
 * PayTask, Initialize and WXAPIFactory are put back so one test's settings cannot reach the next.
 * pay, answer, nextStarted and returnToKymh are the steps a test chains to follow a payment from
 * the page's call to the page's callback.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.hxcr.umspay.activity.Initialize;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.KymhServer;

/** KYMH with the server stand-in; the page's PaymentPlugin calls and the results Android delivers. */
abstract class PaymentTestBase {
    static final String ORDER = "20150601000001";
    KymhServer server;
    KYMH kymh;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        server = AppServer.start();
        kymh = start(KYMH.class, null).get();
        // Runs posted start-up work before clearing, so nothing KYMH started while loading is
        // taken for a payment screen.
        idle();
        shadowOf(kymh).clearNextStartedActivities();
    }

    @After
    public void stopApp() {
        PayTask.paid = false;
        Initialize.paid = false;
        // Restores the support level the WeChat tests treat as normal; the missing-WeChat case
        // sets it to 0.
        WXAPIFactory.supportApi = 0x22000001;
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    /** The page's call with the 7 arguments, answered on callback id cb. */
    void pay(String action, String cb, String order, String fee) {
        kymh.appView.getBridge().exec("PaymentPlugin", action, cb,
                "[\"" + order + "\",\"挂号费\",\"门诊挂号\",\"" + fee + "\",\"1\",\"1001\",\"u1\"]");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's answer on callback id cb, waiting for background work. */
    String answer(String cb) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds, because answers can come from background
        // work posted back to the main looper. Only a callback that starts with this cb counts, so
        // an earlier id's answer is skipped. On timeout the last script is returned, so the test's
        // assert shows what did arrive.
        for (int i = 0; i < 400; i++) {
            idle();
            String js = shadowOf(kymh.appView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("cordova.callbackFromNative(\"" + cb + "\"")) {
                return js;
            }
            Thread.sleep(25);
        }
        return shadowOf(kymh.appView).getLastEvaluatedJavascript();
    }

    static String result(String cb, boolean ok, String message) {
        // Builds Cordova's callback script. Success gives true with status 1 (OK), failure gives
        // false with status 9 (ERROR), and keepCallback is always false. The message becomes one
        // quoted string, or an empty list when null: for example cb1, false, "x" gives
        // cordova.callbackFromNative("cb1",false,9,["x"],false);.
        return "cordova.callbackFromNative(\"" + cb + "\"," + ok + "," + (ok ? 1 : 9) + ",["
                + (message == null ? "" : "\"" + message + "\"") + "],false);";
    }

    /** The next activity an activity started, waiting for background work. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        // Reached only after about ten seconds with no started activity. Asserting null fails the
        // test with that message, so the return below is never reached.
        assertNotNull("no activity started", null);
        return null;
    }

    /** Hands a finished activity's result to KYMH, which started it with request. */
    void returnToKymh(Activity finished, Intent request) {
        ShadowActivity s = shadowOf(finished);
        // The request Intent lets KYMH's shadow match this result to the startActivityForResult
        // call that used it.
        shadowOf(kymh).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }
}
