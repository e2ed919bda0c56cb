/*
 * Follows each payment provider that hands off to its own activity. The path runs from the page's
 * call through pay, to the Intent KYMH starts, to that activity run under Robolectric.
 * returnToKymh then passes the activity's result code and data back to KYMH, and the page's
 * callback is compared with result. Provider behaviour is steered by installed packages and by
 * static fields such as Initialize.paid and WXAPIFactory.supportApi, which PaymentTestBase resets
 * after each test. Cases within one test share the same KYMH and server, so each case uses its own
 * callback id to tell its answer apart.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.allinpay.appayassistex.APPayAssistEx;
import com.dravonex.kymh.payment.allinpay.AllinActivity;
import com.dravonex.kymh.payment.bocom.B2CActivity;
import com.dravonex.kymh.payment.quyipay.QYPayActivity;
import com.dravonex.kymh.payment.umspay.UmsActivity;
import com.dravonex.kymh.payment.upmp.UpmpActivity;
import com.dravonex.kymh.wxapi.WXPayEntryActivity;
import com.hxcr.umspay.activity.Initialize;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The providers that pay through an activity, each from the page's call to the page's answer. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivitiesTest extends PaymentTestBase {

    private static String latestDialog() {
        // Returns the text of the most recent AlertDialog, which is where the download prompts
        // appear.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void uppayAndQypayHandTheServersTradeNoToTheirActivityAndMissingPluginPromptsDownload() throws Exception {
        // Both providers must take the same path. The server's trade number goes in out_trade_no,
        // and with no UnionPay plug-in installed the activity finishes at once while the page gets
        // the download message.
        Object[][] cases = {{"uppay", UpmpActivity.class}, {"qypay", QYPayActivity.class}};
        for (Object[] c : cases) {
            String cb = "cb-" + c[0];
            pay((String) c[0], cb, ORDER, "0.01");
            Intent request = nextStarted(kymh);
            assertEquals(((Class<?>) c[1]).getName(), request.getComponent().getClassName());
            assertEquals(ORDER, request.getStringExtra("out_trade_no"));
            // The class comes from the Object table, so the cast is unchecked.
            @SuppressWarnings("unchecked")
            Activity payActivity = start((Class<Activity>) c[1], request).get();
            assertTrue(payActivity.isFinishing());
            // Robolectric does not deliver a finished activity's result on its own, so it is
            // handed back to KYMH together with the original request Intent.
            returnToKymh(payActivity, request);
            assertEquals(result(cb, false, "下载银联插件"), answer(cb));
            assertEquals("您需要下载或安装最新的银联手机支付插件", latestDialog());
        }
    }

    @Test
    public void uppayPluginsAnswerReachesThePage() throws Exception {
        // Registering a package named UPPayAssistEx.PLUGIN_PACKAGE makes the plug-in look
        // installed, so UpmpActivity starts it instead of prompting a download.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = UPPayAssistEx.PLUGIN_PACKAGE;
        shadowOf(kymh.getPackageManager()).installPackage(plugin);
        // the plug-in's answer: cancel, one without pay_result, none (Back)
        Intent[] answers = {new Intent().putExtra("pay_result", "cancel"), new Intent().putExtra("code", "1"), null};
        // messages[i] is the page's error for answers[i]. A cancel result and a null result both
        // give the cancel message, and an answer without pay_result gives the failure message.
        String[] messages = {"用户取消了支付", "支付失败！", "用户取消了支付"};
        for (int i = 0; i < answers.length; i++) {
            pay("uppay", "cb" + i, ORDER, "0.01");
            Intent request = nextStarted(kymh);
            UpmpActivity upmp = start(UpmpActivity.class, request).get();
            Intent pluginPay = shadowOf(upmp).getNextStartedActivity();
            assertEquals(ORDER, pluginPay.getStringExtra("tn"));
            // Delivers the plug-in's result to UpmpActivity as if it had come back, after which
            // UpmpActivity must be finishing with a result for KYMH.
            shadowOf(upmp).receiveResult(pluginPay, Activity.RESULT_OK, answers[i]);
            assertTrue(upmp.isFinishing());
            returnToKymh(upmp, request);
            assertEquals(result("cb" + i, false, messages[i]), answer("cb" + i));
        }
    }

    @Test
    public void umspayRunsInitializeWithTheServersOrderThenCancelOrUnpaidTradeAnswerError() throws Exception {
        String[][] cases = {{"false", "用户取消了支付"}, {"true", "支付失败！"}};
        for (String[] c : cases) {
            // Initialize.paid steers how the Initialize activity ends. false gives the cancel
            // message; true reaches the trade check and, since the trade is unpaid, gives the
            // failure message.
            Initialize.paid = Boolean.parseBoolean(c[0]);
            pay("umspay", "cb-" + c[0], ORDER, "0.01");
            Intent request = nextStarted(kymh);
            ActivityController<UmsActivity> ums = start(UmsActivity.class, request);
            Intent init = nextStarted(ums.get());
            assertEquals(Initialize.class.getName(), init.getComponent().getClassName());
            assertTrue(init.getStringExtra("xml").contains("<orderId>" + ORDER + "</orderId>"));
            // UmsActivity is stopped while Initialize runs and restarted afterwards, the order
            // Android uses when one activity covers another. After it resumes it must be
            // finishing.
            ums.pause().stop();
            start(Initialize.class, init);
            ums.restart().resume();
            assertTrue(ums.get().isFinishing());
            returnToKymh(ums.get(), request);
            assertEquals(result("cb-" + c[0], false, c[1]), answer("cb-" + c[0]));
        }
    }

    @Test
    public void bocomOpensTheBankPageForTheServersOrderAndOnReturnUnpaidOrNoAnswerAnswersError() throws Exception {
        String[] messages = {"支付失败", "支付异常，请确认是否正确支付！"}; // the trade query answered, then the server is down
        for (int i = 0; i < messages.length; i++) {
            pay("bocom", "cb" + i, ORDER, "0.01");
            Intent request = nextStarted(kymh);
            ActivityController<B2CActivity> b2c = start(B2CActivity.class, request);
            // The bank page opens through ACTION_VIEW, so B2CActivity must stay open until it
            // comes back to the foreground.
            Intent bank = nextStarted(b2c.get());
            assertEquals(Intent.ACTION_VIEW, bank.getAction());
            assertTrue(bank.getDataString(), bank.getDataString().contains("orderNo=" + ORDER + "&"));
            assertFalse("waits while the bank page is open", b2c.get().isFinishing());
            if (i == 1) {
                server.stop();
            }
            // The return from the bank is played as a full pause, stop, restart and resume, after
            // which B2CActivity must finish. With i at 1 the server is down, so the page gets the
            // second message.
            b2c.pause().stop().restart().resume();
            assertTrue(b2c.get().isFinishing());
            returnToKymh(b2c.get(), request);
            assertEquals(result("cb" + i, false, messages[i]), answer("cb" + i));
        }
    }

    @Test
    public void wxpayAnswerThroughWXPayEntryActivityOrMissingWeChatReachesThePage() throws Exception {
        for (int errCode : new int[] {-2, 0}) {
            String cb = "cb" + errCode;
            pay("wxpay", cb, ORDER, "0.01");
            Intent first = nextStarted(kymh);
            Intent second = nextStarted(kymh); // the pay screen for a result and WeChat's answer, in either order
            // Whichever Intent carries EXTRA_ERRCODE is WeChat's answer, and the other one opens
            // WXPayEntryActivity.
            Intent request = first.hasExtra(WXAPIFactory.EXTRA_ERRCODE) ? second : first;
            Intent weChatAnswer = request == first ? second : first;
            assertEquals(WXPayEntryActivity.class.getName(), request.getComponent().getClassName());
            assertEquals(-2, weChatAnswer.getIntExtra(WXAPIFactory.EXTRA_ERRCODE, 0));
            // The answer arrives with -2. Overwriting it with 0 makes the payment succeed, while
            // -2 stays a failure.
            weChatAnswer.putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode); // 0: a test pays
            ActivityController<WXPayEntryActivity> wx = start(WXPayEntryActivity.class, request);
            // newIntent delivers WeChat's answer to the running WXPayEntryActivity, which must
            // then finish with the result for KYMH.
            wx.newIntent(weChatAnswer);
            assertTrue(wx.get().isFinishing());
            returnToKymh(wx.get(), request);
            assertEquals(errCode == 0 ? result(cb, true, "支付成功") : result(cb, false, "支付失败"), answer(cb));
        }
        // With supportApi at 0, the call answers the page directly and no pay screen is started.
        // PaymentTestBase restores the value after the test.
        WXAPIFactory.supportApi = 0; // no WeChat
        pay("wxpay", "cb-none", ORDER, "0.01");
        assertEquals(result("cb-none", false, "您需要下载或安装最新的微信"), answer("cb-none"));
    }

    @Test
    public void allinpayWithoutTheAllinpayAppPromptsDownload() throws Exception {
        pay("allinpay", "cb1", ORDER, "0.01");
        Intent request = nextStarted(kymh);
        // AllinActivity receives the payment data as a string extra that contains the order
        // number.
        assertTrue(request.getStringExtra("pay_data").contains(ORDER));
        AllinActivity allin = start(AllinActivity.class, request).get();
        assertTrue(allin.isFinishing());
        returnToKymh(allin, request);
        assertEquals(result("cb1", false, "下载通联移动支付插件"), answer("cb1"));
        assertEquals("您需要下载或安装最新的通联移动支付插件", latestDialog());
    }

    @Test
    public void allinpayLeftWithoutAnAnswerAnswersCancel() throws Exception {
        // Installing a package named APPayAssistEx.PACKAGE makes the app present, so AllinActivity
        // starts it. A cancelled result with no data must then map to the cancel message.
        PackageInfo allinApp = new PackageInfo();
        allinApp.packageName = APPayAssistEx.PACKAGE;
        shadowOf(kymh.getPackageManager()).installPackage(allinApp);
        pay("allinpay", "cb1", ORDER, "0.01");
        Intent request = nextStarted(kymh);
        AllinActivity allin = start(AllinActivity.class, request).get();
        Intent allinPay = shadowOf(allin).getNextStartedActivity();
        shadowOf(allin).receiveResult(allinPay, Activity.RESULT_CANCELED, null);
        assertTrue(allin.isFinishing());
        returnToKymh(allin, request);
        assertEquals(result("cb1", false, "用户取消了支付"), answer("cb1"));
    }
}
