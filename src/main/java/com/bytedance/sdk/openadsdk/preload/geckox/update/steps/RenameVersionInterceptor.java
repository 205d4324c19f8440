/*
 * Renames the directory holding the incoming file to the package's version number inside that
 * directory's own parent, replacing any folder already there, then proceeds with the channel name
 * and version. The step ends without proceeding if the rename fails.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.steps;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

public class RenameVersionInterceptor extends BaseTask {

    public Object renameToVersion(Chain<Pair<String, Long>> chain, Pair<File, UpdatePackage> task) throws Throwable {
        String interned = decode("").intern();
        Logger.debug(interned, decode("").intern(), task.second.getChannel());
        File first = task.first;
        File parentFile = first.getParentFile();
        long version = task.second.getVersion();
        // For a file at base/chan/tmp/data and version 42, parentFile is base/chan/tmp and the
        // target is base/chan/42.
        File file = new File(parentFile.getParentFile(), version + "");
        // Removing an existing copy first frees the target name, because File.renameTo can fail
        // when the destination exists.
        FileUtils.delete(file);
        // Once the rename fails, the earlier target has already been deleted and parentFile stays
        // where it was.
        if (!parentFile.renameTo(file)) {
            throw new RuntimeException(decode("").intern() + parentFile.getAbsolutePath());
        }
        // The version is boxed so the next step receives a Pair of String and Long.
        return chain.proceed(new Pair<>(task.second.getChannel(), Long.valueOf(version)));
    }

    @Override
    public Object intercept(Chain chain, Object o) throws Throwable {
        return renameToVersion(chain, (Pair) o);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Index modulo four picks the transform: three XOR constants, then complement at index
            // 3; index 4 wraps back to the first constant.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x20ad6));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x56842cc9));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xded1a5f9));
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
