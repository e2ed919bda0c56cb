// Stand-in for the Sina Weibo SDK (not served by Maven Central): WeiboShareSDK, which makes the
// IWeiboShareAPI. Its sendRequest plays an installed Weibo client: it starts the client's share
// screen (package com.sina.weibo, action ACTION_SHARE, the message text and transaction as
// extras), where the user backs out; on the main thread Weibo then answers by starting the
// sending activity again (FLAG_ACTIVITY_SINGLE_TOP, so it gets onNewIntent) with the answer in
// extras, always ErrorCode.ERR_CANCEL. handleWeiboResponse reads those extras into a
// BaseResponse for the given Response; an intent without them is not Weibo's and gives false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final String EXTRA_APP_KEY = "_weibo_app_key";
    public static final String EXTRA_TEXT = "_weibo_message_text";
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(appKey);
    }

    private static final class Api implements IWeiboShareAPI {
        private final String appKey;

        Api(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, BaseRequest request) {
            Intent share = new Intent(ACTION_SHARE);
            share.setPackage(WEIBO_PACKAGE);
            share.putExtra(EXTRA_APP_KEY, appKey);
            share.putExtra(EXTRA_TRANSACTION, request.transaction);
            if (request instanceof SendMultiMessageToWeiboRequest) {
                SendMultiMessageToWeiboRequest send = (SendMultiMessageToWeiboRequest) request;
                if (send.multiMessage != null && send.multiMessage.textObject != null) {
                    share.putExtra(EXTRA_TEXT, send.multiMessage.textObject.text);
                }
            }
            try {
                activity.startActivity(share);
            } catch (ActivityNotFoundException e) {
                Log.w("WeiboShareSDK", "Weibo share screen not found: " + e);
            }
            final Intent answer = new Intent(activity, activity.getClass());
            answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_CANCEL);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(answer);
                }
            });
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse resp = new BaseResponse();
            resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK);
            response.onResponse(resp);
            return true;
        }
    }
}
