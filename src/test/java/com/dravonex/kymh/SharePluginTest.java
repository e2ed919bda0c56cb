/*
 * Asks for each share through the bridge and plays the target app's answer back into the activity
 * that receives it. It then checks the callback script left on KYMH's web view. share idles the
 * main looper so the started Intent is recorded. wxshareAnswered reuses WeChat's outgoing Intent
 * as the incoming answer by adding an error code. Every call uses id cb1, so pageAnswer simply
 * reads whatever was evaluated last.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravonex.kymh.share.weibo.WbResActivity;
import com.dravonex.kymh.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The WeChat share callback and SharePlugin through the page's bridge in KYMH's web view. */
@RunWith(RobolectricTestRunner.class)
public class SharePluginTest extends KymhPageTest {
    /** The page asks for a share; returns the first activity the share starts. */
    private Intent share(String action) {
        kymh.appView.getBridge().exec("SharePlugin", action, "cb1", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(kymh).getNextStartedActivity();
    }

    private String pageAnswer() {
        return shadowOf(kymh.appView).getLastEvaluatedJavascript();
    }

    /** wxshare, then WeChat answers errCode through WXEntryActivity. */
    private String wxshareAnswered(int errCode) {
        Intent sent = share("wxshare");
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(SendMessageToWX.Req.TYPE_SEND_MESSAGE, sent.getIntExtra(WXAPIFactory.EXTRA_TYPE, 0));
        // The outgoing Intent doubles as WeChat's reply. Building WXEntryActivity on it must pass
        // the code back and finish the activity.
        sent.putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode);
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, sent).setup();
        assertTrue(wx.get().isFinishing());
        wx.pause().stop().destroy();
        return pageAnswer();
    }

    @Test
    public void wxshareResultReachesThePageThroughWXEntryActivity() {
        // -3 leaves no callback script and shows a toast instead. 0 succeeds with no data, and -2
        // and -4 are errors carrying the code as their single argument.
        assertNull(wxshareAnswered(-3));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals("cordova.callbackFromNative(\"cb1\",true,1,[],false);", wxshareAnswered(0));
        assertEquals("cordova.callbackFromNative(\"cb1\",false,9,[-2],false);", wxshareAnswered(-2));
        assertEquals("cordova.callbackFromNative(\"cb1\",false,9,[-4],false);", wxshareAnswered(-4));
    }

    @Test
    public void qqshareSendsTheAppToQZoneAndCancelReachesThePage() {
        Intent qq = share("qqshare");
        assertEquals(kymh.getString(R.string.app_name), qq.getStringExtra(QzoneShare.SHARE_TO_QQ_TITLE));
        assertEquals(kymh.getString(R.string.publish_url), qq.getStringExtra(QzoneShare.SHARE_TO_QQ_TARGET_URL));
        // The cancel answer is already on the page right after share returns, with no further
        // step.
        assertEquals("cordova.callbackFromNative(\"cb1\",false,9,[\"cancel\"],false);", pageAnswer());
    }

    @Test
    public void weiboshareSendsFromWbResActivityAndReportsWeibosAnswer() {
        ActivityController<WbResActivity> wb = Robolectric.buildActivity(WbResActivity.class, share("weiboshare")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(wb.get()).getNextStartedActivity(); // the latest start first
        // WbResActivity starts the share send and then Weibo's answer. Both are taken here, and
        // the answer is later delivered back through newIntent.
        Intent sent = shadowOf(wb.get()).getNextStartedActivity();
        assertTrue(sent.getStringExtra(WeiboShareSDK.EXTRA_TEXT).contains(kymh.getString(R.string.publish_url)));
        wb.newIntent(answer);
        // Weibo's answer reaches the page as an error with 1 as its argument.
        assertEquals("cordova.callbackFromNative(\"cb1\",false,9,[1],false);", pageAnswer());
        assertTrue(wb.get().isFinishing());
        wb.pause().stop().destroy();
    }
}
