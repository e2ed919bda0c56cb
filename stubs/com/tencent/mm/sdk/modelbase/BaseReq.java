// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by Maven Central): BaseReq.
// A request to WeChat; each kind says its type.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
