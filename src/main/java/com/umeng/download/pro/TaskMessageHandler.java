/*
 * Delivers Android Handler messages on a given Looper to a MessageListener held only weakly, so
 * the handler does not keep the listener alive.
 */
package com.umeng.download.pro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class TaskMessageHandler extends Handler {
    /**
     * Once the listener has been garbage collected, get() returns null and later messages are
     * dropped without error.
     */
    private final WeakReference<MessageListener> listener;

    /**
     * Skips both a cleared listener and a null message; otherwise passes the Message unchanged to
     * onMessage on this handler's Looper thread.
     */
    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = this.listener.get();
        if(listener != null && msg != null) {
            listener.onMessage(msg);
        }

    }

    /**
     * The looper decides which thread runs handleMessage; callers must keep their own strong
     * reference to the listener for as long as messages should arrive.
     */
    public TaskMessageHandler(Looper looper, MessageListener listener) {
        super(looper);
        this.listener = new WeakReference<>(listener);
    }

    public interface MessageListener {
        void onMessage(Message msg);

        /**
         * Private static interface method: chars at index positions 0 to 2 modulo 4 are XORed with
         * their own constants and every fourth is complemented, keeping the low 16 bits.
         */
        private static String encodeString(final String str){
       	 StringBuilder sb = new StringBuilder();
       	 char[] chars = str.toCharArray();
       	for(int i = 0; i <chars.length; ++i) {
              switch(i%4) {
               case 0:{
               	 sb.append((char)(chars[i]^0x4afb3));
               	 break;
               }
               case 1:{
               	 sb.append((char)(chars[i]^0x59c54e78));
               	 break;
               }
               case 2:{
               	 sb.append((char)(chars[i]^0x6d5c00d4));
               	 break;
               }
               default:{
               	 sb.append((char)~chars[i]);
               	 break;
               } 
              }
       }
    	return sb.toString();
       	}
    }
    private static final String encodeString(final String str){
   	 StringBuilder sb = new StringBuilder();
   	 char[] chars = str.toCharArray();
   	for(int i = 0; i <chars.length; ++i) {
          switch(i%4) {
           case 0:{
           	 sb.append((char)(chars[i]^0x3fe52));
           	 break;
           }
           case 1:{
           	 sb.append((char)(chars[i]^0x58625f0d));
           	 break;
           }
           case 2:{
           	 sb.append((char)(chars[i]^0x50b1dec3));
           	 break;
           }
           default:{
           	 sb.append((char)~chars[i]);
           	 break;
           } 
          }
   }
	return sb.toString();
   	}
}
