// Stand-in for the Tencent open SDK (QQ connect; not served by Maven Central): UiError, a failed
// QQ request's message.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
