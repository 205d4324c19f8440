/*
 * Lazily builds and hands out one shared image-loading setup: a manager created once under
 * double-checked locking keeps a context plus request, cache and download task queues, an image
 * loader, an image cache and a resource cache, each made on first use. Loading into an ImageView
 * goes through ImageTarget, which tags the view with the url and writes a placeholder, an error
 * image or the bitmap only while that tag still matches and the hosting Activity is not finishing.
 * The ImageConfig is held statically, apart from the instance, and stays null until setConfig is
 * called.
 */
package com.bytedance.sdk.openadsdk.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.image.cache.ImageCache;
import com.umeng.download.pro.ResourceCache;
import com.umeng.download.pro.ImageLoader;
import com.umeng.download.pro.RetryPolicy;
import com.umeng.download.pro.CacheDirs;
import com.umeng.download.pro.TaskQueue;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.ImageConfig;

public class ConfigManager {
    private static ImageConfig config;
    @SuppressLint({"StaticFieldLeak"})
    private static volatile ConfigManager instance;
    private TaskQueue cacheQueue;
    private Context context;
    private TaskQueue downloadQueue;
    private ImageCache imageCache;
    private ImageLoader imageLoader;
    private TaskQueue requestQueue;
    private ResourceCache resourceCache;

    public static ImageTarget createTarget(String url, ImageView imageView, int placeholderResId, int errorResId) {
        return new ImageTarget(imageView, url, placeholderResId, errorResId);
    }

    private void initRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = CacheDirs.getRequestQueue(this.context);
        }
    }

    private void initImageCache() {
        if (this.imageCache == null) {
            initRequestQueue();
            this.imageCache = new ImageCache(this.requestQueue);
        }
    }

    public static ImageConfig getConfig() {
        return config;
    }

    /**
     * The context matters only on the call that creates the instance; every later call returns the
     * existing manager and ignores ctx.
     */
    public static ConfigManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(ctx);
                }
            }
        }
        return instance;
    }

    public TaskQueue getCacheQueue() {
        initCacheQueue();
        return this.cacheQueue;
    }

    public TaskQueue getRequestQueue() {
        initRequestQueue();
        return this.requestQueue;
    }

    private void initCacheQueue() {
        if (this.cacheQueue == null) {
            this.cacheQueue = CacheDirs.getRequestQueue(this.context);
        }
    }

    /**
     * The result reaches the listener, not the view directly; initImageLoader must run first
     * because the loader is created lazily.
     */
    public void load(String url, ImageView iv, ImageLoader.ImageListener listener) {
        initImageLoader();
        this.imageLoader.load(url, listener);
    }

    public TaskQueue getDownloadQueue() {
        if (this.downloadQueue == null) {
            this.downloadQueue = CacheDirs.getRequestQueue(this.context);
        }
        return this.downloadQueue;
    }

    public ImageLoader getImageLoader() {
        initImageLoader();
        return this.imageLoader;
    }

    private void initImageLoader() {
        if (this.imageLoader == null) {
            initRequestQueue();
            this.imageLoader = new ImageLoader(this.requestQueue, LoaderCacheProvider.get());
        }
    }

    /**
     * Passing 0 for both resource ids means the target never shows a placeholder or error image,
     * only a bitmap that arrives while the view still carries this url.
     */
    public void load(String url, ImageView iv) {
        load(url, iv, createTarget(url, iv, 0, 0));
    }

    /**
     * Listener that applies loader callbacks to one ImageView and drops any callback whose view
     * has since been re-tagged or cancelled.
     */
    static class ImageTarget implements ImageLoader.ImageListener {
        private final int errorResId;
        private final int placeholderResId;
        private final String url;
        private ImageView view;

        ImageTarget(ImageView imageView, String url, int placeholderResId, int errorResId) {
            this.view = imageView;
            this.url = url;
            this.placeholderResId = placeholderResId;
            this.errorResId = errorResId;
            // Tag the view with the requested url so stale results can be ignored
            if (imageView != null) {
                imageView.setTag(1094453505, url);
            }
        }

        @Override
        public void onStart() {
            ImageView imageView = this.view;
            // The first test lets the callback through unless the view's context is an Activity
            // that is already finishing; a null view passes here but is stopped by the inner null
            // check.
            if (imageView == null || !(imageView.getContext() instanceof Activity) || !((Activity) this.view.getContext()).isFinishing()) {
                ImageView imageView2 = this.view;
                if (imageView2 != null && isViewTagged() && this.placeholderResId != 0) {
                    this.view.setImageResource(this.placeholderResId);
                }
            }
        }

        @Override
        public void onFailure(HttpResponse<Bitmap> response) {
            ImageView imageView = this.view;
            if (imageView == null || !(imageView.getContext() instanceof Activity) || !((Activity) this.view.getContext()).isFinishing()) {
                ImageView imageView2 = this.view;
                if (imageView2 != null && this.errorResId != 0 && isViewTagged()) {
                    this.view.setImageResource(this.errorResId);
                }
            }
        }

        /**
         * A view reused for another request gets that request's url as its tag, so an older target
         * fails this check: a view asked for "a" then "b" has tag "b", and the target for "a"
         * stays silent.
         */
        private boolean isViewTagged() {
            ImageView imageView = this.view;
            if (imageView == null) {
                return false;
            }
            Object tag = imageView.getTag(1094453505);
            return tag != null && tag.equals(this.url);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer result, boolean isImmediate) {
            ImageView imageView = this.view;
            if (imageView == null || !(imageView.getContext() instanceof Activity) || !((Activity) this.view.getContext()).isFinishing()) {
                ImageView imageView2 = this.view;
                // A response carrying a null bitmap is ignored, so whatever placeholder onStart
                // set stays in place.
                if (imageView2 != null && isViewTagged() && result.getBitmap() != null) {
                    this.view.setImageBitmap(result.getBitmap());
                }
            }
        }

        @Override
        public void onSuccess(HttpResponse<Bitmap> response) {
        }

        @Override
        public void onCancel() {
            // Clearing the view makes every later callback on this target a no-op through its null
            // checks.
            this.view = null;
        }
    }

    public static RetryPolicy createRetryPolicy() {
        return new RetryPolicy();
    }

    public ImageCache getImageCache() {
        initImageCache();
        return this.imageCache;
    }

    /**
     * The cache queue is created first so that the ResourceCache, built once and reused, is
     * constructed with that queue rather than a null field.
     */
    public void loadResource(String url, ResourceCache.CacheListener cacheListener) {
        initCacheQueue();
        if (this.resourceCache == null) {
            this.resourceCache = new ResourceCache(this.context, this.cacheQueue);
        }
        this.resourceCache.load(url, cacheListener);
    }

    public static void setConfig(ImageConfig imageConfig) {
        config = imageConfig;
    }

    private ConfigManager(Context ctx) {
        // Only the application context is kept, so this long-lived singleton does not hold an
        // Activity; a null ctx falls back to AppContext2.getContext().
        this.context = ctx == null ? AppContext2.getContext() : ctx.getApplicationContext();
    }
}
