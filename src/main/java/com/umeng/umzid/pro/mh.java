/*
 * Exposes a public string field that starts empty and a method a(String) whose body is empty, so
 * calling it has no effect. Bw maps a string through a four-position XOR and inversion cycle.
 */
package com.umeng.umzid.pro;

public class mh {
	public static String a = "";

	/**
	 * The argument is ignored and no state changes.
	 */
	public static final void a(final String s) {
	}

    // Reverses a per-position character mask.
    private static String Bw(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Index mod 4 chooses the key, and the fourth character of each group is inverted
            // instead of XORed.
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x000350f3));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x581e94f9));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x1df7dbc6));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }

}
