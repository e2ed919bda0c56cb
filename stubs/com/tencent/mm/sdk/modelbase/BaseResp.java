// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by Maven Central): BaseResp.
// WeChat's answer to a request: errCode (an ErrCode value), errStr, and the request's type.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
