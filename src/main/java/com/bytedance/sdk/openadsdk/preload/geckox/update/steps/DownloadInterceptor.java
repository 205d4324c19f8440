/*
 * Downloads a package's full archive from the URI in the incoming pair into a file-backed buffer
 * under rootDir/accessKey/channel/version, then proceeds with the buffer and package. init must
 * run first, since download reads the GeckoContext and rootDir it stores. The buffer is closed
 * after a failed download, and again once the rest of the chain returns or throws.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update.steps;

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

public class DownloadInterceptor extends BaseTask {

    private GeckoContext client;
    private File rootDir;

    public Object download(Chain<Pair<Buffer, UpdatePackage>> chain, Pair<Uri, UpdatePackage> task) throws Throwable {
        String interned = decode("").intern();
        Logger.debug(interned, decode("").intern(), task.second.getChannel());
        UpdatePackage updatePackage = task.second;
        String uri = task.first.toString();
        // The full-package length both sizes the buffer and is passed to downloadTo as the
        // expected size.
        long length = updatePackage.getFullPackage().getLength();

        File file = new File(this.rootDir, updatePackage.getAccessKey() + File.separator + updatePackage.getChannel() + File.separator + updatePackage.getVersion() + decode("").intern());
        // Creates every missing directory on the accessKey/channel/version path in one call; its
        // boolean result is ignored.
        file.mkdirs();
        File buffFile = new File(file, decode("").intern());
        Buffer buffer = BufferFactory.create(
                this.client.getContext(),
                buffFile,
                length
        );
        try {
            this.client.getNetWork().downloadTo(uri, length, new BufferOutputStream(buffer));
        } catch (Throwable e) {
            // Closes here because the finally below covers only chain.proceed; the original error
            // stays attached as the cause.
            buffer.close();
            throw new GeckoException(decode("").intern() + uri + decode("").intern()
                    + updatePackage.getChannel() + decode("").intern()
                    + updatePackage.getFullPackage().getId()
                    + decode("").intern() + e.getMessage(), e);
        }
        // Later steps must finish with the buffer before proceed returns, since the finally closes
        // it on both return and throw.
        try {
            return chain.proceed(new Pair<>(buffer, updatePackage));
        } finally {
            buffer.close();
        }
    }

    @Override
    protected void init(Object[] objects) {
        super.init(objects);
        // The argument array must hold a GeckoContext at index 0 and a File at index 1, or the
        // casts throw ClassCastException.
        this.client = (GeckoContext) objects[0];
        this.rootDir = (File) objects[1];
    }

    @Override
    public Object intercept(Chain chain, Object o) throws Throwable {
        return download(chain, (Pair) o);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Positions 0, 1 and 2 modulo four XOR with their own constant, position 3 is
            // complemented, and the char cast keeps the low 16 bits; index 6 gives 6 % 4 = 2, the
            // third constant.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x467fd));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5881bd44));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xbac77cc3));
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
