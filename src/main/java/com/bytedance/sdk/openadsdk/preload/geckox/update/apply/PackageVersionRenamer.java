/*
 * Promotes an installed package directory to its final versioned name. From the package file it
 * walks up two directories, deletes whatever already sits at a sibling named after the package
 * version, and renames the directory onto that name. Its input pair matches what
 * FullPackageInstaller passes down. On success it passes the channel and version to the next task,
 * and a failed rename throws and stops the chain.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.apply;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * {@link BaseTask} rename update package file to version
 */

public class PackageVersionRenamer extends BaseTask {

    /**
     * rename update package file to version
     *
     * @param chain     Task chain
     * @param dirAndPkg package file, update package {@link UpdatePackage}
     * @return {@link Chain#proceed}
     * @throws Throwable if rename failed, throws an exception
     */
    public Object renameToVersion(final Chain<Pair<String, Long>> chain, final Pair<File, UpdatePackage> dirAndPkg) throws Throwable {

        Logger.debug(decodeString("").intern(), decodeString("").intern(), dirAndPkg.second.getChannel());

        final File packageDir = dirAndPkg.first;
        // Takes the package file's parent and then that directory's parent; this grandparent is
        // the directory that gets renamed.
        final File modelDir = packageDir.getParentFile().getParentFile();

        final UpdatePackage updatePackage = dirAndPkg.second;
        final long version = updatePackage.getVersion();

        // The target is a sibling of modelDir named by the version number, so version 42 becomes a
        // directory called 42 beside it.
        final File versionFile = new File(modelDir.getParentFile(), "" + version);

        // Removes any older copy at the target first, because File.renameTo generally fails when
        // the destination already exists.
        FileUtils.delete(versionFile);

        final boolean renameResult = modelDir.renameTo(versionFile);

        if (!renameResult) {
            // The message carries the absolute path of the directory that could not be renamed.
            throw new RuntimeException(decodeString("").intern() + modelDir.getAbsolutePath());
        }

        // Only the channel and version go on, so downstream tasks no longer receive the file or
        // the package.
        return chain.proceed(new Pair<String, Long>(dirAndPkg.second.getChannel(), version));
    }

    @Override
    public Object intercept(final Chain chain, final Object input) throws Throwable {
        return renameToVersion(chain, (Pair<File, UpdatePackage>) input);
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x42e52));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x5871b943));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x859b29d5));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
