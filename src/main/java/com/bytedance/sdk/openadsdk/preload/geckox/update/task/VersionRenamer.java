/*
 * Moves a finished package into place by renaming the directory two levels above the given file.
 * The new name is the update's version number, in the same parent directory. The file in the input
 * pair only locates that directory. The next task then receives the channel and the version.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

public class VersionRenamer extends BaseTask {

    public Object rename(Chain<Pair<String, Long>> chain,
                         Pair<File, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        // The directory two levels above the given file is the one that gets renamed.
        File templateRoot = param.first.getParentFile().getParentFile();

        //param.second.getVersion()得到了该资源包的版本号
        long version = param.second.getVersion();

        // The target is a sibling named by the version; e.g. version 1234 with parent P gives
        // P/1234.
        File targetFile = new File(templateRoot.getParentFile(), String.valueOf(version));
        // Any existing directory for the same version is removed first, so the rename can put the
        // new one in its place.
        FileUtils.delete(targetFile);

        // renameTo reports failure by returning false rather than throwing; a false result aborts
        // with the source path.
        if (!templateRoot.renameTo(targetFile)) {
            throw new RuntimeException(decode("").intern() + templateRoot.getAbsolutePath());
        }

        return chain.proceed(new Pair<>(param.second.getChannel(), version));
    }

    @Override
    public Object intercept(Chain chain, Object param) throws Throwable {
        return rename(chain, (Pair) param);
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        // Each char is XORed with a key chosen by its index mod 4, except every fourth, which is
        // complemented; the char cast keeps only 16 key bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4b52b));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59c5d1db));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x6d880a31));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
