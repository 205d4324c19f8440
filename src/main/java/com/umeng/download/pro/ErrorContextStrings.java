/*
 * Extends ErrorContext with only a private static transform helper, so implementers inherit
 * getSource, getLine, getColumn and the STRINGS table unchanged.
 */
package com.umeng.download.pro;

public interface ErrorContextStrings extends ErrorContext {
   /**
    * Same rotating four-position transform as ErrorContext's helper, with its own XOR constants
    * for positions 0 to 2 and inversion at position 3.
    */
   private static String decodeString46(String paramString) {
      StringBuilder sb = new StringBuilder();
      char[] chars = paramString.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (chars[i] ^ 0x4cc64));
               break;
            case 1:
               sb.append((char) (chars[i] ^ 0x59d214a0));
               break;
            case 2:
               sb.append((char) (chars[i] ^ 0x7b3a1a03));
               break;
            default:
               sb.append((char) (~chars[i]));
               break;
         }
      }
      return sb.toString();
   }
}
