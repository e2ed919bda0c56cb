// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by Maven Central): IWXAPI.
// The members the app calls; WXAPIFactory makes the one implementation.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
