// Stand-in for the WeChat SDK com.tencent.mm.sdk (not served by Maven Central): SendMessageToWX,
// the request that hands a message to WeChat to share in a chat or on the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** The type of a send-message request (and of its answer). */
        public static final int TYPE_SEND_MESSAGE = 2;

        /** Share into a chat. */
        public static final int WXSceneSession = 0;
        /** Share on the timeline (朋友圈). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE_SEND_MESSAGE;
        }
    }
}
