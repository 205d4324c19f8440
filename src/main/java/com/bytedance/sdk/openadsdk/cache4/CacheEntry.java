/*
 * Immutable record of one cached item, built by callers for PageCache.put and rebuilt from a row
 * by PageCache.get; type selects which in-memory map PageCache uses.
 */
package com.bytedance.sdk.openadsdk.cache4;

public class CacheEntry {
    /**
     * Key, value and extra are bound with bindString in PageCache.put, which throws on null; put
     * swallows that, so a null leaves the entry in memory but not in the database.
     */
    public final String key;
    public final int expiry;
    public final int type;
    public final String extra;

    public final String value;

    public CacheEntry(String key, String value, int expiry, int type, String extra) {
        this.key = key;
        this.value = value;
        this.expiry = expiry;
        this.type = type;
        this.extra = extra;
    }

    /**
     * 对字符串进行解密
     *
     * @param encodedValue 需要解密的字符串
     * @return 解密后的字符串
     */
    private static String decodeString(String encodedValue) {
        StringBuilder decodedValue = new StringBuilder();
        char[] encodedCharArray = encodedValue.toCharArray();

        // Output length equals input length: positions 0 to 2 (index mod 4) are XORed with a
        // constant cut to 16 bits by the char cast, and position 3 is bitwise inverted.
        for (int i = 0; i < encodedCharArray.length; i++) {
            switch (i % 4) {
                case 0:
                    decodedValue.append((char) (encodedCharArray[i] ^ 0x3de3b));
                    break;
                case 1:
                    decodedValue.append((char) (encodedCharArray[i] ^ 0x58552604));
                    break;
                case 2:
                    decodedValue.append((char) (encodedCharArray[i] ^ 0x1dac8098));
                    break;
                default:
                    decodedValue.append((char) ~encodedCharArray[i]);
                    break;
            }
        }

        return decodedValue.toString();
    }
}
