/*
 * Declares the configuration a host must supply: app id, version and channel, three keyed
 * parameter maps (one holding integers) and a list of filter keys, plus a private char-mapping
 * helper.
 */
package com.umeng.download.pro;

import java.util.List;
import java.util.Map;

public interface ConfigProvider {
    public String getAppId();

    public String getAppVersion();

    public String getChannel();

    public Map<String, Object> getParams();

    public Map<String, Object> getExtras();

    public Map<String, Integer> getIntegerParams();

    public List<String> getFilterKeys();
    
    /**
     * Maps a string char by char: each char is XORed with one of four constants picked by its
     * index mod 4, the last of which flips every bit, and the cast keeps only the low 16 bits.
     */
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x4e04d));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59d45e39));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xa1014ef3));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ ~0));
                    break;
            }
        }
        return sb.toString();
    }
}
