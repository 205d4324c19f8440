/*
 * Declares a positioned, random-access read over a cached file, along with close, total-length and
 * completion queries; FileCacheStream implements it.
 */
package com.bytedance.sdk.openadsdk.core.video.cache.file;

import java.io.IOException;

public interface CacheStream {
    // 按字符位置异或还原字符串
    private static String decodeString(String str) {
        // Decodes by XORing each character with a constant picked by index modulo 4, or by
        // bit-inverting it at every fourth index.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int value;
            switch (i % 4) {
                case 0:
                    value = charArray[i] ^ 0x3dfcd;
                    break;
                case 1:
                    value = charArray[i] ^ 0x585537aa;
                    break;
                case 2:
                    value = charArray[i] ^ 0x1dae6500;
                    break;
                default:
                    value = ~charArray[i];
                    break;
            }
            sb.append((char) value);
        }
        return sb.toString();
    }
    /**
     * 读取文件的某部分数据
     *
     * @param offset     起始地址
     * @param buffer     数据缓存区
     * @param byteOffset 缓存区写入起点
     * @param size       读取长度
     */
    int read(long offset, byte[] buffer, int byteOffset, int size) throws IOException;

    /**
     * 释放资源
     */
    void close() throws IOException;

    /**
     * 返回文件的整体长度
     */
    long length2() throws IOException;

    /**
     * In FileCacheStream this flag is set true when a download starts, and cleared only after the
     * finished file is in place.
     */
    boolean isComplete();

}
