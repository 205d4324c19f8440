/*
 * Implements the download library's permission gate by deferring to SdkConfig: mayAsk reports
 * whether the SDK configuration says the permission is granted. The context passed in is held only
 * weakly and is not read by the shown methods.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper.impl;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.umeng.download.pro.PermissionGate;

import java.lang.ref.WeakReference;

public class PermissionChecker implements PermissionGate {

   private final WeakReference<Context> context;

   public PermissionChecker(Context context) {
      this.context = new WeakReference(context);
   }

   @Override
   public boolean mayAsk() {
      // Read again on every call, so a change in the SDK configuration takes effect the next time
      // the gate is asked.
      return SdkConfig.getInstance().isPermissionGranted();
   }

   /**
    * Same position-keyed XOR scheme as in the other classes, with its own key for each index mod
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
               _d_magicKey = 0x46b6a;
               break;
            case 1:
               _d_magicKey = 0x58822da1;
               break;
            case 2:
               _d_magicKey = 0xbc1931f8;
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
