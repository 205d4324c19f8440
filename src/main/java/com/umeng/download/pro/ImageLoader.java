/*
 * Fetches a bitmap by URL. load first looks in the ImageCache under a key derived from
 * getScaledUrl and answers a hit at once on the caller's thread. On a miss it builds a RequestInfo
 * on the TaskQueue and decodes the response bytes with BitmapFactory. A decoded image is stored in
 * the cache and then handed to the listener through a handler on the main looper, and a failure
 * reaches the listener the same way.
 */
package com.umeng.download.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loads images over a TaskQueue: from its memory cache when it holds the URL, else from the network into the
 * cache. Its listener hears on the main thread.
 */
public class ImageLoader {

    /** The memory cache of decoded images. */
    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);

        String getScaledUrl(String url, int width, int height, ImageView.ScaleType scaleType);
    }

    /** Hears of an image load. */
    public interface ImageListener {
        void onStart();

        void onResponse(ImageContainer container, boolean isImmediate);

        void onSuccess(HttpResponse<Bitmap> response);

        void onFailure(HttpResponse<Bitmap> response);

        void onCancel();
    }

    /** A loaded image. */
    public static class ImageContainer {
        private final Bitmap bitmap;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final TaskQueue queue;
    private final ImageCache cache;
    /**
     * Bound to the main looper, so posted runnables run listener callbacks on the main thread,
     * whatever thread delivers the network result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(TaskQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public void load(final String url, final ImageListener listener) {
        // Asks the cache for a scaled URL with width and height 0 and CENTER_INSIDE; when the
        // cache gives none, the raw url becomes the key.
        final String scaled = cache.getScaledUrl(url, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
        final String key = scaled == null ? url : scaled;
        // onStart runs on the caller's thread before the lookup, for hits and misses alike.
        listener.onStart();
        Bitmap cached = cache.getBitmap(key);
        if (cached != null) {
            // A hit gets onResponse with isImmediate true and no onSuccess call, and no request is
            // made.
            listener.onResponse(new ImageContainer(cached), true);
            return;
        }
        new RequestInfo<Bitmap>(url, new HttpResponse.ResponseListener<Bitmap>() {
            @Override
            public void onSuccess(final HttpResponse<Bitmap> response) {
                // The image is stored before the post, so a later load of the same key finds it in
                // the cache.
                cache.putBitmap(key, response.result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(new ImageContainer(response.result), false);
                        listener.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final HttpResponse<Bitmap> response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(response);
                    }
                });
            }
        }) {
            @Override
            protected HttpResponse<Bitmap> parseNetworkResponse(NetworkResponse response) {
                // decodeByteArray returns null for bytes it cannot decode; that case becomes a
                // ParseError instead of a success holding null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return bitmap == null ? HttpResponse.<Bitmap>error(new ParseError("not an image: " + url))
                        : HttpResponse.success(bitmap, HeaderParser.parseCacheHeaders(response));
            }
        }.build(queue);
    }
}
