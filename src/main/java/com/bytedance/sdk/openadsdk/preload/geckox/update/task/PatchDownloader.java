/*
 * Downloads the patch for an update package into a cache file through a buffer, then hands that
 * buffer and the update package to the next task. init reads a GeckoContext and a cache directory
 * from its first two arguments. The context supplies the Android context for the buffer and the
 * network client for the download. The input pair carries the patch URI and the update package.
 * The patch length recorded in the update package sizes both the buffer and the download.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.task;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.GeckoException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

import java.io.File;

public class PatchDownloader extends BaseTask {

    private GeckoContext downloader;
    private File cacheDir;

    @Override
    protected void init(Object... args) {
        super.init(args);

        this.downloader = (GeckoContext) args[0];
        this.cacheDir = (File) args[1];
    }

    public Object download(Chain<Pair<Buffer, UpdatePackage>> chain,
                           Pair<Uri, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        UpdatePackage updatePackage = param.second;
        String patchUrl = param.first.toString();  //此处是为了获取param.first对应的String值 -- patch的Url
        // The expected size comes from the update package, not from the server response.
        long patchSize = updatePackage.getPatch().getLength();

        //创建一个File类对象 -- patch文件的下载地址
        File patchDownloadDir = new File(
                cacheDir,
                updatePackage.getAccessKey() + File.separator
                        + updatePackage.getChannel() + File.separator
                        + updatePackage.getVersion() + decode("").intern()
        );
        // mkdirs creates each missing parent and returns false, without throwing, when the
        // directory already exists or cannot be made.
        patchDownloadDir.mkdirs();  //生成patch文件对应下载目录（包括了每一级的必要文件目录创建）

        //生成patch的下载子路径和命名
        File patchFile = new File(
                patchDownloadDir,
                decode("").intern()
        );

        //创建buffer对象对应下载路径
        Buffer buffer = BufferFactory.create(
                this.downloader.getContext(),
                patchFile,
                patchSize);

        //开始下载patch文件（注意抛异常处理）
        try {
            // On any failure the buffer is closed here, since no later task will receive it. The
            // GeckoException carries the URL, the channel, the patch id and the cause's message.
            downloader.getNetWork().downloadTo(
                    patchUrl,
                    patchSize,
                    new BufferOutputStream(buffer));
        } catch (Throwable e) {
            buffer.close();
            throw new GeckoException(decode("").intern()
                    + patchUrl
                    + decode("").intern() + updatePackage.getChannel()
                    + decode("").intern() + updatePackage.getPatch().getId()
                    + decode("").intern() + e.getMessage(),
                    e);
        }

        try {
            // After a successful download the buffer goes down the chain and is closed in finally
            // once later tasks return or throw, so they must finish with it inside proceed.
            return chain.proceed(new Pair<Buffer, UpdatePackage>(buffer, updatePackage));
        } finally {
            buffer.close();
        }
    }

    @Override
    public Object intercept(Chain chain, Object param) throws Throwable {
        return download(chain, (Pair) param);
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        // For index i the key is chosen by i % 4, so index 5 uses the second constant and index 7
        // is bitwise complemented; only the low 16 bits of each key affect the char.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x30e43));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x580d4b64));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe73124e2));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
