// Stand-in for the com.android.pc.ioc library (not served by Maven Central): ImageLoadManager.
// A single instance that holds the ImageCacheParams added to it; no image loading or caching.
package com.android.pc.ioc.image;

import java.util.ArrayList;
import java.util.List;

public class ImageLoadManager {
    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    private final List<ImageCache.ImageCacheParams> caches = new ArrayList<>();

    public static ImageLoadManager instance() {
        return INSTANCE;
    }

    public synchronized void addImageCache(ImageCache.ImageCacheParams params) {
        caches.add(params);
    }
}
