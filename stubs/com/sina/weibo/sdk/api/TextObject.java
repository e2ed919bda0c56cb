// Stand-in for the Sina Weibo SDK (not served by Maven Central): TextObject, a message's text.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
