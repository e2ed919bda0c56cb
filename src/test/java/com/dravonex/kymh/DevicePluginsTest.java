/*
 * Robolectric tests that call the plugins through the WebView's Cordova bridge and check the
 * JavaScript callback each one evaluates. exec runs a bridge call, idles the main looper and
 * returns the last evaluated script. answer builds the expected success callback for a string
 * message. kymh and its appView come from the KymhPageTest base class.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dravonex.kymh.activity.MipcaActivityCapture;
import com.dravonex.kymh.plugin.baidumap.StartNavigation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The scan, location and navigation, SMS and channel plug-ins through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest extends KymhPageTest {
    /**
     * A new temp folder per test, removed afterwards, holds the zip the channel test builds.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String exec(String service, String action, String callbackId, String args) {
        kymh.appView.getBridge().exec(service, action, callbackId, args);
        // Idling runs work the plugin posted, so the returned script includes answers sent after
        // exec itself returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(kymh.appView).getLastEvaluatedJavascript();
    }

    private static String answer(String callbackId, String message, boolean keep) {
        // Cordova's callbackFromNative(id, success, status, [args], keep) with status 1, OK;
        // answer("cb1", "\"x\"", false) gives
        // cordova.callbackFromNative("cb1",true,1,["x"],false);.
        return "cordova.callbackFromNative(\"" + callbackId + "\",true,1,[" + message + "]," + keep + ");";
    }

    @Test
    public void scanningSendsTheDecodedTextAndOpensOneCaptureScreen() throws Exception {
        exec("ScanningPlugin", "scanning", "cb1", "[]");
        // getNextStartedActivity removes the intent it returns, so the null after the second call
        // shows that call started nothing new.
        Intent started = shadowOf(kymh).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), started.getComponent().getClassName());
        exec("ScanningPlugin", "scanning", "cb1", "[]");
        // A second scanning call while one is pending opens no second capture screen.
        assertNull(shadowOf(kymh).getNextStartedActivity());

        ActivityController<MipcaActivityCapture> capture =
                Robolectric.buildActivity(MipcaActivityCapture.class, started).setup();
        // The camera opened in onResume is read by reflection to get the preview size the frame
        // must match.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at exactly the preview size, so its pixels map one-to-one onto the
        // luminance plane.
        BitMatrix qr = new QRCodeWriter().encode("KYMH-42", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width·height luminance bytes plus half as many chroma bytes, so 640×480 gives
        // 460800; the chroma stays zero because only luminance is decoded.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and light ones 255, stored as byte −1, giving
                // the decoder black on white.
                nv21[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // The frame runs onPreviewFrame at once, and the decoded text reaches the page as cb1's
        // final answer.
        shadowOf(camera).invokePreviewCallback(nv21);
        assertEquals(answer("cb1", "\"KYMH-42\"", false), shadowOf(kymh.appView).getLastEvaluatedJavascript());
        assertTrue(capture.get().isFinishing());
        // Finishing the lifecycle runs onPause, which releases the camera.
        capture.pause().stop().destroy();
    }

    private static JSONObject fix(String js) throws Exception {
        // Accepts only a successful cb1 answer whose single argument is an object and whose
        // callback is kept; assertTrue prints the script when it is not.
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"cb1\",true,1,[{") && js.endsWith("}],true);"));
        return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
    }

    @Test
    public void getCurrentPositionSendsOneFixAndStopsTheClient() throws Exception {
        // Called directly rather than through exec, so the immediate answer is seen before the
        // looper runs.
        kymh.appView.getBridge().exec("BaiduLocation", "getCurrentPosition", "cb1", "[]");
        // Status 0 with the callback kept: the request is acknowledged with no result yet, and the
        // fix comes later.
        assertEquals("cordova.callbackFromNative(\"cb1\",true,0,[],true);",
                shadowOf(kymh.appView).getLastEvaluatedJavascript());
        // Idling delivers the first fix, which carries locType 62 while no location is known.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject none = fix(shadowOf(kymh.appView).getLastEvaluatedJavascript());
        assertEquals(62, none.getInt("locType"));
        assertTrue(none.getString("describe").startsWith("无法获取有效定位依据"));

        // A second start is heard only because the client was stopped after the first fix.
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(30.5);
        gps.setLongitude(114.25);
        LocationManager manager = (LocationManager) kymh.getSystemService(Context.LOCATION_SERVICE);
        // A known GPS location makes the second answer carry locType 61 and these exact
        // coordinates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        JSONObject got = fix(exec("BaiduLocation", "getCurrentPosition", "cb1", "[]"));
        assertEquals(61, got.getInt("locType"));
        assertEquals(30.5, got.getDouble("latitude"), 0);
        assertEquals(114.25, got.getDouble("longitude"), 0);
    }

    @Test
    public void startNavigationFallsBackToTheJsMapAndNeedsFourArguments() {
        // With no Baidu Map package installed the answer is "JSMap".
        assertEquals(answer("cb1", "\"JSMap\"", false),
                exec("BaiduLocation", "startNavigation", "cb1", "[\"30.1\",\"120.1\",\"30.2\",\"120.2\"]"));
        // Status 8 is Cordova's JSON-exception status, and keep is false, so the three-argument
        // call ends in an error.
        assertEquals("cordova.callbackFromNative(\"cb1\",false,8,[],false);",
                exec("BaiduLocation", "startNavigation", "cb1", "[\"30.1\",\"120.1\",\"30.2\"]"));
    }

    @Test
    public void startNavigationOpensTheInstalledBaiduMap() {
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // Once a package with that name is installed, the answer becomes "BaiDuMap" and an
        // activity aimed at that package is started.
        shadowOf(kymh.getPackageManager()).installPackage(baiduMap);
        assertEquals(answer("cb1", "\"BaiDuMap\"", false),
                exec("BaiduLocation", "startNavigation", "cb1", "[\"30.1\",\"120.1\",\"30.2\",\"120.2\"]"));
        assertEquals("com.baidu.BaiduMap", shadowOf(kymh).getNextStartedActivity().getPackage());
    }

    @Test
    public void bdDecryptGivesTheGaodePoint() {
        // bd (30.006, 120.0065): x = 120, y = 30; sin(30·X_PI) = sin(500π) = 0 and
        // cos(120·X_PI) = cos(2000π) = 1, so z = √(120² + 30²) and θ = atan2(30, 120) − 3e-6:
        // lon = 120·cos 3e-6 + 30·sin 3e-6 ≈ 120.00009, lat = 30·cos 3e-6 − 120·sin 3e-6 ≈ 29.99964.
        Map<String, String> gd = StartNavigation.bd_decrypt(30.006, 120.0065);
        assertEquals(120.00009, Double.parseDouble(gd.get("gd_lon")), 1e-9);
        assertEquals(29.99964, Double.parseDouble(gd.get("gd_lat")), 1e-9);
    }

    /** An SMS-DELIVER PDU from 10086 with a UCS-2 body, broadcast as the system does. */
    private void receiveSms(String text) {
        // UTF-16BE uses two bytes per character here, so "code 1234" is 18 bytes; that length is
        // the header's last byte.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length}, 0, 17);
        pdu.write(body, 0, body.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The extras match what getMessagesFromIntent reads: an array of PDUs and the "3gpp"
        // format.
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        kymh.sendBroadcast(sms);
        // Idling lets the receiver and any answer it posts run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getMessageSendsTheNextSmsOnce() {
        exec("MessagePlugin", "getMessage", "cb1", "[]");
        receiveSms("code 1234");
        String first = answer("cb1", "\"code 1234\"", false);
        // The next SMS answers the pending cb1 with its text, and the callback is not kept.
        assertEquals(first, shadowOf(kymh.appView).getLastEvaluatedJavascript());
        receiveSms("code 5678");
        // The script is unchanged, so an SMS arriving with no pending call reaches no callback.
        assertEquals(first, shadowOf(kymh.appView).getLastEvaluatedJavascript());
        exec("MessagePlugin", "getMessage", "cb2", "[]");
        receiveSms("code 9012");
        // Only a new getMessage call, cb2, receives the following SMS.
        assertEquals(answer("cb2", "\"code 9012\"", false), shadowOf(kymh.appView).getLastEvaluatedJavascript());
    }

    @Test
    public void getUMengChannelPrefersThePackagesChannelToTheManifests() throws Exception {
        // While the installed package has no channel_ entry, the answer is "official".
        assertEquals(answer("cb1", "\"official\"", false), exec("UMengChannelPlugin", "getUMengChannel", "cb1", "[]"));
        File apk = tmp.newFile("kymh.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry has no content; the expected answer xyz is the part of its name after
            // META-INF/channel_.
            zip.putNextEntry(new ZipEntry("META-INF/channel_xyz"));
        }
        // Pointing sourceDir at the built zip makes the app read this file as its installed
        // package.
        kymh.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(answer("cb1", "\"xyz\"", false), exec("UMengChannelPlugin", "getUMengChannel", "cb1", "[]"));
    }
}
