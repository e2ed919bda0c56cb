// Stand-in for the UMS payment SDK's screen com.hxcr.umspay.activity.Initialize (not served by Maven
// Central): started with extras "xml" (the order the server prepared) and "istest", it leaves its result
// in Utils as <umspay><respCode/><respDesc/><orderId/></umspay> and finishes. Unpaid: the user cancels
// (respCode 2222). Only a test may set paid, and then respCode is 0000.
package com.hxcr.umspay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.hxcr.umspay.util.Utils;

import java.io.StringReader;

import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class Initialize extends Activity {
    /** Set only by tests: the next payments succeed. */
    public static volatile boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = "";
        String code;
        String desc;
        try {
            Node node = new SAXReader().read(new StringReader(getIntent().getStringExtra("xml")))
                    .selectSingleNode("//orderId");
            orderId = node == null ? "" : node.getText();
            code = paid ? "0000" : "2222";
            desc = paid ? "success" : "user cancelled";
        } catch (Exception e) {
            code = "1001";
            desc = "bad order";
        }
        Utils.setPayResult("<?xml version=\"1.0\" encoding=\"UTF-8\"?><umspay><respCode>" + code
                + "</respCode><respDesc>" + desc + "</respDesc><orderId>" + orderId + "</orderId></umspay>");
        finish();
    }
}
