// Stand-in for the Sina Weibo SDK (not served by Maven Central): IWeiboHandler, whose Response
// hears Weibo's answer (IWeiboShareAPI.handleWeiboResponse).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
