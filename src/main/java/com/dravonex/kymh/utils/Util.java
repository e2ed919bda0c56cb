/*
 * Finds the distribution channel by opening the installed APK as a zip and scanning for an entry
 * whose name starts with META-INF/channel_. It returns the rest of that name. No such entry, or an
 * I/O error, gives an empty string.
 */
package com.dravonex.kymh.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 通用工具类
 */
public class Util {
    private static final String CHANNEL_ENTRY_PREFIX = "META-INF/channel_";

    /**
     * 读取安装包中携带的渠道号（META-INF/channel_渠道号），没有时返回""
     */
    public static String getChannel(Context context) {
        String channel = "";
        try {
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                Enumeration<? extends ZipEntry> entries = apk.entries();
                while (entries.hasMoreElements()) {
                    // Entries are scanned in archive order and the first match wins;
                    // META-INF/channel_xyz yields xyz.
                    String name = entries.nextElement().getName();
                    if (name.startsWith(CHANNEL_ENTRY_PREFIX)) {
                        channel = name.substring(CHANNEL_ENTRY_PREFIX.length());
                        break;
                    }
                }
            } finally {
                // Closed in finally so the APK file handle is released even when reading entries
                // throws.
                apk.close();
            }
        } catch (IOException e) {
            channel = "";
        }
        return channel;
    }
}
