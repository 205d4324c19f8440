package com.bytedance.sdk.openadsdk.base;

public final class R {

    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // 按下标轮换使用三个异或密钥和按位取反
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x3611f));
                    break;
                case 1:
                    result.append((char) (c ^ 0x5829f67d));
                    break;
                case 2:
                    result.append((char) (c ^ 0x4f2c1800));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }


}
