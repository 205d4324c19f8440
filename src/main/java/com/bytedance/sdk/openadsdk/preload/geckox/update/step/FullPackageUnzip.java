/*
 * Verifies a downloaded full package against the expected MD5 before the update chain continues.
 * intercept casts its argument to a Buffer and UpdatePackage pair and hands it to
 * unzipFullPackage. That method rewinds the buffer, hashes its whole content and compares the
 * result with the full package's MD5. On a mismatch or read error it closes the buffer and throws,
 * so no later step runs. On success the same pair, with the buffer still open, goes to the next
 * step.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.step;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Utils;

public class FullPackageUnzip extends BaseTask {

    @Override
    public Object intercept(Chain chain, Object arg) throws Throwable {
        // Unchecked cast: the previous step must pass a Pair of Buffer and UpdatePackage, or this
        // throws ClassCastException.
        Pair<Buffer, UpdatePackage> param = (Pair<Buffer, UpdatePackage>) arg;
        return unzipFullPackage(chain, param);
    }

    /**
     * 校验全量包的 MD5
     */
    public Object unzipFullPackage(final Chain<Pair<Buffer, UpdatePackage>> chain, final Pair<Buffer, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());

        Buffer buffer = param.first;
        // Rewinds to the start, because an earlier step may have left the position past the data,
        // and the hash must cover every byte.
        buffer.seek(0);
        UpdatePackage target = param.second;
        try {
            Md5Utils.check(new BufferInputStream(buffer), target.getFullPackage().getMd5());
        } catch (Throwable throwable) {
            // The buffer is closed only on failure; on success it stays open and ownership moves
            // down the chain.
            buffer.close();
            throw new RuntimeException(decode("").intern() + target.getChannel() +
                    decode("").intern() + target.getPatch().getId() +
                    decode("").intern() + throwable.getMessage(), throwable);
        }
        // The pair is forwarded unchanged, so the next step receives the same buffer and package.
        return chain.proceed(param);
    }

    /**
     * Rebuilds a string one char at a time. Chars at positions 0, 1 and 2 mod 4 are XORed with
     * this class's own keys, and only the low 16 bits of each key survive the char cast. Chars at
     * position 3 mod 4 are bit-inverted. Output length always equals input length.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x48cda));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x588fc143));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xef3c7532));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
