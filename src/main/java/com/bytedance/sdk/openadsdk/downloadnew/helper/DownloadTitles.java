/*
 * Chooses the title for an ad's download dialog. It takes the first non-empty value of the meta
 * event id, the ad title, the image URL and the landing URL. A null ad, or one where all four are
 * empty, gives an empty string.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.EventStats;

public class DownloadTitles {

   public static String getDownloadTitle(AdInfo adInfo) {
      if(adInfo == null) {
         return "";
      } else {
         // A null meta skips only the first candidate; the checks then go on to the title.
         EventStats adMeta = adInfo.getMeta();
         String result = "";
         if(adMeta != null && !TextUtils.isEmpty(adMeta.getEventId())) {
            result = adMeta.getEventId();
         } else if(!TextUtils.isEmpty(adInfo.getTitle())) {
            result = adInfo.getTitle();
         } else if(!TextUtils.isEmpty(adInfo.getImageUrl())) {
            result = adInfo.getImageUrl();
         } else if(!TextUtils.isEmpty(adInfo.getLandingUrl())) {
            result = adInfo.getLandingUrl();
         }

         return result;
      }
   }

   /**
    * Same position-keyed XOR scheme as in AppDownloadHandler, with its own key for each index mod
    * 4.
    */
   private static String decrypt(String x) {
      char[] _d_chars = x.toCharArray();
      StringBuilder _d_builder = new StringBuilder();
      for (int _d_i = 0;
           _d_i < _d_chars.length;
           _d_i++) {
         int _d_magicKey = 0;
         switch (_d_i % 4) {
            case 0:
               _d_magicKey = 0x3da50;
               break;
            case 1:
               _d_magicKey = 0x5854b1a2;
               break;
            case 2:
               _d_magicKey = 0x1d82419d;
               break;
            default:
               // xor with all ones inverts the char
               _d_magicKey = 0xFFFF;
               break;
         }
         _d_builder.append((char) (_d_chars[_d_i] ^ _d_magicKey));
      }
      return _d_builder.toString();
   }

}
