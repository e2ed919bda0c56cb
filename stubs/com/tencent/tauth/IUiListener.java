// Stand-in for the Tencent open SDK (QQ connect; not served by Maven Central): IUiListener,
// which hears how a QQ request ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
