/*
 * Fluent contract for setting up and running a download request. The with methods, bindEvent and
 * setDownloadListener return the builder so calls can be chained before start. The rest report
 * progress, timeout and validity, or reset and enable the request.
 */
package com.umeng.download.pro;

import android.content.Context;

public interface DownloadRequestBuilder {
    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        // Same position-modulo-4 scheme as the other decode helpers, with this interface's own
        // three XOR constants and a complement at every fourth position.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x46443));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58814c07));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xba9daabf));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Each setter returns a DownloadRequestBuilder, so callers chain them and finish with start.
     */
    DownloadRequestBuilder withRequest(DownloadError taskInfo);

    boolean isRetryable(int code);

    DownloadRequestBuilder withContext(Context context);

    DownloadRequestBuilder withHeaders(DownloadCallback downloadListener);

    DownloadRequestBuilder withOptions(ActionCallback downloadRequest);

    DownloadRequestBuilder bindEvent(int flags, DownloadParams adBiddingEngine);

    DownloadRequestBuilder setDownloadListener(ProgressCallback downloadUtility);

    /**
     * Takes a byte length together with a status code.
     */
    void updateProgress(long contentLength, int status);

    long getTimeout();

    boolean isValid();

    void reset();

    void start();

    void setEnabled(boolean enabled);

}
