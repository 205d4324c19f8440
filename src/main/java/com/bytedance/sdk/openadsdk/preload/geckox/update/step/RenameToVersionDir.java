/*
 * Moves an unpacked bundle directory to a sibling directory named after the package version, then
 * passes channel and version on. The input is a File inside the bundle directory plus its
 * UpdatePackage, and the output is a pair of channel name and version. Any existing directory for
 * that version is deleted first so the rename can take its place. A failed rename throws and stops
 * the chain.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.step;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

public class RenameToVersionDir extends BaseTask {

    @Override
    public Object intercept(Chain chain, Object arg) throws Throwable {
        // The incoming file only locates the bundle; its parent directory is what gets moved.
        Pair<File, UpdatePackage> param = (Pair<File, UpdatePackage>) arg;
        return renameToVersionDir(chain, param);
    }

    /**
     * 移动到版本目录
     */
    public Object renameToVersionDir(final Chain<Pair<String, Long>> chain, final Pair<File, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        // The bundle is the directory that contains the given file.
        File bundle = param.first.getParentFile();
        long version = param.second.getVersion();
        // The target sits next to the bundle and is named by the version in decimal. For example,
        // a file at root/tmp/x with version 12 moves root/tmp to root/12.
        File versionDir = new File(bundle.getParentFile(), "" + version);
        // Clears any existing directory for this version, because File.renameTo can fail when the
        // target already exists.
        FileUtils.delete(versionDir);
        // File.renameTo reports failure by returning false instead of throwing, so the result must
        // be checked.
        boolean renameSuccess = bundle.renameTo(versionDir);
        if (!renameSuccess) {
            throw new RuntimeException(decode("").intern() + bundle.getAbsolutePath());
        }
        // The version is autoboxed to Long for the output pair.
        return chain.proceed(new Pair<>(param.second.getChannel(), version));
    }

    /**
     * Same per-position scheme as the other steps, with this class's own keys: XOR on positions 0
     * to 2 mod 4 and bit inversion on position 3 mod 4.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x343ce));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x581cda65));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x1c333471));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
