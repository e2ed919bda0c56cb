// Stand-in for the Sina Weibo SDK (not served by Maven Central): WeiboMultiMessage, what a
// share posts (its text).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
