/*
 * Rebuilds a full package by applying a downloaded binary patch to the locally installed version,
 * then passes a new buffer over the result to the next step. init takes a GeckoContext as its
 * first argument, and its Android Context is used to create that buffer. applyPatch first flushes
 * and closes the incoming buffer so the patch file on disk is complete. The patch file is deleted
 * whether patching succeeds or fails. The new buffer is closed once the rest of the chain returns
 * or throws.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.step;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.BsPatch;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * Patch操作
 */
public class PatchApply extends BaseTask {

    /**
     * Supplies the Android Context used when creating the output buffer; it is set by init and
     * must be set before intercept runs.
     */
    private GeckoContext bufferSource;

    @Override
    protected void init(Object... objects) {
        super.init(objects);
        // The first init argument must be a GeckoContext, or this cast fails.
        bufferSource = (GeckoContext) objects[0];
    }

    @Override
    public Object intercept(Chain chain, Object arg) throws Throwable {
        Pair<Buffer, UpdatePackage> param = (Pair<Buffer, UpdatePackage>) arg;
        return applyPatch(chain, param);
    }


    public Object applyPatch(final Chain<Pair<Buffer, UpdatePackage>> chain, final Pair<Buffer, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        File patchFile = param.first.getFile();
        // Flush must come before close so that BsPatch, which reads the file by path, sees all the
        // downloaded bytes.
        param.first.flush();
        param.first.close();
        // The site directory is two levels above the patch file. For example, a patch at A/B/p
        // gives siteDir A, under which installed versions live.
        File siteDir = patchFile.getParentFile().getParentFile();
        UpdatePackage target = param.second;
        // 本地已安装版本作为打补丁的基础
        File versionDir = new File(siteDir, target.getLocalVersion() + File.separator + decode("").intern());
        // The patched output is written beside the patch file.
        File tempFolder = new File(patchFile.getParentFile(), decode("").intern());
        // Removes output left by an earlier run so the new result is not mixed with stale data.
        FileUtils.delete(tempFolder);

        try {
            // Combines the installed base at versionDir with patchFile and writes the result into
            // the temp location's parent under the temp location's name.
            BsPatch.patch(versionDir, patchFile, tempFolder.getParentFile(), tempFolder.getName());
        } catch (Exception e) {
            // Wraps the failure with channel, patch id and cause so the log shows which package
            // failed.
            throw new RuntimeException(decode("").intern() + target.getChannel() +
                    decode("").intern() + target.getPatch().getId() +
                    decode("").intern() + e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike, so a failed patch cannot be retried from this
            // same file.
            FileUtils.delete(patchFile);
        }
        // The buffer is sized from the patched output's actual length on disk.
        Buffer buffer = BufferFactory.create(bufferSource.getContext(), tempFolder, tempFolder.length());
        try {
            return chain.proceed(new Pair<>(buffer, param.second));
        } finally {
            // Closes the new buffer even if a later step throws.
            buffer.close();
        }
    }

    /**
     * Same scheme as the other steps, with this class's own keys: XOR on positions 0 to 2 mod 4,
     * keeping only the low 16 bits of each key, and bit inversion on position 3 mod 4.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x35ca6));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x58297dc7));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x4f0160dd));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
