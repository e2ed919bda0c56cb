/*
 * Copies the assets/www tree into a folder on disk by recursing through AssetManager.list. A path
 * with children becomes a directory, and a path with none is opened and streamed to a file. One 8
 * KB buffer held by the instance is reused for every file, so one instance should not copy on two
 * threads at once.
 */
package com.dravonex.kymh.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将assets目录下的www文件夹拷贝到指定目录
 */
public class AssetCopyer {
    private static final String ASSET_FOLDER = "www";
    private static final int BUFFER_SIZE = 8 * 1024;

    private final AssetManager assets;
    private final byte[] buffer = new byte[BUFFER_SIZE];

    public AssetCopyer(Context context) {
        assets = context.getAssets();
    }

    /**
     * 拷贝assets/www到destFolder/www
     */
    public void copy2DestFolder(File destFolder) throws IOException {
        copy(ASSET_FOLDER, new File(destFolder, ASSET_FOLDER));
    }

    private void copy(String assetPath, File dest) throws IOException {
        String[] children = assets.list(assetPath);
        // Asset files list no children, so an empty or null list is taken as a file.
        if (children != null && children.length > 0) {
            // An existing directory is reused; otherwise mkdirs must succeed or the copy stops
            // with an IOException naming the path.
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("can not create " + dest);
            }
            for (String child : children) {
                // Asset paths are joined with "/" as AssetManager expects, while the destination
                // is built with File.
                copy(assetPath + "/" + child, new File(dest, child));
            }
        } else {
            InputStream in = assets.open(assetPath);
            OutputStream out = new FileOutputStream(dest);
            try {
                DownloadFile.copyStream(in, out, buffer, BUFFER_SIZE);
            } finally {
                in.close();
                out.close();
            }
        }
    }
}
