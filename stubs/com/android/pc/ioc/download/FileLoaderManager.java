// Stand-in for the com.android.pc.ioc library (not served by Maven Central): FileLoaderManager.
// download() fetches the URL on one background thread into fileName and posts FileResultEntity
// on the pc EventBus: status 0 with the percentage as it changes (when the length is known),
// then 3 when the file is complete or 2 on failure. threadNum is accepted but not used.
package com.android.pc.ioc.download;

import android.util.Log;

import com.android.pc.ioc.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoaderManager {
    private static final String TAG = "FileLoaderManager";
    private static final int TIMEOUT_MS = 15000;

    public static void download(final String url, final String fileName, int threadNum) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = fetch(url, new File(fileName));
                EventBus.getDefault().post(new FileResultEntity(ok ? 3 : 2, ok ? 100 : 0));
            }
        }, "FileLoaderManager");
        worker.setDaemon(true);
        worker.start();
    }

    private static boolean fetch(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "download " + url + " answered HTTP " + code);
                return false;
            }
            long length = conn.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (length > 0) {
                        int percent = (int) Math.min(100, done * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            EventBus.getDefault().post(new FileResultEntity(0, percent));
                        }
                    }
                }
            }
            if (length > 0 && done != length) {
                Log.w(TAG, "download " + url + " ended at " + done + " of " + length + " bytes");
                file.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
