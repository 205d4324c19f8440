/*
 * Maps each getCodeX accessor to one Android resource id by decoding a name and passing it to a
 * ResourceHelper lookup: view ids, color ids, a drawable id, a layout id, a style id, and
 * getIdentifier for the methods that decode two names. No result is cached, so every call decodes
 * its names again and repeats the lookup. The class holds no state, so its methods can be called
 * in any order.
 */
package com.ss.android.socialbase.appdownloader;

public class AppDownloadCodes {

    public static int getCodeI(){
        // intern() returns the pooled copy of the decoded name, so repeated calls hand
        // ResourceHelper the same String instance.
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeR(){
        return ResourceHelper.getColorId(decode("").intern());
    }

    public static int getCodeP(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeT(){
        // Unlike the single-name lookups, this call decodes two names and passes both, each
        // interned on its own.
        return ResourceHelper.getIdentifier(decode("").intern(), decode("").intern());
    }

    public static int getCodeV(){
        return ResourceHelper.getIdentifier(decode("").intern(), decode("").intern());
    }

    public static int getCodeS(){
        return ResourceHelper.getDrawableId(decode("").intern());
    }

    public static int getCodeH(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeJ(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeA(){
        return ResourceHelper.getLayoutId(decode("").intern());
    }

    public static int getCodeM(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeO(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeQ(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeU(){
        return ResourceHelper.getIdentifier(decode("").intern(), decode("").intern());
    }

    public static int getCodeK(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeB(){
        return ResourceHelper.getColorId(decode("").intern());
    }

    public static int getCodeF(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeD(){
        return ResourceHelper.getIdentifier(decode("").intern(), decode("").intern());
    }

    public static int getCodeN(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeG(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeL(){
        return ResourceHelper.getViewId(decode("").intern());
    }

    public static int getCodeE(){
        return ResourceHelper.getStyleId(decode("").intern());
    }

    public static int getCodeC(){
        return ResourceHelper.getIdentifier(decode("").intern(), decode("").intern());
    }

    // Decodes an obfuscated string literal with a rotating per-position key.
    private static String decode(String param) {
        // Decoding works one char at a time, and the index modulo 4 picks the operation, so the
        // output always has exactly as many chars as the input.
        StringBuilder sb = new StringBuilder();
        char[] chars = param.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    // The XOR is computed as an int and the (char) cast keeps only its low 16
                    // bits, so key bits above bit 15 never reach the output.
                    sb.append((char)(chars[i] ^ 0x3ef47));
                    break;
                case 1:
                    sb.append((char)(chars[i] ^ 0x58570621));
                    break;
                case 2:
                    sb.append((char)(chars[i] ^ 0x4354a6a9));
                    break;
                default:
                    // Every fourth char, at indices 3, 7, 11 and so on, is bitwise inverted
                    // instead of XORed.
                    sb.append((char)~chars[i]);
            }
        }
        return sb.toString();
    }
}
