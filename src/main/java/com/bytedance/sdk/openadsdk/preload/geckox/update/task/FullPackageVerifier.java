/*
 * Checks a full package against the MD5 recorded for it in its update package, then passes the
 * buffer's backing file onward. intercept casts the untyped chain input to a pair of buffer and
 * update package and calls verify. On a match, the next task gets a pair of the file and the same
 * update package, so only the file travels on.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Utils;

import java.io.File;

public class FullPackageVerifier extends BaseTask {

    public Object verify(Chain<Pair<File, UpdatePackage>> chain,
                         Pair<Buffer, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        Buffer buffer = param.first;
        // Rewind first so the hash is read from the beginning of the buffer, whatever position
        // earlier writes left it at.
        buffer.seek(0);

        UpdatePackage updatePackage = param.second;
        try {
            // A mismatch or a read error becomes a RuntimeException naming the channel, the patch
            // id and the cause's message.
            Md5Utils.check(new BufferInputStream(buffer), updatePackage.getFullPackage().getMd5());
        } catch (Throwable e) {
            throw new RuntimeException(decode("").intern() + updatePackage.getChannel()
                    + decode("").intern() + updatePackage.getPatch().getId()
                    + decode("").intern() + e.getMessage(), e);
        }
        return chain.proceed(new Pair<>(buffer.getFile(), updatePackage));
    }

    @Override
    public Object intercept(Chain chain, Object param) throws Throwable {
        return verify(chain, (Pair) param);
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        // Each char is XORed with one of three keys picked by index mod 4, and every fourth char
        // (index 3, 7, ...) is complemented; the char cast keeps only each key's low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x30525));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56da8ecd));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x15b8afc9));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
