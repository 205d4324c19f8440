/*
 * Applies a downloaded binary diff to the installed copy of a channel's package, producing a new
 * full package file that is passed down the chain in a fresh buffer. init takes the GeckoContext
 * from its first argument, and applyPatch needs it to build that buffer, so init must run first.
 * The steps run in order: the patch buffer is flushed and closed, the source file is found under
 * the local version directory, and BsPatch writes the output beside the patch. The patch file is
 * then deleted whether patching succeeded or not.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.task;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.PackageFileWriter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.BsPatch;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

public class PatchApplier extends BaseTask {

    private GeckoContext environment;

    @Override
    protected void init(Object... args) {
        super.init(args);

        this.environment = (GeckoContext) args[0];
    }

    public Object applyPatch(Chain<Pair<Buffer, UpdatePackage>> chain,
                             Pair<Buffer, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        Buffer patch = param.first;

        File patchFile = patch.getFile();

        // Flush and close before BsPatch opens patchFile by path, so every buffered byte is on
        // disk and the buffer no longer holds the file.
        patch.flush();
        patch.close();

        //此处创建得到了最基础的存储patch文件的文件夹（父级目录）
        File channelRoot = patchFile.getParentFile().getParentFile();

        UpdatePackage updatePackage = param.second;

        //本地版本目录下的第一个文件作为打补丁的源文件
        File sourceDir = new File(
                channelRoot,
                updatePackage.getLocalVersion() + File.separator + decode("").intern()
        );

        // listFiles gives null for a missing or unreadable directory and an empty array for an
        // empty one; either way applying stops, with the directory path in the message.
        File[] sourceFiles = sourceDir.listFiles();
        if (sourceFiles == null || sourceFiles.length == 0) {
            throw new RuntimeException(decode("").intern() + sourceDir.getAbsolutePath());
        }
        // Only the first entry is taken, and listFiles returns entries in no fixed order.
        File sourceFile = sourceFiles[0];

        //创建patch文件的File对象准备进行对应的生成和打补丁
        File targetPatchFile = new File(
                patchFile.getParentFile(),
                decode("").intern() + File.separator
                        + PackageFileWriter.extractFileName(
                        updatePackage,
                        updatePackage.getFullPackage().getUrlList().get(0))
        );
        // Remove any output left by an earlier run so BsPatch writes a fresh file.
        FileUtils.delete(targetPatchFile);

        //开始执行补丁的操作(合并的操作)
        try {
            BsPatch.patch(sourceFile, patchFile, targetPatchFile.getParentFile(), targetPatchFile.getName());
        } catch (Exception e) {
            throw new RuntimeException(decode("").intern() + updatePackage.getChannel()
                    + decode("").intern() + updatePackage.getPatch().getId()
                    + decode("").intern() + e.getMessage(), e);
        } finally {
            // The patch is deleted on success and on failure alike, so another attempt needs a new
            // download.
            FileUtils.delete(patchFile);
        }

        // The new buffer is sized from the patched file's length on disk.
        Buffer buffer = BufferFactory.create(
                this.environment.getContext(),
                targetPatchFile,
                targetPatchFile.length());

        try {
            // Later tasks use this buffer while it is open; it is closed only after they return or
            // throw.
            return chain.proceed(new Pair<Buffer, UpdatePackage>(buffer, updatePackage));
        } finally {
            buffer.close();
        }
    }

    @Override
    public Object intercept(Chain chain, Object param) throws Throwable {
        return applyPatch(chain, (Pair) param);
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        // Position decides the key: index mod 4 values 0, 1 and 2 XOR with the three constants,
        // and 3 complements the char; the cast keeps the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2fffa));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56da0eea));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x158d65c6));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
