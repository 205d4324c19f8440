/*
 * Extracts a zip stream into a destination directory. It refuses any entry outside the channel's
 * folder by two checks: the name must start with the channel and a slash, and the canonical path
 * must lie under the canonical channel directory, which catches ".." segments. Entries written
 * before a refusal or an error stay on disk.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {

    private ZipExtractor() {
    }

    /** Unzips a package, whose entries all lie in one top-level folder named after its channel, into destDir. */
    public static void unzip(InputStream in, String destDir, String channel) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        // The trailing separator keeps a sibling folder such as "channel2" from passing the prefix
        // test for "channel".
        String channelDir = new File(destDir, channel).getCanonicalPath() + File.separator;
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName();
            if (!name.startsWith(channel + "/")) {
                throw new IOException("entry " + name + " is outside the channel folder " + channel);
            }
            File target = new File(destDir, name);
            // Adding the separator lets the folder's own entry, "channel/", pass, since its path
            // plus the separator equals channelDir.
            if (!(target.getCanonicalPath() + File.separator).startsWith(channelDir)) {
                throw new IOException("entry " + name + " is outside the channel folder " + channel);
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                int n;
                // read returns -1 at the end of the current entry, not of the whole stream.
                // Neither stream is closed here.
                while ((n = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        }
    }
}
