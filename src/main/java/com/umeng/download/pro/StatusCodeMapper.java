/*
 * Turns a numeric response status code into its message text through one switch. Each recognised
 * code returns the result of the private decode helper applied to that case's literal, passed
 * through intern so equal results share one String instance. Any code not listed returns the
 * literal "" directly, and no decode call happens. Only the code values named in the cases are
 * recognised.
 */
package com.umeng.download.pro;

public class StatusCodeMapper {
    // Returns the message for a response status code, or an empty string for unknown codes.
    public static String getMessage(int statueCode) {
        // The cases cover the 1xx to 5xx ranges plus 600, with gaps; 419, 420, 427 to 448, 450,
        // 452 to 499 and 508 all go to the default branch.
        switch (statueCode) {
            case 100:
                // decode builds a new String on every call, and intern makes repeated lookups of
                // the same code return one shared instance.
                return decode("").intern();
            case 101:
                return decode("").intern();
            case 102:
                return decode("").intern();
            case 200:
                return decode("").intern();
            case 201:
                return decode("").intern();
            case 202:
                return decode("").intern();
            case 203:
                return decode("").intern();
            case 204:
                return decode("").intern();
            case 205:
                return decode("").intern();
            case 206:
                return decode("").intern();
            case 207:
                return decode("").intern();
            case 300:
                return decode("").intern();
            case 301:
                return decode("").intern();
            case 302:
                return decode("").intern();
            case 303:
                return decode("").intern();
            case 304:
                return decode("").intern();
            case 305:
                return decode("").intern();
            case 306:
                return decode("").intern();
            case 307:
                return decode("").intern();
            case 400:
                return decode("").intern();
            case 401:
                return decode("").intern();
            case 402:
                return decode("").intern();
            case 403:
                return decode("").intern();
            case 404:
                return decode("").intern();
            case 405:
                return decode("").intern();
            case 406:
                return decode("").intern();
            case 407:
                return decode("").intern();
            case 408:
                return decode("").intern();
            case 409:
                return decode("").intern();
            case 410:
                return decode("").intern();
            case 411:
                return decode("").intern();
            case 412:
                return decode("").intern();
            case 413:
                return decode("").intern();
            case 414:
                return decode("").intern();
            case 415:
                return decode("").intern();
            case 416:
                return decode("").intern();
            case 417:
                return decode("").intern();
            // After 418 the list skips to 421, so a call with 419 or 420 returns the default "".
            case 418:
                return decode("").intern();
            case 421:
                return decode("").intern();
            case 422:
                return decode("").intern();
            case 423:
                return decode("").intern();
            case 424:
                return decode("").intern();
            case 425:
                return decode("").intern();
            case 426:
                return decode("").intern();
            // 449 and 451 are the only recognised codes between 427 and 499.
            case 449:
                return decode("").intern();
            case 451:
                return decode("").intern();
            case 500:
                return decode("").intern();
            case 501:
                return decode("").intern();
            case 502:
                return decode("").intern();
            case 503:
                return decode("").intern();
            case 504:
                return decode("").intern();
            case 505:
                return decode("").intern();
            case 506:
                return decode("").intern();
            case 507:
                return decode("").intern();
            case 509:
                return decode("").intern();
            // 510 is the last 5xx case; 511 and above fall to the default unless the code is
            // exactly 600.
            case 510:
                return decode("").intern();
            case 600:
                return decode("").intern();
            // Negative codes, zero and any unlisted value all return "" without calling decode or
            // intern.
            default:
                return "";
        }
    }

    // Reverses the per-position XOR obfuscation of embedded strings.
    private static String decode(String s) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArr = s.toCharArray();
        for (int i = 0; i < cArr.length; i++) {
            // Each character is XORed with one of four constants picked by its index modulo 4, and
            // the cast to char keeps only the low 16 bits, so an input of n chars yields exactly n
            // output chars.
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (cArr[i] ^ 0x4312c));
                    break;
                case 1:
                    stringBuilder.append((char) (cArr[i] ^ 0x5871d3e7));
                    break;
                case 2:
                    stringBuilder.append((char) (cArr[i] ^ 0x85a78e20));
                    break;
                default:
                    // XOR with 65535 flips all 16 bits of the char at every fourth position.
                    stringBuilder.append((char) (cArr[i] ^ 65535));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
