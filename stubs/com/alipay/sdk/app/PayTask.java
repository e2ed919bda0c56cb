// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by Maven Central): pay(orderInfo)
// answers as the SDK does, with a result string resultStatus={..};memo={..};result={..}. Unpaid: the
// user cancels (6001) and result is empty. Only a test may set paid, and then the answer is 9000 with
// the order echoed back and success="true". The last order asked for is kept for tests to read.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Set only by tests: the next payments succeed. */
    public static volatile boolean paid = false;
    /** The order string of the last pay call. */
    public static volatile String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks while "Alipay" handles the order; never call on the main thread. */
    public String pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        if (activity == null || orderInfo == null || !orderInfo.contains("&sign=")) {
            return "resultStatus={4000};memo={order not signed};result={}";
        }
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={user cancelled};result={}";
    }
}
