/*
 * Tests a URI's scheme against a fixed set of decoded constants and picks one value from several
 * candidate query parameters. Both methods get every constant they match or look up from the
 * private per-character decoder at the bottom.
 */
package com.umeng.download.pro;

import android.net.Uri;
import android.text.TextUtils;

public class DeepLinkParser {


    /**
     * A null URI or an empty or absent scheme gives false before any comparison. Matching uses
     * String.equals, so it is exact and case-sensitive.
     */
    public static boolean isSupportedScheme(Uri uri) {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) return false;
        return decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme)
                || decodeString("").intern().equals(scheme);
    }


    /**
     * The uri must be non-null, because getQueryParameter is called on it directly. Every
     * candidate parameter is read first, and the array order is the order handed to
     * PackageUtils.firstNonEmpty.
     */
    public static String extractQueryParam(Uri uri) {
        return PackageUtils.firstNonEmpty(new String[]{
                uri.getQueryParameter(decodeString("").intern()),
                uri.getQueryParameter(decodeString("").intern()),
                uri.getQueryParameter(decodeString("").intern()),
                uri.getQueryParameter(decodeString("").intern()),
                uri.getQueryParameter(decodeString("").intern())});
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(String in) {
        StringBuilder builder = new StringBuilder();
        char[] barr = in.toCharArray();
        // Each output char depends only on its position modulo 4. Positions 0 to 2 XOR with a
        // mask, and the cast to char keeps only the low 16 bits, so 0x40476 acts as 0x0476.
        // Position 3 flips every bit. Output length always equals input length.
        for (int j = 0; j < barr.length; j++) {
            switch (j % 4) {
                case 0:
                    builder.append((char) (barr[j] ^ 0x40476));
                    break;
                case 1:
                    builder.append((char) (barr[j] ^ 0x586335e1));
                    break;
                case 2:
                    builder.append((char) (barr[j] ^ 0x50fa9a1f));
                    break;
                default:
                    builder.append((char) ~barr[j]);
                    break;
            }
        }
        return builder.toString();
    }
}
