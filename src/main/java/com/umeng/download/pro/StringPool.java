/*
 * Reads a string-pool chunk from a binary stream and returns strings by index. parse checks the
 * chunk type and reads the header counts and start offsets. It keeps the per-string offset table
 * and the string bytes as packed ints, and reads past style offsets and style data without keeping
 * them. getString reads a 16-bit length and then that many 16-bit units.
 */
package com.umeng.download.pro;

import java.io.IOException;

public class StringPool {
   private int[] offsets;
   /**
    * Each int holds two 16-bit units; the unit at byte offset 0 within the int is its low half.
    */
   private int[] data;

   public static StringPool parse(BinaryReader input) throws IOException {
      ChunkValidator.checkChunkType(input, 1835009);
      int overallSize = input.readInt();
      int stringCount = input.readInt();
      int styleCount = input.readInt();
      // flags
      input.readInt();
      int stringsStart = input.readInt();
      int stylesStart = input.readInt();
      StringPool me = new StringPool();
      me.offsets = input.readIntArray(stringCount);
      if(styleCount != 0) {
         input.readIntArray(styleCount);
      }

      // String data ends where styles begin, or at the chunk end without styles. Example:
      // overallSize 200, stringsStart 60, stylesStart 0 gives 140 bytes, read as 35 ints.
      int stringsEndDec = stylesStart == 0?overallSize:stylesStart;
      int charactersByteSize = stringsEndDec - stringsStart;
      // Data is read as whole ints, so a size not divisible by 4 raises an IOException that
      // includes the size.
      if(charactersByteSize % 4 != 0) {
         throw new IOException(decodeString("").intern() + charactersByteSize + decodeString("").intern());
      } else {
         int charactersCount = charactersByteSize / 4;
         me.data = input.readIntArray(charactersCount);
         if(stylesStart != 0) {
            // Style bytes are read only to move the stream past the chunk.
            int stylesByteSize = overallSize - stylesStart;
            if(stylesByteSize % 4 != 0) {
               throw new IOException(decodeString("").intern() + stylesByteSize + decodeString("").intern());
            } else {
               int stylesCount = stylesByteSize / 4;
               input.readIntArray(stylesCount);
               return me;
            }
         } else {
            return me;
         }
      }
   }

   public String getString(int index) {
      // A negative or too-large index returns null instead of throwing.
      if(index >= 0 && this.offsets != null && index < this.offsets.length) {
         int offset = this.offsets[index];
         // The unit at the offset is the length. Example: offset 8 with length 2 reads byte
         // offsets 10 and 12, the high half of data[2] and the low half of data[3].
         int length = _readChar(this.data, offset);
         StringBuilder result = new StringBuilder(length);

         while(length != 0) {
            offset += 2;
            result.append((char)_readChar(this.data, offset));
            --length;
         }

         return result.toString();
      } else {
         return null;
      }
   }

   /**
    * Byte offsets 0 and 1 modulo 4 take the low 16 bits of the int, offsets 2 and 3 the high 16
    * bits through an unsigned shift.
    */
   private static final int _readChar(int[] data, int pos) {
      int v = data[pos / 4];
      return pos % 4 / 2 == 0?v & '\uffff':v >>> 16;
   }

   /**
    * Instances come only from parse.
    */
   private StringPool() {
   }

   /**
    * Rotating transform with its own XOR constants for positions 0 to 2 modulo 4 and inversion at
    * position 3.
    */
   private static String decodeString(String paramString) {
      StringBuilder sb = new StringBuilder();
      char[] chars = paramString.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (chars[i] ^ 0x46e16));
               break;
            case 1:
               sb.append((char) (chars[i] ^ 0x588c224e));
               break;
            case 2:
               sb.append((char) (chars[i] ^ 0xea737b5f));
               break;
            default:
               sb.append((char) (~chars[i]));
               break;
         }
      }
      return sb.toString();
   }
}
