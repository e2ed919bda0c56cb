/*
 * Copies one stream into another through a caller-supplied buffer until read returns -1. Neither
 * stream is flushed or closed, and size must not exceed buffer.length.
 */
package com.dravonex.kymh.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件流拷贝工具
 */
public class DownloadFile {

    /**
     * 将输入流全部写入输出流，每次最多读取size个字节到buffer
     */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer, int size) throws IOException {
        int count;
        while ((count = in.read(buffer, 0, size)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
