// Stand-in for the Sina Weibo SDK (not served by Maven Central): BaseResponse, Weibo's answer:
// errCode, a WBConstants.ErrorCode value.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
