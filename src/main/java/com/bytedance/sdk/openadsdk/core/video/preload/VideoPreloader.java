/*
 * Downloads a video to a per-key cache file in the background, with at most one download per key
 * at a time. preload first returns if the cache file already exists. It then claims the key in a
 * shared static set under that set's lock, and skips the key if it is already claimed or
 * VideoCacheRegistry has an entry for it. A scheduled task streams the HTTP body into a partial
 * file. In its finally block the task releases the key and either moves a complete download into
 * place or deletes the partial file.
 */
package com.bytedance.sdk.openadsdk.core.video.preload;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.video.cache.file.CacheFiles;
import com.bytedance.sdk.openadsdk.core.video.cache.VideoCacheRegistry;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.task.RunnableTask;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class VideoPreloader {
    /**
     * Keys with a download in flight, shared by all instances; every access holds this set's
     * monitor, so the check-and-add in preload and the remove in the task never interleave.
     */
    private static final HashSet<String> activeKeys = new HashSet<>();
    private Context context;
    private long expectedSize;
    private String key;
    private String url;

    public VideoPreloader(Context context, String url, String key, long expectedSize) {
        this.context = context;
        this.expectedSize = expectedSize;
        this.url = url;
        this.key = key;
    }

    public boolean isCached() {
        // Checks only that the file exists; its length is not compared with expectedSize.
        File file = CacheFiles.resolveCacheFile(this.context, this.key);
        return file.exists();
    }

    public void preload() {
        if(isCached()) {
            LogUtils.debug(decode("").intern(), decode("").intern());
            return;
        }
        // The registry check and the claim happen under one lock, so two callers with the same key
        // can't both pass and start duplicate downloads.
        synchronized (activeKeys) {
            if(VideoCacheRegistry.getEntry(this.key) != null || activeKeys.contains(this.key)) {
                LogUtils.debug(decode("").intern(), decode("").intern());
                return;
            }
            activeKeys.add(this.key);
        }
        // The download runs on the scheduler's thread, and preload returns right after queuing it
        // with the key already claimed.
        TaskScheduler.execute(new RunnableTask() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Call call = client.newCall(
                   new Request.Builder()
                   .addHeader(xorDecode("").intern(), xorDecode("").intern() + expectedSize)
                   .url(url)
                   .get()
                   .build()
                );
                File partialFile = CacheFiles.getPartialFile(context, key);
                ResponseBody body = null;
                InputStream in = null;
                FileOutputStream fos = null;
                boolean complete = false;
                try {
                    Response response = call.execute();
                    body = response.body();
                    // Early returns here still run the finally block with complete false, which
                    // releases the key and deletes the partial file.
                    if(!response.isSuccessful()) return;
                    in = body.byteStream();
                    if(in == null) return;
                    byte[] buffer = new byte[16 * 1024];
                    int len = 0;
                    if(partialFile.exists()) {
                        partialFile.delete();
                    }
                    fos = new FileOutputStream(partialFile);
                    // Each write copies only the len bytes the last read returned; if reads return
                    // 16384, 16384 and 7232 bytes, exactly 40000 bytes are written.
                    while((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    // Set only after the whole stream was read and flushed; an IOException
                    // anywhere above leaves it false.
                    complete = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(fos != null) fos.close();
                        if(in != null) in.close();
                        if(body != null) body.close();
                        // The key is released before the move, so a later preload may start again;
                        // if the rename succeeded it then finds the cache file and stops early.
                        synchronized (activeKeys) {
                            activeKeys.remove(key);
                        }
                        // Move a complete download into the cache unless an entry for the key already exists
                        if(complete && VideoCacheRegistry.getEntry(key) == null) {
                            File cacheFile = CacheFiles.resolveCacheFile(context, key);
                            // A failed rename deletes the partial file, so no half-placed file
                            // stays behind.
                            if(!partialFile.renameTo(cacheFile)) {
                                partialFile.delete();
                            }
                            LogUtils.debug(xorDecode("").intern(), xorDecode("").intern() + key);
                        } else {
                            // Incomplete downloads, and complete ones whose key the registry
                            // already holds, are discarded.
                            partialFile.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Decodes an obfuscated string literal
            private static String xorDecode(String str) {
                StringBuilder result = new StringBuilder();
                char[] chars = str.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            result.append((char)(chars[i] ^ 0x379cE));
                            break;
                        case 1:
                            result.append((char)(chars[i] ^ 0x582cbC37));
                            break;
                        case 2:
                            result.append((char)(chars[i] ^ 0x527a28c3));
                            break;
                        default:
                            result.append((char)(~chars[i]));
                            break;
                    }
                }
                return result.toString();
            }
        });
    }

    // Decodes an obfuscated string literal
    private static String decode(String str) {
        // Each char is mapped by its index modulo 4: XOR with one of three constants for indexes 0
        // to 2, bitwise complement for index 3. The cast to char keeps only the low 16 bits of
        // each constant.
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char)(chars[i] ^ 0x3b9a6));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x584776e0));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0xe5244fc));
                    break;
                default:
                    result.append((char)(~chars[i]));
                    break;
            }
        }
        return result.toString();
    }
}
