/*
 * Application subclass that on startup initialises the Ioc container, registers an image cache
 * capped at 1% of the heap, and creates one shared fixed thread pool reachable through the static
 * app field.
 */
package com.dravonex.kymh.application;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.image.ImageCache;
import com.android.pc.ioc.image.ImageLoadManager;
import com.baidu.frontia.FrontiaApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KymhApp  extends FrontiaApplication {
    private static final int THEAD_POOL_SIZE = 5;
    private ExecutorService service = null;
    public static KymhApp app;

    @Override
    public void onCreate() {
        Ioc.getIoc().init(this);
        super.onCreate();
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        //初始化内存空间的百分比*（在宿主app堆空间）
        cacheParams.setMemCacheSizePercent(0.01f);
        ImageLoadManager.instance().addImageCache(cacheParams);
        init();
    }

    private void init() {
        // Set only inside onCreate, so KymhApp.app is null before the application has been
        // created.
        KymhApp.app = this;
        // 设置相关工具
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // Five threads per core: with 4 available processors the pool has 4 * 5 = 20 threads.
        setService(Executors.newFixedThreadPool(cpuNums * THEAD_POOL_SIZE));
    }

    public ExecutorService getService() {
        return service;
    }

    public void setService(ExecutorService service) {
        this.service = service;
    }
}
