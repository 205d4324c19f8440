/*
 * Sleeps the current thread without letting any throwable escape, and holds a private
 * per-character transform.
 */
package com.umeng.umzid.pro;

public class ThreadUtils {
	public static void sleep(long t) {
		try {
			// An interruption or any other throwable ends the sleep early and is dropped, so the
			// caller gets no signal of it.
			Thread.sleep(t);
		} catch (Throwable t2) {

		}
	}

    // Reverses a per-position character mask.
    private static String AQ(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The output has one char per input char; for example, a four-char input uses each
            // branch once, in order.
            switch (i % 4) {
                case 0:
                    // The cast to char keeps only the low 16 bits of the XOR result.
                    sb.append((char) (chars[i] ^ 0x00038b05));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5838775e));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xd986df3e));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }
}
