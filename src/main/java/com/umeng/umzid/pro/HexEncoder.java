/*
 * Turns a byte array into a string of two table characters per byte, high nibble first, with the
 * 16-entry table taken from yY. A null array gives null and an empty one gives an empty string.
 */
package com.umeng.umzid.pro;

public class HexEncoder {

	public static String encode(byte[] source) {
		if (source == null) {
			return null;
		}
		
		char[] buffer;
		// The table must hold at least 16 chars, since nibble values 0 to 15 index it.
		char[] encodedStr = yY("").intern().toCharArray();
		buffer = new char[source.length * 2];
		for (int i = 0; i < source.length; i++) {
			// The mask turns negative bytes into 128–255: byte -1 becomes 255, so both of its
			// chars come from index 15.
			int bt = source[i] & 0xFF;
			int index = i * 2;
			// For byte 0xA5 (165) this picks index 10, and the next line picks index 5.
			buffer[index] = encodedStr[bt >>> 4];
			buffer[index + 1] = encodedStr[bt & 0xF];
		}
		
		return new String(buffer);
	}

    // Reverses a per-position character mask.
    private static String yY(String input) {
        // Same positional XOR and complement scheme, with this class's own three constants.
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x000397ab));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5839df02));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xdb2e8c7c));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }
}
