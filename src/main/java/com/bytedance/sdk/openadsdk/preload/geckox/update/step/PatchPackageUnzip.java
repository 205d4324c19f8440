/*
 * Checks downloaded patch bytes against the patch's expected MD5 before the chain continues, so
 * only matching patch data reaches later steps. intercept casts its argument to a Buffer and
 * UpdatePackage pair and delegates to unzipPatchPackage. That method rewinds the buffer, hashes
 * its whole content, and either forwards the same pair or throws a GeckoRuntimeException. It never
 * closes the buffer, on failure or on success, so closing is left to whichever code owns the
 * buffer.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.step;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.GeckoRuntimeException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.Md5Utils;

public class PatchPackageUnzip extends BaseTask {

    @Override
    public Object intercept(Chain chain, Object arg) throws Throwable {
        // Unchecked cast: the previous step must pass a Pair of Buffer and UpdatePackage.
        Pair<Buffer, UpdatePackage> param = (Pair<Buffer, UpdatePackage>) arg;
        return unzipPatchPackage(chain, param);
    }

    /**
     * 校验增量包的 MD5
     */
    public Object unzipPatchPackage(final Chain<Pair<Buffer, UpdatePackage>> chain, final Pair<Buffer, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        Buffer buffer = param.first;
        // Rewinds so the hash starts at byte 0, even if the buffer was just written and its
        // position sits at the end.
        buffer.seek(0);
        UpdatePackage target = param.second;
        try {
            // Compares against the patch's MD5, not the full package's, because this buffer holds
            // the patch.
            Md5Utils.check(new BufferInputStream(buffer), target.getPatch().getMd5());
        } catch (Throwable throwable) {
            // Wraps any hashing or mismatch failure with channel and patch id. Because this is a
            // runtime exception, callers need not declare it.
            throw new GeckoRuntimeException(decode("").intern() +
                    target.getChannel() + decode("").intern() + target.getPatch().getId() +
                    decode("").intern() + throwable.getMessage(), throwable);
        }
        // Forwards the unchanged pair with the buffer still open.
        return chain.proceed(param);
    }

    /**
     * Same per-position scheme as the other steps, with this class's own keys: XOR on positions 0
     * to 2 mod 4, keeping only the low 16 bits of each key, and bit inversion on position 3 mod 4.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4428d));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x587403d6));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x87967c77));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
