/*
 * Receives download events through the library's EventLogger interface and forwards them two ways.
 * Every event, v3 or regular, goes to the host's TTDownloadEventLogger when one is configured,
 * unless filtering is on and the payload text contains a marker. Regular events are also wrapped
 * in an EventReportTask and handed to TaskScheduler. The task parses ad data from the payload JSON
 * and first offers the event to AdDownloadManager.dispatchEvent. If that does not consume it, the
 * task reports allow-listed event names through the cache2 reporter.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper.impl;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.helper.AdDownloadManager;
import com.bytedance.sdk.openadsdk.downloadnew.helper.model.AdDownloadInfo;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.umeng.download.pro.EventLogger;
import com.umeng.download.pro.Payload;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter implements EventLogger {

   private final WeakReference<Context> contextReference;

   public EventReporter(Context contextReference) {
      this.contextReference = new WeakReference(contextReference);
   }

   @Override
   public void onV3Event(Payload payload) {
      LogUtils.debug(decrypt("").intern(), decrypt("").intern() + payload);

      // V3 events are only forwarded to the host logger; no report task is scheduled for them.
      this.dispatchEvent(payload, true);
   }

   @Override
   public void onEvent(Payload payload) {
      LogUtils.debug(decrypt("").intern(), decrypt("").intern() + payload);

      this.dispatchEvent(payload, false);
      // Forwarding to the host logger happens on the caller's thread before the report task is
      // queued.
      this.scheduleReport(payload);
   }

   private void dispatchEvent(Payload payload, boolean isV3Event) {
      TTDownloadEventLogger logger = SdkConfig.getInstance().getDownloadEventLogger();
      if(logger != null && payload != null) {
         // Filtering applies only when the host logger asks for it; the test is a substring match
         // on payload.toString().
         if(logger.shouldFilterOpenSdkLog() && this.shouldFilter(payload)) {
            return;
         }

         if(isV3Event) {
            logger.onV3Event(payload);
         } else {
            logger.onEvent(payload);
         }
      }

   }

   private boolean shouldFilter(Payload payload) {
      payload.getEventId();
      if(payload == null) {
         return false;
      } else {
         String text = payload.toString();
         // A payload whose text is empty is never filtered.
         return !TextUtils.isEmpty(text)?text.contains(decrypt("").intern()):false;
      }
   }

   /**
    * Reads one string field from the payload data and parses it as a JSON object. It returns null
    * for a null payload, null data, an empty field or malformed JSON.
    */
   private static JSONObject extractJson(Payload payload) {
      JSONObject json = null;
      if(payload != null) {
         json = payload.getData();
         if(json == null) {
            return null;
         } else {
            String value = json.optString(decrypt("").intern());
            if(TextUtils.isEmpty(value)) {
               return null;
            } else {
               try {
                  json = new JSONObject(value);
               } catch (JSONException e) {
                  e.printStackTrace();
                  return null;
               }
            }
         }
      }

      return json;
   }

   private void scheduleReport(Payload payload) {
      if(payload == null) {
         return;
      }

      // A null payload schedules nothing; otherwise the report is handed to TaskScheduler rather
      // than built inline.
      TaskScheduler.execute(EventReporter.EventReportTask.create(payload), 5);
   }

   private static String decrypt(String x) {
      char[] _d_chars = x.toCharArray();
      StringBuilder _d_builder = new StringBuilder();
      for (int _d_i = 0;
           _d_i < _d_chars.length;
           _d_i++) {
         int _d_magicKey = 0;
         switch (_d_i % 4) {
            case 0:
               _d_magicKey = 0x2046e;
               break;
            case 1:
               _d_magicKey = 0x5683a168;
               break;
            case 2:
               _d_magicKey = 0xdd7388bc;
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

   /**
    * The constructor parses the ad data from the payload once, and run uses the parsed fields;
    * both fields stay null when parsing fails.
    */
   private static class EventReportTask implements Runnable {

      private final Payload event;
      private AdDownloadInfo adInfo;
      private AdInfo adModel;

      public void run() {
         try {
            if (this.event == null) {
               return;
            }

            String eventKey = this.event.getEventName();
            LogUtils.info(decrypt("").intern(), decrypt("").intern() + eventKey);
            LogUtils.info(decrypt("").intern(), decrypt("").intern() + this.event.getLabel());

            // The log key is the parsed ad info's tag when that is non-empty, otherwise the event
            // name. Because the constructor sets the tag from the label, an event with a non-empty
            // label is keyed by that label.
            String logKey = eventKey;
            if (this.adInfo != null) {
               logKey = eventKey;
               if (!TextUtils.isEmpty(this.adInfo.tag)) {
                  logKey = this.adInfo.tag;
               }
            }

            HashMap extras = new HashMap();
            // A true result means AdDownloadManager consumed the event, so no further report is
            // sent.
            if (AdDownloadManager.dispatchEvent(logKey, this.event.getLabel(), this.adModel, extras)) {
               return;
            }

            // Reporting needs parsed ad info, a parsed ad model, a non-empty event name and a
            // non-empty label.
            if (this.adInfo == null || this.adModel == null || TextUtils.isEmpty(this.event.getEventName()) || TextUtils.isEmpty(this.event.getLabel())) {
               return;
            }

            JSONObject eventJson = EventReporter.extractJson(this.event);
            eventKey = this.adInfo.tag;
            // Only allow-listed event names are reported, and a label equal to the marker string
            // is skipped.
            if (this.isValidEvent(this.event.getEventName())) {
               String eventName = this.event.getLabel();
               if (decrypt("").intern().equals(eventName)) {
                  return;
               }

               com.bytedance.sdk.openadsdk.cache2.EventReporter.reportJsonEventSafe(this.getContext(), this.adModel, eventKey, this.event.getLabel(), eventJson);
            }
         } catch (Throwable t) {
            LogUtils.error(decrypt("").intern(), decrypt("").intern(), t);
         }

      }

      /**
       * Checks that the key is non-empty, then compares the event's own name against a fixed set
       * of strings.
       */
      private boolean isValidEvent(String key) {
         return !TextUtils.isEmpty(key) && (decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()) || decrypt("").intern().equals(this.event.getEventName()));
      }


      /**
       * Payload data holds a string field that is itself JSON, and the ad info comes from a nested
       * object inside it. Any exception here, including a JSON parse failure, leaves adInfo and
       * adModel unset, so run returns before reporting.
       */
      private EventReportTask(Payload event) {
         this.event = event;
         if (this.event != null && this.event.getData() != null) {
            String value = this.event.getData().optString(decrypt("").intern());
            if (!TextUtils.isEmpty(value)) {
               try {
                  this.adInfo = AdDownloadInfo.fromJson((new JSONObject(value)).optJSONObject(decrypt("").intern()));
                  this.adInfo.setTag(this.event.getLabel());
                  if (this.adInfo != null) {
                     this.adModel = this.adInfo.adInfo;
                  }
               } catch (Exception ignored) {
               }
            }
         }

      }

      /**
       * Static factory so that scheduleReport can build a task without reaching the private
       * constructor directly.
       */
      public static EventReporter.EventReportTask create(Payload event) {
         return new EventReporter.EventReportTask(event);
      }

      private Context getContext() {
         return AppContext2.getContext();
      }


      /**
       * The nested class has its own copy of the position-keyed XOR scheme, with different keys.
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
                  _d_magicKey = 0x3f802;
                  break;
               case 1:
                  _d_magicKey = 0x5861d163;
                  break;
               case 2:
                  _d_magicKey = 0x507b49f9;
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
}
