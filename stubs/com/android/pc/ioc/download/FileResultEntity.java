// Stand-in for the com.android.pc.ioc library (not served by Maven Central): FileResultEntity.
// What FileLoaderManager posts on the EventBus: status 0 in progress (progress 0-100),
// 2 failed, 3 done.
package com.android.pc.ioc.download;

public class FileResultEntity {
    private final int status;
    private final int progress;

    public FileResultEntity(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
