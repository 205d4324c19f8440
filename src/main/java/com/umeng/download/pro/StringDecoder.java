package com.umeng.download.pro;

public interface StringDecoder {

    private static String decodeKey(String keyEncoded) {
        StringBuilder key = new StringBuilder();
        char[] chars = keyEncoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i % 4 == 0) {
                key.append((char) (chars[i] ^ 0x3d955));
            } else if (i % 4 == 1) {
                key.append((char) (chars[i] ^ 0x5854a984));
            } else if (i % 4 == 2) {
                key.append((char) (chars[i] ^ 0x1d81555e));
            } else {
                key.append((char) (~chars[i]));
            }
        }
        return key.toString();
    }
}
