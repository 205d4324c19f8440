/*
 * Gives subclasses a default getSegments that returns null, on top of the FileCheckListener
 * contract they must still implement. The private static helper maps each char through an XOR mask
 * picked by its index modulo 4 and returns a string of the same length.
 */
package com.umeng.download.pro;

public abstract class ChunkInfoProvider implements FileCheckListener {
    /**
     * The default always returns null, so a caller must handle null unless a subclass overrides
     * this to return an array.
     */
    public int[] getSegments() {
        return null;
    }

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (toCharArray[i] ^ 344749));
                    break;
                case 1:
                    stringBuilder.append((char) (toCharArray[i] ^ 1509713449));
                    break;
                case 2:
                    stringBuilder.append((char) (toCharArray[i] ^ 375013357));
                    break;
                default:
                    stringBuilder.append((char) (toCharArray[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
