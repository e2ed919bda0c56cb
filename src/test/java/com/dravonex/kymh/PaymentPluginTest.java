/*
 * Covers the payment plug-in's argument check and its Alipay path, with calls sent through pay
 * from PaymentTestBase. The Alipay tests read PayTask.lastOrderInfo to inspect the order string
 * the plug-in built. They set PayTask.paid to make a payment count as done.
 */
package com.dravonex.kymh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.app.PayTask;
import com.dravonex.kymh.utils.NetworkTool;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.KymhServer;

/** The page's PaymentPlugin call, its argument check and Alipay (server params, RSA-signed order). */
@RunWith(RobolectricTestRunner.class)
public class PaymentPluginTest extends PaymentTestBase {

    @Test
    public void wrongArgumentCountAnswersError() {
        // Two arguments instead of the seven that pay sends, so the plug-in answers the argument
        // error at once and the last evaluated script can be read without waiting.
        kymh.appView.getBridge().exec("PaymentPlugin", "alipay", "cb1", "[\"" + ORDER + "\",\"0.01\"]");
        assertEquals(result("cb1", false, "参数错误"), shadowOf(kymh.appView).getLastEvaluatedJavascript());
    }

    @Test
    public void alipaySignsTheServersOrderWithItsKeyAndUnpaidAnswersError() throws Exception {
        pay("alipay", "cb1", ORDER, "0.01");
        // The unpaid answer carries no message, so result builds an empty argument list.
        assertEquals(result("cb1", false, null), answer("cb1"));

        String order = PayTask.lastOrderInfo;
        assertTrue(order, order.contains("out_trade_no=\"" + ORDER + "\"") && order.contains("total_fee=\"0.01\""));
        // The signature follows the seven-character marker &sign=" and ends at the next quote, so
        // at + 7 is its first character. The value is URL-decoded before it is Base64-decoded.
        int at = order.indexOf("&sign=\"");
        String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
        // Asks the server for this order's payment params and takes PUBLIC_KEY. The check then
        // proves the order was signed with the private key that matches it.
        String publicKey = new JSONObject(NetworkTool.getContent(server.baseUrl() + KymhServer.PAYMENT_PAGE
                + "?op=alipayPayment&out_trade_no=" + ORDER)).getJSONObject("params_info").getString("PUBLIC_KEY");
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        // The signed text is everything before &sign, verified as SHA1withRSA over its UTF-8
        // bytes.
        verify.update(order.substring(0, at).getBytes(StandardCharsets.UTF_8));
        assertTrue("signed with the server's key", verify.verify(Base64.getDecoder().decode(sign)));
    }

    @Test
    public void alipayChecksAmountAndOrderAndAnswersOkWhenPaid() throws Exception {
        pay("alipay", "cb1", ORDER, "0.02");
        assertEquals(result("cb1", false, "金额与实际不符！"), answer("cb1"));
        // A different order number leads to the connection error message.
        pay("alipay", "cb2", "19990101000000", "0.01");
        assertEquals(result("cb2", false, "连接服务器异常！"), answer("cb2"));
        PayTask.paid = true;
        pay("alipay", "cb3", ORDER, "0.01");
        assertEquals(result("cb3", true, "交易处理成功！"), answer("cb3"));
    }
}
