// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by Maven Central): WXMediaMessage,
// the message a share request carries: title, description and its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message shows (a web page, ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
