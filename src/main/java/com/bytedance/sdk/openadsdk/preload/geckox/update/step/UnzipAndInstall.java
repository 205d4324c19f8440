/*
 * Extracts a zip held in a buffer into the directory containing the buffer's file. It then renames
 * the extracted folder that carries the channel's name to a fixed name, and forwards the buffer's
 * file with the package. The output pair of File and UpdatePackage has the input type
 * RenameToVersionDir expects, and that step uses the file's parent as the directory to move. This
 * step does not close the buffer. Failures during extraction or renaming throw RuntimeException
 * and stop the chain.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.step;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferInputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ZipExtractor;

import java.io.File;

public class UnzipAndInstall extends BaseTask {

    @Override
    public Object intercept(Chain chain, Object arg) throws Throwable {
        // Unchecked cast: the previous step must pass a Pair of Buffer and UpdatePackage.
        Pair<Buffer, UpdatePackage> param = (Pair<Buffer, UpdatePackage>) arg;
        return unzipAndInstall(chain, param);
    }

    /**
     * 解压并安装包
     */
    public Object unzipAndInstall(final Chain<Pair<File, UpdatePackage>> chain, final Pair<Buffer, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        Buffer buffer = param.first;
        UpdatePackage target = param.second;
        // Rewinds so extraction reads the archive from its first byte.
        buffer.seek(0);

        // Files are extracted into the same directory that holds the archive file.
        File versionDir = buffer.getFile().getParentFile();

        try {
            // The channel name is passed to the extractor together with the target path.
            ZipExtractor.unzip(new BufferInputStream(buffer), versionDir.getAbsolutePath(), target.getChannel());
            // Flushes the buffer after extraction succeeds, before any renaming.
            buffer.flush();
        } catch (Exception e) {
            // Wraps the extraction error with channel and patch id, keeping the cause.
            throw new RuntimeException(decode("").intern() + target.getChannel() +
                    decode("").intern() + target.getPatch().getId() + e.getMessage(), e);
        }
        // 将解压出的 channel 目录重命名
        File channelFile = new File(versionDir, decode("").intern());
        // Deletes any existing target so the rename below does not fail on an occupied name.
        FileUtils.delete(channelFile);

        // Expects the archive to have produced a folder named exactly after the channel; if it did
        // not, renameTo returns false and this step throws.
        boolean renameSuccess = new File(versionDir, target.getChannel()).renameTo(channelFile);
        if (!renameSuccess) {
            throw new RuntimeException(decode("").intern() + versionDir.getAbsolutePath());
        }
        // Forwards the buffer's file, not the directory, so the next step derives the directory
        // from the file's parent.
        return chain.proceed(new Pair<>(buffer.getFile(), target));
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
                    builder.append((char) (cs[i] ^ 0x5082f));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59e27d5b));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xd5830128));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
