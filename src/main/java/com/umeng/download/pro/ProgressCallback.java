package com.umeng.download.pro;

public interface ProgressCallback {
}
