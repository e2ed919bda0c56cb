// Stand-in for the old Alipay SDK's com.alipay.android.app.sdk.AliPay (not served by Maven Central):
// pay(orderInfo) answers with the same result string as the newer PayTask stand-in (unpaid: cancelled).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

public class AliPay {
    private final Activity activity;

    public AliPay(Activity activity, Handler handler) {
        this.activity = activity;
    }

    public String pay(String orderInfo) {
        return new PayTask(activity).pay(orderInfo);
    }
}
