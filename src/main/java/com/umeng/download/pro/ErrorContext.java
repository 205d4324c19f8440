/*
 * Describes where a parse error happened, as source text plus a line and a column, and carries a
 * shared table of eleven interned strings built by the private transform routine when the
 * interface is initialized.
 */
package com.umeng.download.pro;

public interface ErrorContext {
   public static final String[] STRINGS = new String[]{
           decodeString("").intern(), decodeString("").intern(),
           decodeString("").intern(), decodeString("").intern(),
           decodeString("").intern(), decodeString("").intern(),
           decodeString("").intern(), decodeString("").intern(),
           decodeString("").intern(), decodeString("").intern(),
           decodeString("").intern()};

   /**
    * Text that ParseFailureException places between two fixed fragments in its message.
    */
   String getSource();

   /**
    * Copied into ParseFailureException.line; without a context that field stays -1.
    */
   int getLine();

   int getColumn();

   /**
    * Builds a new string char by char: positions 0, 1 and 2 modulo 4 are XORed with their own
    * constant and cast back to char, so only the low 16 bits of each constant count, and every
    * fourth char is bitwise inverted.
    */
   private static String decodeString(String paramString) {
      StringBuilder sb = new StringBuilder();
      char[] chars = paramString.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (chars[i] ^ 0x44493));
               break;
            case 1:
               sb.append((char) (chars[i] ^ 0x587416c2));
               break;
            case 2:
               sb.append((char) (chars[i] ^ 0xac9ffc5b));
               break;
            default:
               sb.append((char) (~chars[i]));
               break;
         }
      }
      return sb.toString();
   }
}
