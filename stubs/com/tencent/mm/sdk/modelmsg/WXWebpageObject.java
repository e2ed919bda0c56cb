// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by Maven Central): WXWebpageObject,
// a message's media object that links to a web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
