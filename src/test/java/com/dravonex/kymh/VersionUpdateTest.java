/*
 * Runs the KYMH activity under Robolectric against a KymhServer built from key/value data. The
 * tests cover the launch version check, the APK notice, forced update and install, and the JS
 * bundle download into files/www with its reload. They also cover re-checks from the VersionCheck
 * plugin, from connectivity broadcasts and from the home key, and weixin and tel links. start
 * brings up the server before the activity, so the launch check can reach it. The server and the
 * downloads run on other threads, so await mixes real sleeps with main-looper idles; idleFor alone
 * moves the looper clock that the 20 s and 30 s timers read.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.dravonex.kymh.utils.FileUtil;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.KymhServer;

/**
 * Version check, APK and JS updates against the server stand-in, re-checks, web view links.
 * The app's classes are instrumented so that its System.currentTimeMillis (the 30 s re-check gap)
 * follows Robolectric's clock, which idleFor advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dravonex.kymh")
public class VersionUpdateTest {
    /**
     * filesWwwUpdated looks for this text. files/www/index.html exists before any update, so only
     * this text shows that a downloaded bundle replaced it.
     */
    private static final String UPDATED = "KYMH updated bundle";
    private KymhServer server;
    private ActivityController<KYMH> controller;
    private KYMH kymh;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the server with these data values (none: no server), then KYMH. */
    private void start(String... data) throws Exception {
        // With no data no server is started, so the launch check finds nothing to reach. A server
        // that a test started itself stays in the field.
        if (data.length > 0) {
            server = AppServer.start(data);
        }
        controller = Robolectric.buildActivity(KYMH.class).setup();
        kymh = controller.get();
    }

    private void setData(String key, String value) throws Exception {
        // Writes every current value, with this key changed, back to server.properties in the data
        // directory. The tests expect the next request to see the change.
        Properties p = server.data();
        p.setProperty(key, value);
        try (Writer w = Files.newBufferedWriter(new File(server.getDataDir(), "server.properties").toPath())) {
            p.store(w, null);
        }
    }

    private static void idle() {
        // Runs only the main-looper tasks already due and does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds of 50 ms, about 10 s of real time. The sleep lets the server and
        // download threads work, and the idle delivers what they posted. The assertion fails the
        // test if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Calls the page's bridge and waits for the answer to callbackId. */
    private String exec(String service, String action, String callbackId) throws InterruptedException {
        // Waiting for the prefix with this callbackId keeps the answer to an earlier call from
        // counting. The whole string is returned so it can be compared with answer(...).
        kymh.appView.getBridge().exec(service, action, callbackId, "[]");
        String prefix = "cordova.callbackFromNative(\"" + callbackId + "\"";
        await(() -> String.valueOf(shadowOf(kymh.appView).getLastEvaluatedJavascript()).startsWith(prefix));
        return shadowOf(kymh.appView).getLastEvaluatedJavascript();
    }

    private static String answer(String callbackId, String message) {
        // Builds a success answer: true, status 1, the message inside an array, and keepCallback
        // false. answer("cb1", "1") gives cordova.callbackFromNative("cb1",true,1,[1],false); and
        // an empty message gives [].
        return "cordova.callbackFromNative(\"" + callbackId + "\",true,1,[" + message + "],false);";
    }

    private File filesIndex() {
        return new File(kymh.getFilesDir(), "www/index.html");
    }

    private boolean filesWwwUpdated() {
        try {
            return new String(Files.readAllBytes(filesIndex().toPath()), "UTF-8").contains(UPDATED);
        } catch (Exception e) {
            return false;
        }
    }

    private String filesUrl() {
        // getFilesDir has no trailing separator, so "/www/index.html" supplies it.
        // reloadedFromFiles compares this with the last loaded URL.
        return "file://" + kymh.getFilesDir() + "/www/index.html";
    }

    private boolean reloadedFromFiles() {
        return filesUrl().equals(shadowOf(kymh.appView).getLastLoadedUrl());
    }

    // ---- version check and APK update ----

    @Test
    public void newerApkShowsNoticeAndLaterGoesOnToJsUpdate() throws Exception {
        // Code 2 is newer than the app, so a notice with the name and notes shows. While it is up,
        // index.html exists but holds no update: the JS update waits for an answer, and the
        // negative button lets it go on.
        start("apk.latest.code", "2", "apk.latest.name", "2.0", "apk.latest.notes", "Faster", "js.latest.version", "2");
        AlertDialog notice = awaitDialog();
        String message = String.valueOf(shadowOf(notice).getMessage());
        assertTrue(message, message.contains("2.0") && message.contains("Faster"));
        await(() -> filesIndex().exists());
        assertFalse(filesWwwUpdated());

        click(notice, DialogInterface.BUTTON_NEGATIVE);
        await(this::filesWwwUpdated);
    }

    @Test
    public void downloadWritesTheApkAndStartsItsInstall() throws Exception {
        start("apk.latest.code", "2");
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button starts a background download, so the install intent has to be
        // awaited. Its URI and its bytes show that the server's kymh.apk was saved as quyiyuan.apk
        // under FileUtil.DOWN_FILE_PATH.
        await(() -> shadowOf(kymh).peekNextStartedActivity() != null);
        Intent install = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(FileUtil.DOWN_FILE_PATH, "quyiyuan.apk");
        assertEquals("file://" + apk, install.getDataString());
        assertArrayEquals(Files.readAllBytes(new File(server.getDataDir(), "kymh.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void belowLowestAllowedForcesUpdateOrQuits() throws Exception {
        // A lowest allowed code of 2 forces the update. Here the negative button finishes the
        // activity instead of going on.
        start("apk.latest.code", "3", "apk.lowest.code", "2");
        AlertDialog forced = awaitDialog();
        assertFalse(kymh.isFinishing());
        click(forced, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(kymh.isFinishing());
    }

    @Test
    public void serverDownShowsNothingAndTheAppKeepsGoing() throws Exception {
        start();
        // About a second of real waiting gives a failed check time to show something. Nothing
        // shows, and the web view keeps the bundled asset page.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(kymh.isFinishing());
        assertEquals("file:///android_asset/www/index.html", shadowOf(kymh.appView).getLastLoadedUrl());
    }

    @Test
    public void failedApkDownloadClosesItsDialogAndGoesOnToJsUpdate() throws Exception {
        // The server has no gone.apk, so the download fails. The progress dialog taken right after
        // the click closes, js_down_failed is toasted, and the JS update still follows.
        start("apk.latest.code", "2", "apk.file", "gone.apk", "js.latest.version", "2");
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        Dialog download = ShadowDialog.getLatestDialog();
        await(this::filesWwwUpdated);
        assertFalse(download.isShowing());
        assertEquals(kymh.getString(R.string.js_down_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(kymh.isFinishing());
    }

    @Test
    public void backOnTheApkDownloadGoesOnToJsUpdate() throws Exception {
        start("apk.latest.code", "2", "js.latest.version", "2");
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        // Back on the progress dialog also goes on to the JS update.
        ShadowDialog.getLatestDialog().onBackPressed();
        await(this::filesWwwUpdated);
    }

    // ---- JS bundle update ----

    @Test
    public void newerJsIsUnzippedAndReloadedOnceThePageShows() throws Exception {
        start("js.latest.version", "3");
        // The reload to files/www waits for the page's first SplashScreen.hide, which answers with
        // an empty success. After the reload, version 3 is stored as keyJSVersion.
        assertEquals(answer("cb1", ""), exec("SplashScreen", "hide", "cb1"));
        await(this::reloadedFromFiles);
        assertTrue(filesWwwUpdated());
        assertEquals(3, kymh.getSharedPreferences("KYMH", Context.MODE_PRIVATE).getInt("keyJSVersion", 0));

        exec("SplashScreen", "hide", "cb2");
        // The reloaded page's own hide stops the 20 s timer, so 21 s later the app still runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(kymh.isFinishing());
    }

    @Test
    public void reloadWithoutSplashHideWithin20sFailsAndFinishes() throws Exception {
        start("js.latest.version", "3");
        exec("SplashScreen", "hide", "cb1");
        await(this::reloadedFromFiles);
        // The looper clock moves only through idleFor, so the timer sees exactly 19 s and keeps
        // running. At 20 s the app toasts js_update_failed and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(kymh.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(kymh.getString(R.string.js_update_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(kymh.isFinishing());
    }

    // ---- re-checks ----

    @Test
    public void versionCheckPluginAsksTheServer() throws Exception {
        start("apk.latest.code", "2");
        AlertDialog first = awaitDialog();
        // Each newVersionFlag call asks the server anew. It answers 1 while the latest code is 2,
        // and 0 once setData lowers it to 1.
        assertEquals(answer("cb1", "1"), exec("VersionCheck", "newVersionFlag", "cb1"));
        setData("apk.latest.code", "1");
        assertEquals(answer("cb2", "0"), exec("VersionCheck", "newVersionFlag", "cb2"));
        setData("apk.latest.code", "2");

        // With code 2 restored, versionCheck answers empty and shows a second notice, told from
        // the first by identity. The unknown action check gets success false, status 9 and "action
        // not match".
        assertEquals(answer("cb3", ""), exec("VersionCheck", "versionCheck", "cb3"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("cordova.callbackFromNative(\"cb4\",false,9,[\"action not match\"],false);",
                exec("VersionCheck", "check", "cb4"));
    }

    @Test
    public void networkBackChecksAgainOnlyAfterThe30sGap() throws Exception {
        start("apk.latest.code", "2");
        // Answering the notice lets the launch check finish, and then JS 2 is offered. A broadcast
        // within 30 s of that check starts nothing, so the bundle stays old. After idleFor moves
        // the clock 30 s, the same broadcast brings the update.
        click(awaitDialog(), DialogInterface.BUTTON_NEGATIVE);
        await(() -> filesIndex().exists());
        setData("js.latest.version", "2");

        kymh.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(filesWwwUpdated());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        kymh.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(this::filesWwwUpdated);
    }

    @Test
    public void newVersionFlagForANewerApkLetsTheNextNetworkCheckRun() throws Exception {
        // Code 1 gives no notice. After newVersionFlag has reported code 2, a broadcast past the
        // 30 s gap must still reach the JS update.
        start("apk.latest.code", "1");
        await(() -> filesIndex().exists());
        setData("apk.latest.code", "2");
        assertEquals(answer("cb1", "1"), exec("VersionCheck", "newVersionFlag", "cb1"));
        setData("js.latest.version", "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        kymh.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(this::filesWwwUpdated);
    }

    @Test
    public void failedJsDownloadLetsTheNextNetworkCheckRun() throws Exception {
        server = AppServer.start();
        String gone = server.baseUrl() + "files/gone.zip";
        // This checkUpdateDetails answer offers JS 2 from a zip the server lacks, so the launch
        // download fails with js_update_failed.
        server.route(KymhServer.VERSION_PAGE, "checkUpdateDetails",
                q -> "{\"success\":true,\"data\":{\"shellState\":0,\"jsState\":1,\"jsVersion\":2,\"jsDownUrl\":\""
                        + gone + "\"}}");
        start();
        await(() -> kymh.getString(R.string.js_update_failed).equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        // The field now holds the new server, so tearDown stops it. After the 30 s gap, a
        // broadcast must try again despite the earlier failure.
        server = AppServer.start("js.latest.version", "2");
        await(() -> filesIndex().exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        kymh.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(this::filesWwwUpdated);
    }

    @Test
    public void backFromHomeKeyChecksAgain() throws Exception {
        start("apk.latest.code", "2");
        AlertDialog first = awaitDialog();
        click(first, DialogInterface.BUTTON_NEGATIVE);
        // The sequence is home key, pause and stop, 30 s, then restart and resume. Coming back
        // runs a new check, which shows as a second notice.
        kymh.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.restart().resume();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
    }

    // ---- web view links ----

    @Test
    public void weixinPayAndTelLinksLeaveTheWebViewForWeChatAndTheDialer() throws Exception {
        start();
        WebViewClient client = shadowOf(kymh.appView).getWebViewClient();
        String pay = "weixin://wap/pay?prepayid%3Dwx1%26package%3D1";
        // The client is called directly. A true return means the web view does not load the URL
        // itself; each link instead starts one activity, VIEW with the weixin URL and DIAL with
        // the tel URI, and the final null shows that nothing else started.
        assertTrue(client.shouldOverrideUrlLoading(kymh.appView, pay));
        Intent view = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pay, view.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(kymh.appView, "tel:10086"));
        Intent dial = shadowOf(kymh).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertNull(shadowOf(kymh).getNextStartedActivity());
    }
}
