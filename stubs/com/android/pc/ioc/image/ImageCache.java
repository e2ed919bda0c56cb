// Stand-in for the com.android.pc.ioc library (not served by Maven Central): ImageCache.
// Only the nested ImageCacheParams the app builds; it holds the name and percent it is given
// (not the Context, so no Application outlives its test).
package com.android.pc.ioc.image;

import android.content.Context;

public class ImageCache {

    public static class ImageCacheParams {
        final String uniqueName;
        float memCacheSizePercent;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            this.memCacheSizePercent = percent;
        }
    }
}
