/*
 * Checks a buffered package against the MD5 in its full-package metadata, then continues the chain
 * with the same buffer-and-package pair. Any failure while reading or checking is wrapped in a
 * GeckoRuntimeException carrying the channel and package id, and the next step is not reached.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.steps;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.GeckoRuntimeException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Utils;

public class Md5VerifyInterceptor extends BaseTask {

    public Object verify(Chain<Pair<Buffer, UpdatePackage>> chain, Pair<Buffer, UpdatePackage> task) throws Throwable {
        String interned = decode("").intern();
        Logger.debug(interned, decode("").intern(), task.second.getChannel());
        Buffer first = task.first;
        UpdatePackage updatePackage = task.second;
        // Rewinding makes the digest cover the buffer from byte 0 rather than only what follows an
        // earlier position.
        first.seek(0L);
        try {
            BufferInputStream bufferInputStream = new BufferInputStream(first);
            Md5Utils.check(bufferInputStream, updatePackage.getFullPackage().getMd5());
        } catch (Throwable e) {
            throw new GeckoRuntimeException(decode("").intern() + updatePackage.getChannel()
                    + decode("").intern() + updatePackage.getFullPackage().getId()
                    + decode("").intern() + e.getMessage(), e);
        }
        // The pair goes on unchanged, and this step leaves the buffer open.
        return chain.proceed(task);
    }

    @Override
    public Object intercept(Chain chain, Object o) throws Throwable {
        // The input must be a Pair of Buffer and UpdatePackage; other element types fail with
        // ClassCastException when verify reads them.
        return verify(chain, (Pair) o);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Each char is handled by its index modulo four: indices 0 to 2 XOR with separate
            // constants and index 3 is complemented; index 9 gives 9 % 4 = 1, the second constant.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x165e3));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x33a52c6));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x9702b2ad));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

}
