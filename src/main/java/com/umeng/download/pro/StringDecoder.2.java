package com.umeng.download.pro;

class StringDecoder {
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3cb03));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x584957e1));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x115629df));
                    break;
                default:
                    builder.append((char) (~chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
