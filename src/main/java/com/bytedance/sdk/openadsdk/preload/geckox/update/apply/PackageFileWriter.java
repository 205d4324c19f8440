/*
 * Downloads the full package named by a URI into a file-backed buffer and hands that buffer down
 * the chain. init must run first, because it supplies the GeckoContext used for networking and the
 * base directory. Each package gets a directory under that base, keyed by access key, channel and
 * version. The buffer is closed after a failed download, and again after downstream tasks return
 * or throw, so it does not outlive the call.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.apply;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.GeckoException;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

import java.io.File;

/**
 * Gecko installation file {@link BaseTask}:
 * <p>
 * download the update package file into a file-backed {@link Buffer} under the version directory,
 * and then pass the {@link Buffer} on down the chain.
 */

public class PackageFileWriter extends BaseTask {

    /**
     * Root of the per-package directories, set from init's second argument.
     */
    private File baseDir;

    private GeckoContext context;

    /**
     * Download update package file to the internal storage.
     *
     * @param chain       Task chain
     * @param packageInfo Update package {@link UpdatePackage} {@link Uri} package info
     * @return {@link Chain#proceed} result
     * @throws Throwable throws an exception while downloading the package data
     */
    public Object writeToFile(Chain<Pair<Buffer, UpdatePackage>> chain, Pair<Uri, UpdatePackage> packageInfo) throws Throwable {

        Logger.debug(decodeString("").intern(), decodeString("").intern(), packageInfo.second.getChannel());

        final UpdatePackage updatePackage = packageInfo.second;
        final String uri = packageInfo.first.toString();
        // The expected length from the package record is passed to both the buffer factory and the
        // download call.
        final long fullPackageSize = updatePackage.getFullPackage().getLength();

        final File versionDir = new File(baseDir,
                updatePackage.getAccessKey()
                        + File.separator
                        + updatePackage.getChannel()
                        + File.separator
                        + updatePackage.getVersion()
                        + decodeString("").intern());
        // Creates any missing parents; a directory that already exists is left as it is.
        versionDir.mkdirs();

        final File destFile = new File(versionDir,
                decodeString("").intern()
                        + File.separator
                        + extractFileName(updatePackage, uri));

        Buffer buffer = BufferFactory.create(context.getContext(), destFile, fullPackageSize);
        try {
            // save package data
            context.getNetWork().downloadTo(uri, fullPackageSize, new BufferOutputStream(buffer));

        } catch (final Throwable tr) {
            // Released here because the chain is never reached on this path, so the try-finally
            // below never runs for it.
            buffer.close();
            throw new GeckoException(
                    decodeString("").intern() + uri + decodeString("").intern() + updatePackage.getChannel() + decodeString("").intern()
                            + updatePackage.getFullPackage().getId() + decodeString("").intern() + tr.getMessage(), tr);
        }

        // The finally closes the buffer once downstream tasks return or throw. A close failure is
        // only logged, so it cannot replace their result or exception.
        try {
            return chain.proceed(new Pair<Buffer, UpdatePackage>(buffer, updatePackage));
        } catch (final Exception e) {
            throw e;
        } finally {
            try {
                buffer.close();
            } catch (final Exception e) {
                Logger.warn(decodeString("").intern(), decodeString("").intern(), e);
            }

        }
    }

    /**
     * @param updatePackage {@link UpdatePackage}
     * @param urlStr        {@link String}
     * @return {@link String}，extract file name.
     */
    public static String extractFileName(final UpdatePackage updatePackage, final String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            // An empty URL is rejected up front, and the message reports the channel because there
            // is no URL text to show.
            throw new RuntimeException(decodeString("").intern() + updatePackage.getChannel());
        }
        int idx = urlStr.lastIndexOf(decodeString("").intern());
        if (idx == -1) {
            throw new RuntimeException(decodeString("").intern() + urlStr);
        } else {
            // Skips the delimiter itself: for a 20-character URL whose last delimiter is at index
            // 12, idx becomes 13 and the name is the 7 characters from 13 to 19.
            idx++;
        }
        final String fileName = urlStr.substring(idx);
        // A URL that ends in the delimiter leaves an empty name, which is rejected here.
        if (TextUtils.isEmpty(fileName)) {
            throw new RuntimeException(decodeString("").intern() + urlStr);
        }

        return fileName;
    }

    @Override
    protected void init(final Object... args) {
        super.init(args);
        // The argument order is fixed: args[0] must be a GeckoContext and args[1] the base File,
        // or these casts throw.
        context = (GeckoContext) args[0];
        baseDir = (File) args[1];
    }

    @Override
    public Object intercept(final Chain chain, final Object input) throws Throwable {
        return writeToFile(chain, (Pair<Uri, UpdatePackage>) input);
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Each character is transformed by its index modulo 4, either by XOR with one of three
            // keys or, at every fourth position, by a bitwise complement. The char cast keeps only
            // the low 16 bits of each key.
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x23568));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x5692b4e6));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x124ac41b));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
