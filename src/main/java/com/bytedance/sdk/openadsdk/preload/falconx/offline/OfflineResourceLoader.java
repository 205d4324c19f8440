/*
 * Guards a ResourceLoader built for one context, access key and root directory, exposing stream
 * opening and existence checks until initialize is called. The constructor rejects missing
 * arguments up front, and an AtomicBoolean records whether initialize has run: the first call
 * releases the loader, later calls do nothing, and from then on openStream and isCached throw
 * RuntimeException instead of reaching the released loader.
 */
package com.bytedance.sdk.openadsdk.preload.falconx.offline;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.loader.ResourceLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class OfflineResourceLoader {
    private ResourceLoader loader;
    /**
     * False until initialize runs and never set back, so the released state is permanent for this
     * instance.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    public OfflineResourceLoader(Context context, String accessKey, File rootDir) {
        if (context == null) {
            throw new RuntimeException(decodeString("").intern());
        }
        // TextUtils.isEmpty is true for both null and an empty key, so either is rejected.
        if (TextUtils.isEmpty(accessKey)) {
            throw new RuntimeException(decodeString("").intern());
        }
        if (rootDir == null) {
            throw new RuntimeException(decodeString("").intern());
        }
        this.loader = new ResourceLoader(context, accessKey, rootDir);
    }

    public InputStream openStream(String url) throws Exception {
        if (initialized.get()) {
            throw new RuntimeException(decodeString("").intern());
        }
        // The URL is logged before the lookup, so it appears even when opening fails.
        Logger.debug(decodeString("").intern(), decodeString("").intern(), url);
        return loader.openStream(url);
    }
    public void initialize() throws Exception {
        // getAndSet lets exactly one caller see false, so release runs at most once even if
        // several threads call initialize together.
        if (initialized.getAndSet(true)) {
            return;
        }
        loader.release();
    }

    public boolean isCached(String url) throws Exception {
        if (initialized.get()) {
            throw new RuntimeException(decodeString("").intern());
        }
        return loader.exists(url);
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4ad02));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59c4e57c));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x6c0b7cb1));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
