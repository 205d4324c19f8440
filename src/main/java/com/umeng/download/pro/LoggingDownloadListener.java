/*
 * Logs each download lifecycle callback through DownloadLogger, but only while debug logging is
 * enabled and the DownloadInfo is non-null. Each callback prepends a fixed prefix to the download
 * name, or formats the name with an error message for error, failure and warning events.
 * Subclasses call these through super to keep the logging before adding their own behaviour.
 */
package com.umeng.download.pro;

public abstract class LoggingDownloadListener implements DownloadListener {
    /**
     * Tag passed with every debug line from this class.
     */
    private static final String TAG = "";

    @Override
    public void onStart(DownloadInfo parcelData) {
        // The isDebugEnabled check comes first, so no message string is built when debug logging
        // is off.
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    public void onResume(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    @Override
    public void onError(DownloadInfo parcelData, DownloadException downloadException) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            // The format gets two arguments, the name and the exception's message; a null
            // exception is replaced by a fixed fallback string, so formatting never dereferences
            // null.
            DownloadLogger.debug(TAG, String.format(decode("").intern(), new Object[]{parcelData.getName(), downloadException != null ? downloadException.getErrorMessage() : decode("").intern()}));
        }
    }

    @Override
    public void onFailure(DownloadInfo parcelData, DownloadException downloadException) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, String.format(decode("").intern(), new Object[]{parcelData.getName(), downloadException != null ? downloadException.getErrorMessage() : decode("").intern()}));
        }
    }

    @Override
    public void onCanceled(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    @Override
    public void onProgress(DownloadInfo parcelData) {
        // A zero total skips the log line, because float division by zero would yield NaN or
        // Infinity rather than a percentage.
        if (DownloadLogger.isDebugEnabled() && parcelData != null && parcelData.getTotalBytes() != 0) {
            // The ratio is scaled to a whole percent and truncated by the int cast: 512 of 2048
            // bytes gives 25, and 1999 of 2000 gives 99.95, logged as 99.
            DownloadLogger.debug(TAG, parcelData.getName() + decode("").intern() + ((int) ((((float) parcelData.getDownloadedBytes()) / ((float) parcelData.getTotalBytes())) * 100.0f)));
        }
    }

    @Override
    public void onPaused(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    @Override
    public void onSuccess(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    @Override
    public void onReady(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    @Override
    public void onRemoved(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    @Override
    public void onCompleted(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getName());
        }
    }

    @Override
    public void onWarning(DownloadInfo parcelData, DownloadException downloadException) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            // Uses the same two-argument format and null fallback as onError and onFailure.
            DownloadLogger.debug(TAG, String.format(decode("").intern(), new Object[]{parcelData.getName(), downloadException != null ? downloadException.getErrorMessage() : decode("").intern()}));
        }
    }

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            // Picks one of four XOR masks by index modulo 4; the char cast keeps only the low 16
            // bits, so the result has the input's length.
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (toCharArray[i] ^ 301101));
                    break;
                case 1:
                    stringBuilder.append((char) (toCharArray[i] ^ 1505924094));
                    break;
                case 2:
                    stringBuilder.append((char) (toCharArray[i] ^ 1178173849));
                    break;
                default:
                    stringBuilder.append((char) (toCharArray[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
