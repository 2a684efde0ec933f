// Stand-in for Glide (not served here): entry point; holds the memory cache, the disk cache folder, the loader threads and the main-thread handler.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    private static volatile Glide glide;

    private final Context context;
    private final RequestManagerRetriever requestManagerRetriever;
    final LruCache<String, Bitmap> memoryCache;
    final ExecutorService sourceExecutor;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The latest request started on each target (or view), so an older one finishing late is dropped. */
    final Map<Object, Object> activeRequests = Collections.synchronizedMap(new WeakHashMap<>());

    private Glide(Context context, RequestManagerRetriever.RequestManagerFactory factory) {
        this.context = context;
        this.requestManagerRetriever = new RequestManagerRetriever(factory);
        int cacheBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        // The memory cache is sized at an eighth of the heap here, whereas Glide sizes its memory
        // cache from the screen's pixel count and the app's memory class.
        this.memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount());
            }
        };
        this.sourceExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "glide-source");
            t.setDaemon(true);
            return t;
        });
    }

    public static Glide get(Context context) {
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    GeneratedAppGlideModule module = getAnnotationGeneratedGlideModules();
                    glide = new Glide(app, module != null ? module.getRequestManagerFactory() : null);
                }
            }
        }
        return glide;
    }

    public static RequestManager with(Context context) {
        return get(context).getRequestManagerRetriever().get(context);
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    public RequestManagerRetriever getRequestManagerRetriever() {
        return requestManagerRetriever;
    }

    public Context getContext() {
        return context;
    }

    /** Drops every bitmap held in memory. */
    public void clearMemory() {
        // Unlike Glide, which asserts it is on the main thread and also empties its bitmap pool,
        // this only evicts the memory cache.
        memoryCache.evictAll();
    }

    File getDiskCacheDir() {
        return new File(context.getCacheDir(), "image_manager_disk_cache");
    }

    private static GeneratedAppGlideModule getAnnotationGeneratedGlideModules() {
        try {
            Class<?> clazz = Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl");
            return (GeneratedAppGlideModule) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
