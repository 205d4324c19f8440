package com.umeng.download.pro;

/** The image settings that the host app may give ConfigManager. */
public class ImageConfig {
}
