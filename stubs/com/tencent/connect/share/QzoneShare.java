// Stand-in for the Tencent open SDK (QQ connect; not served by Maven Central): QzoneShare, the
// keys of a QZone share's Bundle that Tencent.shareToQzone takes.
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    /** A share with a title, a summary and a link (the only kind the app sends). */
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
}
