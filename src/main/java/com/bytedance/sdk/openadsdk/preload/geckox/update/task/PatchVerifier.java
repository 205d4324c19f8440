/*
 * Checks a downloaded patch against the MD5 recorded for the patch in the update package. On a
 * match it passes the same pair, buffer included, unchanged to the next task. A failed check
 * throws a GeckoRuntimeException rather than a plain RuntimeException.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.GeckoRuntimeException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Utils;

public class PatchVerifier extends BaseTask {

    public Object verify(Chain<Pair<Buffer, UpdatePackage>> chain,
                         Pair<Buffer, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        Buffer buffer = param.first;
        // Rewind so the hash covers the buffer from its start rather than from wherever the
        // download left the position.
        buffer.seek(0);

        UpdatePackage updatePackage = param.second;
        try {
            // The patch's own MD5 is used here, not the full package's.
            Md5Utils.check(new BufferInputStream(buffer), updatePackage.getPatch().getMd5());
        } catch (Throwable e) {
            throw new GeckoRuntimeException(decode("").intern() + updatePackage.getChannel()
                    + decode("").intern() + updatePackage.getPatch().getId()
                    + decode("").intern() + e.getMessage(), e);
        }
        // The buffer is passed on still open, with its position left wherever hashing ended.
        return chain.proceed(param);
    }

    @Override
    public Object intercept(Chain chain, Object param) throws Throwable {
        return verify(chain, (Pair) param);
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        // Chars at index mod 4 of 0, 1 and 2 are XORed with the three keys, and those at 3 are
        // complemented; casting to char drops each key's upper bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3b400));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5846a186));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe099864));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
