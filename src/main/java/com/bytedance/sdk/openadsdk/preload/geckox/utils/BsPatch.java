/*
 * Applies bsdiff patches with the jbsdiff library. Both the old file and the patch are held wholly
 * in memory.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

public final class BsPatch {

    private BsPatch() {
    }

    /** Applies a bsdiff patch to the old file and writes the result to outDir/name. */
    public static void patch(File oldFile, File patchFile, File outDir, String name) throws Exception {
        byte[] old = Files.readAllBytes(oldFile.toPath());
        byte[] patch = Files.readAllBytes(patchFile.toPath());
        // The result of mkdirs is not checked; if the folder can't be made, the FileOutputStream
        // constructor throws.
        outDir.mkdirs();
        OutputStream out = new FileOutputStream(new File(outDir, name));
        try {
            Patch.patch(old, patch, out);
        } finally {
            // Closed even when patching throws, which can leave a partial file at outDir/name.
            out.close();
        }
    }
}
