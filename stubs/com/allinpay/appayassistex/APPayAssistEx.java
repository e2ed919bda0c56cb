// Stand-in for Allinpay's APPayAssistEx (com.allinpay.appayassistex, not served by Maven Central).
// startPay hands the order to the Allinpay payment app (package com.allinpay.appayassistex), started for
// a result with REQUESTCODE; that app answers with extra "result", a JSON text. The app checks first that
// the Allinpay app is installed; without it (as here, unless a test installs it) startPay is not reached.
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;

public class APPayAssistEx {
    public static final int REQUESTCODE = 1356;
    public static final String PACKAGE = "com.allinpay.appayassistex";

    public static void startPay(Activity activity, String payData, String serverMode) {
        Intent intent = new Intent().setClassName(PACKAGE, PACKAGE + ".PayActivity");
        intent.putExtra("payData", payData);
        intent.putExtra("mode", serverMode);
        activity.startActivityForResult(intent, REQUESTCODE);
    }
}
