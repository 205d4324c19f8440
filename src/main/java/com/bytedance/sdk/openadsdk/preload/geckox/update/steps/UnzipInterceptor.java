/*
 * Extracts the zip held in the incoming buffer into the directory containing the buffer's file,
 * moves the extracted channel folder to a fixed name there, and proceeds with the buffer's file
 * and package. The buffer is rewound before reading and closed after extraction succeeds.
 * Extraction errors and a failed move both throw RuntimeException with channel, package id and
 * path details, stopping the chain.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.steps;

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

public class UnzipInterceptor extends BaseTask {

    public Object unpack(Chain<Pair<File, UpdatePackage>> chain, Pair<Buffer, UpdatePackage> task) throws Throwable {
        String interned = decode("").intern();
        Logger.debug(interned, decode("").intern(), task.second.getChannel());
        Buffer first = task.first;
        // Rewinding lets the extractor read the archive from its first byte.
        first.seek(0L);
        UpdatePackage updatePackage = task.second;
        File bufferFile = first.getFile();
        File parentFile = bufferFile.getParentFile();
        try {
            // The channel name is handed to the extractor, and the lines below expect the output
            // at parentFile/<channel>.
            ZipExtractor.unzip(new BufferInputStream(first), parentFile.getAbsolutePath(), updatePackage.getChannel());
            // After extraction only the buffer's File is used, so the buffer itself is closed
            // here.
            first.close();
        } catch (Exception e) {
            throw new RuntimeException(decode("").intern() + updatePackage.getChannel()
                    + decode("").intern() + updatePackage.getFullPackage().getId()
                    + decode("").intern() + parentFile.getAbsolutePath()
                    + decode("").intern() + e.getMessage(), e);
        }
        File file = new File(parentFile, decode("").intern());
        // Clears any earlier extraction at the fixed name so the rename below has a free
        // destination.
        FileUtils.delete(file);
        File unpackedDir = new File(parentFile, updatePackage.getChannel());
        // The message records whether the target still exists, which helps tell a leftover target
        // from a missing source folder.
        if (!unpackedDir.renameTo(file)) {
            throw new RuntimeException(decode("").intern() + parentFile.getAbsolutePath()
                    + decode("").intern() + file.getAbsolutePath()
                    + decode("").intern() + file.exists());
        }
        // The next step gets the buffer's file, whose parent now holds both the archive and the
        // renamed extraction.
        return chain.proceed(new Pair<>(first.getFile(), updatePackage));
    }

    @Override
    public Object intercept(Chain chain, Object o) throws Throwable {
        // The input must be a Pair of Buffer and UpdatePackage; other element types fail with
        // ClassCastException inside unpack.
        return unpack(chain, (Pair) o);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Each char is transformed by its index modulo four, using three XOR constants for
            // indices 0 to 2 and a complement for index 3; index 7 gives 7 % 4 = 3 and is
            // complemented.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x33ba5));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x581bee06));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x1bde9486));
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
