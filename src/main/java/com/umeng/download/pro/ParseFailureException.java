/*
 * Checked exception for parse failures. Its message joins the caller's text, the context's source
 * and the cause's string form with fixed fragments, and it keeps the context's line and column.
 * printStackTrace prints the message followed by the cause's own trace when a cause is present.
 */
package com.umeng.download.pro;

public class ParseFailureException extends Exception {
   /**
    * Stays -1 when no context is given, and column then copies it.
    */
   protected int line = -1;
   protected int column;
   protected Throwable cause;

   public void printStackTrace() {
      if(this.cause == null) {
         super.printStackTrace();
      } else {
         // Locks System.err so the message line and the cause's trace are not interleaved with
         // other writers that lock it too.
         synchronized(System.err) {
            System.err.println(super.getMessage() + decodeString("").intern());
            this.cause.printStackTrace();
         }
      }

   }

   public ParseFailureException(String message, ErrorContext context, Throwable cause) {
      // Each part is added only when its input is non-null; a null message drops both the text and
      // its trailing fragment.
      super((message == null?"":message + decodeString("").intern()) + (context == null?"":decodeString("").intern() + context.getSource() + decodeString("").intern()) + (cause == null?"":decodeString("").intern() + cause));
      // Runs before the context check, so without a context both line and column are -1.
      this.column = this.line;
      if(context != null) {
         this.line = context.getLine();
         this.column = context.getColumn();
      }

      // Stored only here and not passed to Throwable, so Throwable.getCause returns null; the
      // overridden printStackTrace reads this field.
      this.cause = cause;
   }

   private static String decodeString(String paramString) {
      StringBuilder sb = new StringBuilder();
      char[] chars = paramString.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (chars[i] ^ 0x3f3fe));
               break;
            case 1:
               sb.append((char) (chars[i] ^ 0x5857d0f3));
               break;
            case 2:
               sb.append((char) (chars[i] ^ 0x44cd7ae0));
               break;
            default:
               sb.append((char) (~chars[i]));
               break;
         }
      }
      return sb.toString();
   }
}
