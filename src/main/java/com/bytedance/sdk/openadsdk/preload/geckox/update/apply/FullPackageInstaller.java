/*
 * Verifies a downloaded full package before it is applied: it takes a buffer holding the package
 * bytes with its UpdatePackage, computes an MD5 over the buffer and compares it with the expected
 * value from the full package record. On success the buffer is closed and the next task receives
 * the buffer's backing file paired with the same UpdatePackage. Any failure during the check or
 * the close is rethrown as a GeckoRuntimeException that names the channel and package id.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.apply;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.GeckoRuntimeException;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Utils;

import java.io.File;

/**
 * Full package installation {@link BaseTask}
 * <p>
 * 1. 全量包校验
 */

public class FullPackageInstaller extends BaseTask {

    /**
     * Full package installation
     *
     * @param chain Task chain
     * @param input {@link Buffer} package buffer data
     * @return {@link Chain#proceed} result
     * @throws Throwable throws an exception if the MD5 verification fails
     */
    public Object install(final Chain<Pair<File, UpdatePackage>> chain, final Pair<Buffer, UpdatePackage> input) throws Throwable {

        Logger.debug(decodeString("").intern(), decodeString("").intern(), input.second.getChannel());

        Buffer buffer = input.first;
        UpdatePackage updatePackage = input.second;

        // Rewinds to the start so the digest covers every byte, whatever position earlier writes
        // left behind.
        buffer.seek(0L);

        try {
            // When the digest does not match, the check throws into the catch below, so the chain
            // stops before anything reaches the next task.
            Md5Utils.check(new BufferInputStream(buffer), updatePackage.getFullPackage().getMd5());

            // Closed only after a passing check, so the next task works with the file rather than
            // an open buffer.
            buffer.close();

        } catch (final Throwable tr) {
            throw new GeckoRuntimeException(
                    decodeString("").intern() + updatePackage.getChannel() + decodeString("").intern() + updatePackage.getFullPackage().getId()
                            + decodeString("").intern() + tr.getMessage(),
                    tr);
        }

        return chain.proceed(new Pair<File, UpdatePackage>(buffer.getFile(), updatePackage));
    }

    @Override
    public Object intercept(final Chain chain, final Object input) throws Throwable {
        // The chain hands input over as Object; anything that is not a Pair fails here, while
        // wrong element types fail later where they are used.
        return install(chain, (Pair<Buffer, UpdatePackage>) input);
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x45927));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x587ff34c));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xb9015381));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
