// Stand-in for the Tencent open SDK (QQ connect; not served by Maven Central): Tencent, the
// entry point. shareToQzone plays an installed QQ: it starts QQ's share screen (package
// com.tencent.mobileqq, the share's fields as extras, action ACTION_SHARE_TO_QZONE), and the
// user backs out there, so the listener hears onCancel on the main thread. Nothing is shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.action.SHARE_TO_QZONE";
    public static final String EXTRA_APP_ID = "_tencent_app_id";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        Intent share = new Intent(ACTION_SHARE_TO_QZONE);
        share.setPackage(QQ_PACKAGE);
        share.putExtras(params);
        share.putExtra(EXTRA_APP_ID, appId);
        try {
            activity.startActivity(share);
        } catch (ActivityNotFoundException e) {
            Log.w("Tencent", "QQ share screen not found: " + e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
