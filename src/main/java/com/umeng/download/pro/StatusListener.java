/*
 * Declares no abstract methods, so an anonymous implementation such as the one
 * DownloadSpaceCheckTask registers in CallbackRegistry needs no overrides. Its only member is a
 * private static helper usable just inside this interface.
 */
package com.umeng.download.pro;

public interface StatusListener {

    // 解码字符串
    private static String decode(String s) {
        // Maps each char by its index mod 4: XOR with one of three constants for indices 0 to 2
        // and a bitwise complement for index 3. The cast to char drops the bits above 16.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x2eec0));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x56d82bc0));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x13b10c40));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
