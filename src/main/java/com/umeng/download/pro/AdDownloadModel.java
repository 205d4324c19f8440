package com.umeng.download.pro;

/** The download model of an ad, whose install may wait for the user; its model type tells how it is handled. */
public class AdDownloadModel extends MutableDownloadError implements PendingInstallTask {

    public void setModelType(long modelType) {
        this.modelType = modelType;
    }
}
