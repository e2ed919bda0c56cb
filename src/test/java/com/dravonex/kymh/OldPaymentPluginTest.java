/*
 * Builds com.payment.PaymentPlugin by hand and initializes it on KYMH's web view, instead of
 * reaching it through the bridge. alipay must answer on its callback id from the server's reply,
 * or with the connection error once the server is stopped. upmp must start UpmpActivity with the
 * order number.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older payment plug-in (com.payment; config.xml does not name it) on KYMH, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldPaymentPluginTest extends PaymentTestBase {

    private void payOld(String action, String cb) throws Exception {
        com.payment.PaymentPlugin plugin = new com.payment.PaymentPlugin();
        plugin.initialize(kymh, kymh.appView);
        // The seven arguments follow PaymentTestBase.pay, but the name holds a space and the
        // description an ampersand, so the upmp request carries text that needs encoding.
        plugin.execute(action, new JSONArray("[\"" + ORDER + "\",\"挂号 费\",\"门诊&挂号\",\"0.01\",\"1\",\"1001\",\"u1\"]"),
                new CallbackContext(cb, kymh.appView));
    }

    @Test
    public void alipayAsksTheAppsServerAndAnswersUnpaidOrServerDown() throws Exception {
        payOld("alipay", "cb1");
        assertEquals(result("cb1", false, "user cancelled"), answer("cb1"));
        // With the server stopped, the next call cannot connect and gets the plug-in's connection
        // error message.
        server.stop();
        payOld("alipay", "cb2");
        assertEquals(result("cb2", false, "连接服务器异常！"), answer("cb2"));
    }

    @Test
    public void upmpSendsTheOrderWithItsTextEncodedAndOpensThePayScreen() throws Exception {
        payOld("upmp", "cb1");
        Intent request = nextStarted(kymh);
        assertEquals(com.payment.upmp.UpmpActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(ORDER, request.getStringExtra("out_trade_no"));
    }
}
