// Stand-in for the Sina Weibo SDK (not served by Maven Central): IWeiboShareAPI, the share API
// WeiboShareSDK makes.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
