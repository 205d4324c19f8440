/*
 * Keeps a switch value a, 255 by default, that gates two string getters. Both return the empty
 * string unless a is 0, in which case they return the interned result of zH.
 */
package com.umeng.umzid.pro;

public class mc {

	public static int a = 255;
	/**
	 * Writes hold the class lock; setting a to 0 is what lets b() and a() reach zH.
	 */
	public static synchronized void a(int i) {
		a = i;
	}

	public static String b() {
		if (a != 0) {
			return "";
		}
		return zH("").intern();
	}

	public static String a() {
		if (a != 0) {
			return "";
		}

		return zH("").intern();
	}

    // Reverses a per-position character mask.
    private static String zH(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Positions 0 to 2 of each group of four are XORed with their own key and position 3
            // is inverted, with every result cut to 16 bits.
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x0003d1dc));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5853c465));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x1c055afb));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }

}
