// Stand-in for the com.android.pc.ioc library (not served by Maven Central): ResponseEntity.
// The outcome of a FastHttpHander request: status 0 ok (content is the body), 1 failed.
package com.android.pc.ioc.internet;

public class ResponseEntity {
    private final int status;
    private final String content;

    public ResponseEntity(int status, String content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContentAsString() {
        return content;
    }
}
