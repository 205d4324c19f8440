/*
 * Tests the socialbase downloader's global extra flags against a bit mask.
 */
package com.umeng.download.pro;

@Deprecated
public class DownloadUtils {

	/**
     * whether every bit of the given flag is set in the downloader's flags
     */
    public static boolean hasFlag(int type){
    	// All bits of type must be set: with extra flags 0x80001, hasFlag(524288) masks to
    	// 0x80000, equal to type, so true; a type of 0 is true for any flags.
    	return (com.ss.android.socialbase.downloader.downloader.DownloadManager.getExtraFlags() & type) == type;
    }
    
    private static final String encodeString(final String str){
       	 StringBuilder sb = new StringBuilder();
       	 char[] chars = str.toCharArray();
       	for(int i = 0; i <chars.length; ++i) {
              switch(i%4) {
               case 0:{
               	 sb.append((char)(chars[i]^0x4f370));
               	 break;
               }
               case 1:{
               	 sb.append((char)(chars[i]^0x59e02c1d));
               	 break;
               }
               case 2:{
               	 sb.append((char)(chars[i]^0xae891bc4));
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
