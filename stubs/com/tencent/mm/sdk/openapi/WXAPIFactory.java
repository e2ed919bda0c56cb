// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by Maven Central): WXAPIFactory.
// The IWXAPI it makes plays an installed WeChat at a pay-capable API level (0x22000001; a test may
// set supportApi to 0 for a device without WeChat).
// sendReq answers as WeChat does: on the main thread it starts this app's
// <package>.wxapi.WXPayEntryActivity (PayReq) or <package>.wxapi.WXEntryActivity (other
// requests), FLAG_ACTIVITY_NEW_TASK, with the answer in extras; the answer is always
// "user cancelled" (ErrCode.ERR_USER_CANCEL). handleIntent reads those extras back into a
// BaseResp and calls handler.onResp; an intent without them is not WeChat's and gives false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static final String EXTRA_ERRCODE = "_wxapi_resp_errcode";
    public static final String EXTRA_ERRSTR = "_wxapi_resp_errstr";
    public static final String EXTRA_TYPE = "_wxapi_resp_type";
    public static final String EXTRA_TRANSACTION = "_wxapi_resp_transaction";
    public static int supportApi = 0x22000001;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private static final String TAG = "WXAPI";
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return supportApi;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || context == null) {
                return false;
            }
            String pkg = context.getPackageName();
            final Intent answer = new Intent();
            answer.setClassName(pkg, pkg + (req instanceof PayReq
                    ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.startActivity(answer);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "could not deliver the WeChat answer: " + e);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0));
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
