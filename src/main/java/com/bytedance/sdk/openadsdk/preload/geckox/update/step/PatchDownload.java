/*
 * Downloads patch bytes from a URI into a file-backed buffer in a cache directory, then passes a
 * Buffer and UpdatePackage pair on. init expects a GeckoContext at index 0, which provides the
 * Context and the network client, and a cache root File at index 1. The step turns a Uri pair into
 * a Buffer pair, so the next step must accept buffers. If the download throws, the buffer is
 * closed and a GeckoException is raised. Otherwise the buffer is closed after the rest of the
 * chain returns.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.step;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.BufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.GeckoException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

import java.io.File;

/**
 * 下载增量包
 */
public class PatchDownload extends BaseTask {

    /**
     * Provides the Android Context for buffer creation and the network client used for the
     * download.
     */
    private GeckoContext downloader;
    /**
     * Root under which per-key, per-channel and per-version download directories are created.
     */
    private File cacheDir;

    @Override
    protected void init(Object... objects) {
        super.init(objects);
        downloader = (GeckoContext) objects[0];
        // The second init argument must be a File, or this cast fails.
        cacheDir = (File) objects[1];
    }

    @Override
    public Object intercept(Chain chain, Object arg) throws Throwable {
        Pair<Uri, UpdatePackage> param = (Pair<Uri, UpdatePackage>) arg;
        return downloadPatch(chain, param);
    }

    public Object downloadPatch(final Chain<Pair<Buffer, UpdatePackage>> chain, final Pair<Uri, UpdatePackage> param) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), param.second.getChannel());
        UpdatePackage target = param.second;
        String url = param.first.toString();
        // The expected size from the patch metadata is used both to size the buffer and to bound
        // the download.
        long patchLength = target.getPatch().getLength();

        // The path is cacheDir/accessKey/channel/ followed by the version and a suffix. For
        // example, key k, channel c and version 7 give cacheDir/k/c/7 plus that suffix.
        File downloadDir = new File(cacheDir,
                target.getAccessKey() + File.separator +
                        target.getChannel() + File.separator +
                        (target.getVersion()) + decode("").intern());
        // Creates any missing parent directories so the buffer's backing file can be created
        // inside.
        downloadDir.mkdirs();
        File downloadTmp = new File(downloadDir, decode("").intern());

        // The buffer is backed by downloadTmp and preallocated to patchLength.
        Buffer buffer = BufferFactory.create(downloader.getContext(), downloadTmp, patchLength);
        try {
            // Streams the response through a BufferOutputStream directly into the buffer.
            downloader.getNetWork().downloadTo(url, patchLength, new BufferOutputStream(buffer));
        } catch (Throwable throwable) {
            // Closes the buffer before rethrowing so a failed download does not leave it open.
            buffer.close();
            // The message combines URL, channel, patch id and cause.
            throw new GeckoException(decode("").intern() + url +
                    decode("").intern() + target.getChannel() +
                    decode("").intern() + target.getPatch().getId() +
                    decode("").intern() + throwable.getMessage(), throwable);
        }
        try {
            return chain.proceed(new Pair<>(buffer, param.second));
        } finally {
            // Closes the buffer after the rest of the chain finishes, whether it returned or
            // threw.
            buffer.close();
        }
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
                    builder.append((char) (cs[i] ^ 0x228b0));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56914d06));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x10a31623));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
