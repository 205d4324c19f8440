package com.umeng.download.pro;

public abstract class LoggingDownloadListener implements DownloadCallback {
    private static final String TAG = "";

    @Override
    public void onStart(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    public void onResume(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    @Override
    public void onError(DownloadInfo parcelData, DownloadException downloadException) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, String.format(decode("").intern(), new Object[]{parcelData.getFileName(), downloadException != null ? downloadException.getErrorMessage() : decode("").intern()}));
        }
    }

    @Override
    public void onFailure(DownloadInfo parcelData, DownloadException downloadException) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, String.format(decode("").intern(), new Object[]{parcelData.getFileName(), downloadException != null ? downloadException.getErrorMessage() : decode("").intern()}));
        }
    }

    @Override
    public void onCanceled(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    @Override
    public void onProgress(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null && parcelData.getTotalSize() != 0) {
            DownloadLogger.debug(TAG, parcelData.getFileName() + decode("").intern() + ((int) ((((float) parcelData.getDownloadedBytes()) / ((float) parcelData.getTotalSize())) * 100.0f)));
        }
    }

    @Override
    public void onPaused(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    @Override
    public void onSuccess(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    @Override
    public void onReady(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    @Override
    public void onRemoved(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    @Override
    public void onCompleted(DownloadInfo parcelData) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, decode("").intern() + parcelData.getFileName());
        }
    }

    @Override
    public void onWarning(DownloadInfo parcelData, DownloadException downloadException) {
        if (DownloadLogger.isDebugEnabled() && parcelData != null) {
            DownloadLogger.debug(TAG, String.format(decode("").intern(), new Object[]{parcelData.getFileName(), downloadException != null ? downloadException.getErrorMessage() : decode("").intern()}));
        }
    }

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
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
