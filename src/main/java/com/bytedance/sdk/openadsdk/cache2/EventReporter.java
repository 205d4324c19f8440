/*
 * Builds analytics records about ads and queues them on the logger returned by
 * AppContext2.getEventLogger. Many public methods copy a Map or JSONObject of extra fields into a
 * JSON object, nest its string form under one key and pass it to sendEvent. sendEvent attaches the
 * ad's extra text, wraps everything in a CacheRecord and enqueues it. reportPlainEvent does the
 * same with no nested data. reportTimedEvent, reportAdEventWithParams, reportDisplayEvent and
 * reportLongValueEvent build their records directly, adding device info or an elapsed-seconds
 * value, and two of them also send ad URLs through AppContext2.getTracker. Many methods catch JSON
 * failures and still queue the event with whatever fields were already filled in.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.AdModelParser;
import com.bytedance.sdk.openadsdk.core.AdSettings;
import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DisplayConfig;
import com.bytedance.sdk.openadsdk.dislike.DislikeManager;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.PrefsUtils;
import com.bytedance.sdk.openadsdk.utils.ReportExtrasUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {


  /**
   * Uses the application context from AppContext2 rather than one from the caller. Device info
   * goes into the nested object first and the caller's entries after it, so a caller key equal to
   * the device-info key replaces that value. The show-time entry is removed from the caller's own
   * map, so the caller sees the map change. The size check runs before that removal, so a map
   * holding only the show-time entry still takes the detailed path, with an empty nested object.
   */
  public static void reportAdEvent(final AdInfo adInfo, String event, Map<String, Object> extras) {
    Context context = AppContext2.getContext();
    JSONObject extraInfo = new JSONObject();
    if (extras != null && extras.size() > 0) {
      try {
        JSONObject jsonArray = new JSONObject();
        jsonArray.put(decodeString("").intern(),
          AppContext.getDeviceInfo(context).toString());
        Object showTime = extras.remove(decodeString("").intern());
        Iterator iter = extras.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          jsonArray.put((String)entry.getKey(), entry.getValue());
        }
        // Only a Long show time is kept. An Integer, a String or a missing entry is recorded as 0.
        if (showTime instanceof Long) {
          extraInfo.put(decodeString("").intern(), showTime);
        } else {
          extraInfo.put(decodeString("").intern(), 0);
        }
        extraInfo.put(decodeString("").intern(),
          jsonArray.toString());
      } catch (Exception e) {
      }
      // A JSON failure above is swallowed, so the event is still sent with whatever keys were set
      // before the failure.
      sendEvent(context, adInfo, event,
        decodeString("").intern(), extraInfo);
    } else {
      // A null or empty map sends only the ad's extra text, with no nested data and no show time.
      reportPlainEvent(context, adInfo, event,
        decodeString("").intern());
    }
  }

  public static void reportMapEvent(Context context, final AdInfo adInfo, String event, String tag,
                                    Map<String, Object> map) {
    // Empty and null maps are treated alike and fall back to reportPlainEvent, so no empty nested
    // object is ever sent from here.
    if (map != null && map.size() > 0) {
      JSONObject eventData = new JSONObject();
      try {
        JSONObject data = new JSONObject();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          data.put((String)entry.getKey(), entry.getValue());
        }
        eventData.put(decodeString("").intern(),
          data.toString());
      } catch (Exception e) {
      }
      sendEvent(context, adInfo, event, tag, eventData);
    } else {
      reportPlainEvent(context, adInfo, event, tag);
    }
  }

  /**
   * Unlike reportMapEvent, a null map still sends the event: the nested value is then the string
   * of an empty object. A failure is only written to the debug log.
   */
  public static void reportMapEventSafe(Context context, final AdInfo adInfo, String event, String tag,
                                        Map<String, Object> map) {
    JSONObject jo = new JSONObject();
    JSONObject jsonObject = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          jo.put(entry.getKey(), entry.getValue());
        }
      }
      jsonObject.put(decodeString("").intern(), jo.toString());
    } catch (Throwable e) {
      LogUtils.debug(e.toString());
    }
    sendEvent(context, adInfo, event, tag, jsonObject);
  }

  /**
   * Unlike most methods here, this does not take an AdInfo and does not go through sendEvent. A
   * null extras object is passed as it is to CacheRecord.createRecord, and the record is still
   * enqueued.
   */
  public static void reportTimedEvent(String category, String event, String category_tag, long record_id, long start_time,
                                      JSONObject extras) {
    if (extras != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        // If extras already holds a JSON string under this key, it is parsed and extended rather
        // than replaced. A string that is not valid JSON throws, which skips every later put, but
        // the record is still created.
        String originJsonStr = extras.optString(decodeString("").intern(), null);
        if (originJsonStr != null) {
          jsonObject = new JSONObject(originJsonStr);
        }
        jsonObject.put(decodeString("").intern(), AppContext.getDeviceInfo(AppContext2.getContext()).toString());
        extras.put(decodeString("").intern(), jsonObject.toString());
        extras.put(decodeString("").intern(), event);
        // The elapsed value is added only for one specific category tag, and it is measured from
        // the time that SdkUtils.parseTime reads out of a field of extras.
        if (decodeString("").intern().equals(category_tag)) {
          String creativeId = extras.optString(decodeString("").intern());
          // Seconds elapsed since the parsed time, never below zero
          double dom = System.currentTimeMillis() / 1000L;
          Double.isNaN(dom);
          double dif = dom - (double) (SdkUtils.parseTime(creativeId));
          try {
            float dur = Double.valueOf(dif).floatValue();
            // Negative differences are clamped. With a current time of 1000 s, a parsed time of
            // 990 gives 10.0 and a parsed time of 1010 gives 0.
            extras.putOpt(decodeString("").intern(), dur > 0 ? dur : 0);
          } catch (JSONException e) {
          }
        }
      } catch (JSONException e) {
      }
    }
    CacheRecord record = CacheRecord.createRecord(category, event, category_tag, record_id, start_time, extras);
    AppContext2.getEventLogger().enqueue(record);
    if (LogUtils.isDebugEnabled()) {
      LogUtils.debug(decodeString("").intern(), (decodeString("").intern()));
    }
  }


  /**
   * A null context falls back to the application context. adInfo is used without a null check, so
   * it must not be null.
   */
  public static void reportAdEventWithParams(Context context, final AdInfo adInfo, String event,
                                             Map<String, Object> map) {
    Context reportContext;
    if (context == null) {
      reportContext = AppContext2.getContext();
    } else {
      reportContext = context;
    }
    JSONObject extraInfo = new JSONObject();
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(decodeString("").intern(), AppContext.getDeviceInfo(reportContext).toString());
      // The enabled flag is stored as 1 or 0 rather than as a boolean.
      jsonObject.put(decodeString("").intern(), adInfo.isAdEnabled() ? 1 : 0);
      if (map != null) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          // Map entries are added after the device info and the flag, so a map key equal to one of
          // those replaces it. appendExtras runs after the map entries.
          jsonObject.put(entry.getKey(), entry.getValue());
        }
      }
      ReportExtrasUtils.appendExtras(jsonObject);
      extraInfo.put(decodeString("").intern(), jsonObject.toString());
      extraInfo.putOpt(decodeString("").intern(), adInfo.getExtraText());
      double dom = System.currentTimeMillis() / 1000L;
      Double.isNaN(dom);
      // Same whole-second elapsed time as in reportTimedEvent, but measured from the time parsed
      // out of the ad's extra text and clamped the same way.
      double dif = dom - (double) (SdkUtils.parseTime(adInfo.getExtraText()));
      try {
        float dur = Double.valueOf(dif).floatValue();
        extraInfo.putOpt(decodeString("").intern(), dur > 0 ? dur : 0);
      } catch (JSONException e) {
      }
    } catch (JSONException e) {
    }
    // The record is enqueued even if the JSON building above failed part way through.
    CacheRecord record = CacheRecord.createRecordFromContext(reportContext, event, decodeString("").intern(), adInfo.getAdId(), extraInfo);
    AppContext2.getEventLogger().enqueue(record);
    String appId = SdkConfig.getInstance().getAppId();
    // Click URLs are sent only when an app id is configured. With no app id, the event is logged
    // but no URLs go out and no event is marked in AdSettings.
    if (!TextUtils.isEmpty(appId)) {
      AppContext2.getTracker().sendUrls(appId, adInfo.getClickUrls(), true);
    }
    LogUtils.error(decodeString("").intern(), (decodeString("").intern()) + adInfo.getAdId());
    if (!TextUtils.isEmpty(SdkConfig.getInstance().getAppId())) {
      AdSettings.getInstance(SdkConfig.getInstance().getAppId()).markEvent(decodeString("").intern());
    }
  }

  /**
   * Shared fallback for events without extra data. It has no null check, so adInfo must not be
   * null. This differs from sendEvent, which returns early. putOpt skips a null extra text,
   * leaving an empty object.
   */
  private static void reportPlainEvent(Context context, final AdInfo adInfo, String event, String tag) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.putOpt(decodeString("").intern(), adInfo.getExtraText());
    } catch (JSONException e) {
    }
    CacheRecord record = CacheRecord.createRecordFromContext(context, event, tag,
      adInfo.getAdId(), jsonObject);
    AppContext2.getEventLogger().enqueue(record);
    if (LogUtils.isDebugEnabled()) {
      LogUtils.debug(decodeString("").intern(), (decodeString("").intern()) + event + (decodeString("").intern()) + tag + (decodeString("").intern()) + adInfo.getAdId());
    }
  }

  public static void reportActivityClass(final AdInfo adInfo,
                                         Activity activity) {
    // Nothing is reported for a null ad or activity, or when SdkUtils.getEventTag returns null for
    // the ad.
    if (adInfo == null || activity == null) {
      return;
    }
    try {
      String tag = SdkUtils.getEventTag(adInfo);
      if (tag == null) {
        return;
      }
      JSONObject extJson = new JSONObject();
      // Records the runtime class name of the activity.
      extJson.put(decodeString("").intern(), activity.getClass().getName());
      ReportExtrasUtils.appendExtras(extJson);
      JSONObject jsonObject = new JSONObject();
      // The extras object is nested as a JSON object here, not as a string as in the other
      // methods.
      jsonObject.put(decodeString("").intern(), extJson);
      sendEvent(AppContext2.getContext(), adInfo, tag, decodeString("").intern(), jsonObject);
    } catch (Throwable e) {
    }
  }

  /**
   * A null context falls back to the application context. A null DisplayConfig skips the whole
   * nested object, including device info and the map entries. The extra text and elapsed time are
   * still added.
   */
  public static void reportDisplayEvent(Context context, String event,
                                        final AdInfo adInfo, final DisplayConfig dc,
                                        String category, boolean display,
                                        Map<String, Object> map) {
    if (context == null) {
      context = AppContext2.getContext();
    }
    JSONObject extraInfo = new JSONObject();
    try {
      if (dc != null) {
        JSONObject jsonObject = dc.toJson();
        jsonObject.put(decodeString("").intern(), AppContext.getDeviceInfo(context).toString());
        jsonObject.put(decodeString("").intern(), display);
        // appendExtras runs before the map entries here, so a map key can replace anything it
        // added. reportAdEventWithParams uses the opposite order.
        ReportExtrasUtils.appendExtras(jsonObject);
        if (map != null) {
          for (Map.Entry<String, Object> entry : map.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
          }
        }
        extraInfo.put(decodeString("").intern(), jsonObject.toString());
      }
      extraInfo.putOpt(decodeString("").intern(),
        adInfo.getExtraText());
      double dom = System.currentTimeMillis() / 1000L;
      double dif = dom - (double) (SdkUtils.parseTime(adInfo.getExtraText()));
      Double.isNaN(dom);
      try {
        float dur = Double.valueOf(dif).floatValue();
        // Elapsed whole seconds since the time parsed from the ad's extra text, clamped at 0 as in
        // the other timed methods.
        extraInfo.putOpt(decodeString("").intern(), dur > 0 ? dur : 0);
      } catch (JSONException e) {
      }
    } catch (JSONException e) {
    }
    CacheRecord cr = CacheRecord.createRecordFromContext(context, category, event, adInfo.getAdId(), extraInfo);
    AppContext2.getEventLogger().enqueue(cr);
    String appId = SdkConfig.getInstance().getAppId();
    // Image URLs are sent only for one specific event value, and only when an app id is
    // configured.
    if (!TextUtils.isEmpty(appId) && decodeString("").intern().equals(event)) {
      AppContext2.getTracker().sendUrls(appId, adInfo.getImageUrls(), true);
    }
    if (LogUtils.isDebugEnabled()) {
      LogUtils.debug(decodeString("").intern(), (event + (decodeString("").intern()) + adInfo.getAdId()));
    }
  }

  /**
   * Delegates to the class of the same name in the core.limit package. It does not touch the event
   * logger.
   */
  public static void recordStatCount(Context context,
                                     String tag,
                                     long value) {
    com.bytedance.sdk.openadsdk.core.limit.EventReporter.report(context, tag, value);
  }

  public static void reportEventWithValue(Context context, final AdInfo adInfo, String category,
                                          String event, String value) {
    // Returns silently, queueing nothing, when any input is null or empty, including an empty
    // value string.
    if (context == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(event)) {
      return;
    }
    if (TextUtils.isEmpty(value) || adInfo == null) {
      return;
    }
    JSONObject eventInfo = new JSONObject();
    try {
      JSONObject extraInfo = new JSONObject();
      extraInfo.put(decodeString("").intern(), value);
      eventInfo.put(decodeString("").intern(), extraInfo.toString());
    } catch (Exception e) {
    }
    sendEvent(context, adInfo, category, event, eventInfo);
  }

  /**
   * Same flow as reportMapEvent: a non-empty map is nested as a JSON string, and a null or empty
   * map falls back to reportPlainEvent.
   */
  public static void reportMapEventDefault(Context context, final AdInfo adInfo, String event, String tag,
                                           Map<String, Object> extras) {
    JSONObject eventData = new JSONObject();
    if (extras != null && extras.size() > 0) {
      try {
        JSONObject extraJson = new JSONObject();
        Iterator iter = extras.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          extraJson.put((String)entry.getKey(), entry.getValue());
        }
        eventData.put(decodeString("").intern(),
          extraJson.toString());
      } catch (Exception e) {
      }
      sendEvent(context, adInfo, event, tag, eventData);
    } else {
      reportPlainEvent(context, adInfo, event, tag);
    }
  }

  /**
   * The category tag is written first, so a map entry with the same key replaces it. The event tag
   * passed to sendEvent is a fixed constant, and the tag argument becomes the event name.
   */
  public static void reportEventWithData(Context context, final AdInfo adInfo, String tag,
                                         String category_tag,
                                         Map<String, Object> extra) {
    JSONObject jo = new JSONObject();
    try {
      JSONObject extraJson = new JSONObject();
      extraJson.put(decodeString("").intern(), category_tag);
      if (extra != null) {
        Iterator iter = extra.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          extraJson.put((String)entry.getKey(), entry.getValue());
        }
      }
      jo.put(decodeString("").intern(), extraJson.toString());
    } catch (Throwable e) {
    }
    sendEvent(context, adInfo, tag, decodeString("").intern(), jo);
  }

  /**
   * Same body as reportMapEventSafe: a null map sends a nested empty object, and failures go to
   * the debug log.
   */
  public static void reportMapEventLogged(Context context, final AdInfo adInfo, String event, String tag,
                                          Map<String, Object> map) {
    JSONObject jo = new JSONObject();
    JSONObject jsonObject = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          jo.put(entry.getKey(), entry.getValue());
        }
      }
      jsonObject.put(decodeString("").intern(), jo.toString());
    } catch (Throwable e) {
      LogUtils.debug(e.toString());
    }
    sendEvent(context, adInfo, event, tag, jsonObject);
  }

  /**
   * Failures are swallowed without logging. A null map still sends the string of an empty object.
   */
  public static void reportMapEventQuiet(Context context, final AdInfo adInfo, String event, String tag,
                                         Map<String, Object> extras) {
    JSONObject extraInfo = new JSONObject();
    try {
      JSONObject jsonArray = new JSONObject();
      if (extras != null) {
        Iterator iter = extras.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          jsonArray.put((String)entry.getKey(), entry.getValue());
        }
      }
      extraInfo.put(decodeString("").intern(), jsonArray.toString());
    } catch (Exception e) {
    }
    sendEvent(context, adInfo, event, tag, extraInfo);
  }

  /**
   * Central sink for most reports. A null ad drops the event silently. A null extraInfo skips the
   * extra-text step and is passed as it is to CacheRecord.createRecordFromContext.
   */
  private static void sendEvent(Context context, final AdInfo adInfo, String event,
                                String tag, JSONObject extraInfo) {
    if (adInfo == null) {
      return;
    }
    if (extraInfo != null) {
      try {
        // putOpt leaves out a null extra text instead of storing a JSON null.
        extraInfo.putOpt(decodeString("").intern(),
          adInfo.getExtraText());
      } catch (JSONException e) {
      }
    }
    CacheRecord cr = CacheRecord.createRecordFromContext(context, event, tag,
      adInfo.getAdId(), extraInfo);
    AppContext2.getEventLogger().enqueue(cr);
    if (LogUtils.isDebugEnabled()) {
      LogUtils.debug(decodeString("").intern(), (decodeString("").intern()) + event + (decodeString("").intern()) + tag + (decodeString("").intern()) + adInfo.getAdId());
    }
  }

  /**
   * Same body as reportMapEventSafe. forwardMapEvent also routes here.
   */
  public static void reportMapEventWithError(Context context, final AdInfo adInfo, String event, String tag,
                                             Map<String, Object> map) {
    JSONObject jo = new JSONObject();
    JSONObject jsonObject = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          jo.put(entry.getKey(), entry.getValue());
        }
      }
      jsonObject.put(decodeString("").intern(), jo.toString());
    } catch (Throwable e) {
      LogUtils.debug(e.toString());
    }
    sendEvent(context, adInfo, event, tag, jsonObject);
  }

  /**
   * Same nesting as the other map variants, but a JSONException is printed to standard error
   * instead of the debug log.
   */
  public static void reportMapEventPrintStack(Context context, final AdInfo adInfo, String event, String tag,
                                              Map<String, Object> map) {
    JSONObject jo = new JSONObject();
    JSONObject jsonObject = new JSONObject();
    try {
      if (map != null) {
        for (Map.Entry entry : map.entrySet()) {
          jsonObject.put((String) entry.getKey(), entry.getValue());
        }
      }
      jo.put(decodeString("").intern(), jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendEvent(context, adInfo, event, tag, jo);
  }

  /**
   * Start time and status are top-level fields, and only the map entries are nested as a string. A
   * null map still nests an empty object.
   */
  public static void reportLongIntEvent(Context context, final AdInfo adInfo, String event, String tag, long startTime,
                                        int status, Map<String, Object> map) {
    JSONObject jo = new JSONObject();
    JSONObject extra = new JSONObject();
    try {
      jo.put(decodeString("").intern(), startTime);
      jo.put(decodeString("").intern(), status);
      if (map != null) {
        for (Map.Entry entry : map.entrySet()) {
          extra.put((String)entry.getKey(), entry.getValue());
        }
      }
      jo.put(decodeString("").intern(), extra.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendEvent(context, adInfo, event, tag, jo);
  }

  /**
   * Nothing is sent for a null ad or context. The assembled map is passed to reportQuietMapEvent,
   * which nests it as a JSON string.
   */
  public static void reportShowEvent(Context context, final AdInfo adInfo, String event, String tag,
                                     int resultCode, int endCard) {
    if (adInfo == null || context == null) {
      return;
    }
    Map<String, Object> data = new HashMap<>();
    data.put(decodeString("").intern(), resultCode);
    // The rule's duration is added only when the ad has a rule, so the key is absent otherwise.
    if (adInfo.getRule() != null) {
      data.put(decodeString("").intern(),
        adInfo.getRule().getDuration());
    }
    data.put(decodeString("").intern(), SdkUtils.getDeviceState());
    // Stored as the difference of the two SdkUtils amounts. For example, 100 and 30 give 70.
    int idleBatteryPct = SdkUtils.getTotalAmount() - SdkUtils.getUsedAmount();
    data.put(decodeString("").intern(), idleBatteryPct);
    String creativeId = SdkUtils.parseId(adInfo.getExtraText());
    data.put(decodeString("").intern(), creativeId);
    // Wall-clock time in milliseconds, unlike the whole-second values used elsewhere in this
    // class.
    data.put(decodeString("").intern(), System.currentTimeMillis());
    data.put(decodeString("").intern(), endCard);
    reportQuietMapEvent(context, adInfo, event, tag, data);
  }

  /**
   * The creativeId argument must be the JSON text of an ad. Text that does not parse, or that
   * parses to null, returns early and leaves the stored preferences as they were.
   */
  public static void reportAdInfo(long showTime, String category, String creativeId) {
    AdInfo adInfo = null;
    try {
      adInfo = AdModelParser.parse(new JSONObject(creativeId));
    } catch (Throwable e) {
    }
    if (adInfo == null) {
      return;
    }
    reportLongObjectEvent(AppContext2.getContext(), adInfo, category, decodeString("").intern(), showTime);
    // The saved time and ad JSON are cleared only after the report has been queued, so a failed
    // parse keeps them for a later attempt.
    PrefsUtils.saveTime(0L);
    PrefsUtils.saveAdJson("");
  }

  /**
   * tag must not be null, because equals is called on it. The value is stored only when tag
   * matches one of two constants. Any other tag sends the device info alone.
   */
  public static void reportLongValueEvent(final AdInfo adInfo, String event, String tag, long value) {
    JSONObject extraInfo = new JSONObject();
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(decodeString("").intern(), AppContext.getDeviceInfo(AppContext2.getContext()).toString());
      if (tag.equals(decodeString("").intern())) {
        jsonObject.put(decodeString("").intern(), value);
      } else if (tag.equals(decodeString("").intern())) {
        jsonObject.put(decodeString("").intern(), value);
      }
      extraInfo.put(decodeString("").intern(), jsonObject.toString());
      // This method bypasses sendEvent, so it adds the extra text itself and has no null check on
      // adInfo. It writes no debug log.
      extraInfo.putOpt(decodeString("").intern(),
        adInfo.getExtraText());
    } catch (JSONException e) {
    }
    CacheRecord record = CacheRecord.createRecordFromContext(AppContext2.getContext(), event, tag, adInfo.getAdId(), extraInfo);
    AppContext2.getEventLogger().enqueue(record);
  }

  /**
   * Plain delegation with the category used as the event tag.
   */
  public static void forwardMapEvent(Context context, final AdInfo adInfo, String event, String category,
                                     Map<String, Object> paramMap) {
    reportMapEventWithError(context, adInfo, event, category, paramMap);
  }

  /**
   * Any exception is swallowed without logging. A null map still sends a nested empty object.
   */
  public static void reportQuietMapEvent(Context context, final AdInfo adInfo, String event, String tag,
                                         Map<String, Object> map) {
    JSONObject jo = new JSONObject();
    try {
      JSONObject jsonObject = new JSONObject();
      if (map != null) {
        for (Map.Entry entry : map.entrySet()) {
          jsonObject.put((String) entry.getKey(), entry.getValue());
        }
      }
      jo.put(decodeString("").intern(), jsonObject.toString());
    } catch (Exception e) {
    }
    sendEvent(context, adInfo, event, tag, jo);
  }

  /**
   * The Long is stored directly, not nested as a string. With org.json, putting a null value
   * removes the key, so a null Long leaves only the extra text.
   */
  public static void reportLongObjectEvent(Context context, final AdInfo adInfo, String logCategory,
                                           String isSuccess, Long tag) {
    JSONObject jo = new JSONObject();
    try {
      jo.put(decodeString("").intern(), tag);
    } catch (Exception e) {
    }
    sendEvent(context, adInfo, logCategory, isSuccess, jo);
  }

  /**
   * Same as reportMapEventPrintStack apart from its typed map iteration.
   */
  public static void reportMapEventStack(Context context, final AdInfo adInfo, String event, String tag,
                                         Map<String, Object> paramMap) {
    JSONObject jo = new JSONObject();
    JSONObject jsonObject = new JSONObject();
    try {
      if (paramMap != null) {
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
          jsonObject.put(entry.getKey(), entry.getValue());
        }
      }
      jo.put(decodeString("").intern(), jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendEvent(context, adInfo, event, tag, jo);
  }

  /**
   * Event name and tag are both fixed constants, and only the total is recorded. Nothing is sent
   * for a null context or ad.
   */
  public static void reportLongEvent(Context context, long playTotal, AdInfo info) {
    if (context == null || info == null) {
      return;
    }
    String event = decodeString("").intern();
    JSONObject jsonObject = new JSONObject();
    try {
      JSONObject js = new JSONObject();
      js.put(decodeString("").intern(), playTotal);
      jsonObject.put(decodeString("").intern(), js.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendEvent(context, info, event, decodeString("").intern(), jsonObject);
  }

  public static void reportJsonEvent(Context context, final AdInfo adInfo, String event, String tag,
                                     JSONObject extraInfo) {
    // A non-null object is nested by its string form. A null object falls back to
    // reportPlainEvent, which needs a non-null ad.
    if (extraInfo != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put(decodeString("").intern(), extraInfo.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      sendEvent(context, adInfo, event, tag, jsonObject);
    } else {
      reportPlainEvent(context, adInfo, event, tag);
    }
  }

  public static void reportJsonEventOrEmpty(Context context, final AdInfo info, String event, String category,
                                            JSONObject jo) {
    // A null object becomes an empty one, so sendEvent still adds the extra text. A caller's
    // non-null object is modified by sendEvent's putOpt.
    sendEvent(context, info, event, category, (jo == null) ? new JSONObject() : jo);
  }

  /**
   * Like reportJsonEvent, but a null object sends an empty wrapper through sendEvent instead of
   * falling back to reportPlainEvent.
   */
  public static void reportJsonEventSafe(Context context, final AdInfo adInfo, String event, String event_tag,
                                         JSONObject map) {
    JSONObject jsonObject = new JSONObject();
    if (map != null) {
      try {
        jsonObject.put(decodeString("").intern(), map.toString());
      } catch (Exception e) {
      }
    }
    sendEvent(context, adInfo, event, event_tag, jsonObject);
  }

  /**
   * Reporting is left to DislikeManager. The debug log reads adInfo.getAdId(), so a null ad fails
   * here when debug logging is enabled.
   */
  public static void reportFilterWords(final AdInfo adInfo, List<FilterWord> filterWords) {
    DislikeManager.getInstance()
      .reportDislike(adInfo, filterWords);
    if (LogUtils.isDebugEnabled()) {
      LogUtils.debug(decodeString("").intern(), (decodeString("").intern()) + adInfo.getAdId());
    }
  }

  /**
   * Sends a plain event under a fixed tag.
   */
  public static void reportSimpleEvent(Context context, final AdInfo adInfo, String category) {
    reportPlainEvent(context, adInfo, category,  decodeString("").intern());
  }

  /**
   * reportEventNoExtras and reportBasicEvent are identical pass-throughs to reportPlainEvent.
   */
  public static void reportEventNoExtras(Context context, final AdInfo adInfo, String category, String tag) {
    reportPlainEvent(context, adInfo, category, tag);
  }

  public static void reportBasicEvent(Context context, final AdInfo adInfo, String category, String tag) {
    reportPlainEvent(context, adInfo, category, tag);
  }

  public static void ignoreAdModel(AdInfo adInfo) {
  }

  /**
   * Static helpers that work out the event category from the ad through SdkUtils.getEventTag and
   * then call the outer class's private sendEvent.
   */
  public static class AdEventHelper {

    /**
     * A null category from SdkUtils.getEventTag drops the event. The result and error code are
     * nested as a JSON string, and any Throwable is logged at debug level instead of being
     * rethrown.
     */
    public static void reportIndexedEvent(int errorCode, int result, AdInfo adInfo) {
      try {
        String category = SdkUtils.getEventTag(adInfo);
        if (category == null) {
          return;
        }
        String event = category + decodeHelperString("").intern();
        JSONObject extraInfo = new JSONObject();
        extraInfo.put(decodeHelperString("").intern(), result);
        extraInfo.put(decodeHelperString("").intern(), errorCode);
        JSONObject eventData = new JSONObject();
        eventData.put(decodeHelperString("").intern(), extraInfo.toString());
        sendEvent(AppContext2.getContext(), adInfo, event,
          decodeHelperString("").intern(), eventData);
      } catch (Throwable error) {
        Log.d(decodeHelperString("").intern(),
          decodeHelperString("").intern(), error);
      }
    }

    /**
     * A null extraInfo raises an exception on toString. That is caught and logged, so nothing is
     * sent. The derived string becomes the event name, and the caller's event becomes the tag.
     */
    public static void reportJsonEventWithTag(String event, JSONObject extraInfo, AdInfo adInfo) {
      try {
        String category = SdkUtils.getEventTag(adInfo);
        if (category == null) {
          return;
        }
        String tag = category + decodeHelperString("").intern();
        JSONObject eventData = new JSONObject();
        eventData.put(decodeHelperString("").intern(),
          extraInfo.toString());
        sendEvent(AppContext2.getContext(), adInfo, tag, event, eventData);
      } catch (Throwable error) {
        Log.d(decodeHelperString("").intern(),
          decodeHelperString("").intern(), error);
      }
    }

  // Decodes an obfuscated string constant of this helper class
  private static String decodeHelperString(String str) {
    // Each character is changed according to its position modulo 4: positions 0 to 2 use XOR with
    // their own mask, and position 3 uses bitwise complement. The cast to char keeps only the low
    // 16 bits, so only those bits of each mask affect the result.
    StringBuilder buf = new StringBuilder();
    char[] chars = str.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 4) {
        case 0 :{
          buf.append((char)(chars[i] ^ 0x385af));
          break;
        }
        case 1 :{
          buf.append((char)(chars[i] ^ 0x5837a827));
          break;
        }
        case 2 :{
          buf.append((char)(chars[i] ^ 0xd93f0c04));
          break;
        }
        default :{
          buf.append((char)(~chars[i]));
          break;
        }
      }
    }
    return buf.toString();
  }
  }

  // Decodes an obfuscated string constant
  private static String decodeString(String str) {
    // Same scheme as decodeHelperString with different masks. Callers intern the result, so
    // repeated keys share one String instance.
    StringBuilder buf = new StringBuilder();
    char[] chars = str.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 4) {
        case 0 :{
          buf.append((char)(chars[i] ^ 0x2fb65));
          break;
        }
        case 1 :{
          buf.append((char)(chars[i] ^ 0x56d9934e));
          break;
        }
        case 2 :{
          buf.append((char)(chars[i] ^ 0x1430c909));
          break;
        }
        default :{
          buf.append((char)(~chars[i]));
          break;
        }
      }
    }
    return buf.toString();
  }
}
