// Stand-in for UnionPay's UPPayAssistEx (com.unionpay, not served by Maven Central). startPay hands the
// transaction number to the UnionPay payment plug-in, a separate app: when that app is not installed
// (here: its package is unknown to the PackageManager, as on a device without it) it answers
// PLUGIN_NOT_INSTALLED and starts nothing. Installed (only a test installs it), it starts the plug-in for
// a result; the plug-in answers the activity with extra pay_result success / fail / cancel.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    /** The UnionPay payment plug-in app and the request code its answer comes back with. */
    public static final String PLUGIN_PACKAGE = "com.unionpay.uppay";
    public static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        try {
            activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return PLUGIN_NOT_INSTALLED;
        }
        Intent intent = new Intent().setClassName(PLUGIN_PACKAGE, PLUGIN_PACKAGE + ".PayActivity");
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
