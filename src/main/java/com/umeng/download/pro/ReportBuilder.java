/*
 * Builds a JSON report by writing fields into one JSONObject and returning the builder so calls
 * can be chained. buildCrashInfo fills a new builder with the crash time, stack trace,
 * out-of-memory flag, process name and a marker for non-main processes. It then lets
 * ProcessMemoryInfo add its data directly to the same object, and records the crashing thread's
 * name and the stacks of all threads. The other put methods add device, activity, message, list
 * and map sections; most catch JSON exceptions and log or print them, so a bad value leaves that
 * field out instead of throwing.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder
{

  protected JSONObject json;

  public ReportBuilder(JSONObject json)
  {
    this.json = json;
  }

  public static ReportBuilder buildCrashInfo(long timestamp, Context context, Thread thread, Throwable ex)
  {
    // A zero timestamp is replaced with the current time. The report also gets a separate
    // current-time field, whatever timestamp was passed.
    if (timestamp == 0)
    {
      timestamp = System.currentTimeMillis();
    }
    ReportBuilder builder = new ReportBuilder();
    builder.put(decode("").intern(), 1);
    builder.put(decode("").intern(), decode("").intern());
    builder.put(decode("").intern(), System.currentTimeMillis());
    builder.put(
            decode("").intern(), StackTraceUtil.getStackTraceString(ex));
    builder.put(
            decode("").intern(), StackTraceUtil.isOutOfMemory(ex));
    builder.put(decode("").intern(), timestamp);
    String processName = ProcessMemoryInfo.getProcessName(context);
    builder.put(decode("").intern(), processName);
    if (!ProcessMemoryInfo.isMainProcess(context))
    {
      builder.put(decode("").intern(), 1);
    }
    // Passes the builder's own object, so whatever collectInfo adds lands in this report.
    ProcessMemoryInfo.collectInfo(context, builder.toJson());
    // With a null thread, no thread-name field is written and getAllThreadStacks receives null.
    String threadName = thread == null ? null : thread.getName();
    if (threadName != null)
    {
      builder.put(decode("").intern(), threadName);
    }
    builder.put(decode("").intern(), StackTraceUtil.getAllThreadStacks(threadName));
    return builder;
  }

  public ReportBuilder putInfo(DeviceInfo info)
  {
    put(decode("").intern(), info.getJson());
    return this;
  }

  public JSONObject toJson()
  {
    return json;
  }

  public ReportBuilder putPair(ActivityTracker inf)
  {
    put(decode("").intern(), inf.toJson());
    put(decode("").intern(), inf.getRunningTasks());
    return this;
  }

  public ReportBuilder putString(String error)
  {
    if (!TextUtils.isEmpty(error))
    {
      put(decode("").intern(), error);
    }
    return this;
  }

  /**
   * Writes straight to json instead of through put. If the first put throws, the message field is
   * never written, and the exception is printed rather than logged.
   */
  public ReportBuilder putCodeMessage(int code, String message)
  {
    try
    {
      json.put(decode("").intern(), code);
      json.put(decode("").intern(), message);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return this;
  }

  public ReportBuilder putStringList(List<String> list)
  {
    JSONArray array = new JSONArray();
    // A null or empty list still writes an empty array under the same key, so the field is present
    // either way.
    if (list == null || list.isEmpty())
    {
      this.put(decode("").intern(), array);
      return this;
    }
    for (String item : list)
    {
      array.put(item);
    }
    put(decode("").intern(), array);
    return this;
  }

  public ReportBuilder putIntKeyedMap(Map<Integer, String> map)
  {
    // A null or empty map adds nothing. Otherwise each integer key becomes its decimal string (42
    // becomes "42"), and an entry whose put fails is logged and skipped.
    if (map == null || map.size() <= 0)
    {
      return this;
    }
    JSONObject object = new JSONObject();
    for (Integer key : map.keySet())
    {
      try
      {
        object.put(String.valueOf(key), map.get(key));
      }
      catch (JSONException e)
      {
        DebugLog.logWarning(e);
      }
    }

    try
    {
      json.put(decode("").intern(), object);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return this;
  }

  public ReportBuilder putCountMap(final Map<String, Integer> map)
  {
    JSONArray array = new JSONArray();
    try
    {
      // A null map writes an empty array. Each entry otherwise becomes its own object holding the
      // key and its count. An exception inside the loop stops it before the array is stored, so
      // the whole field is left out.
      if (map == null)
      {
        this.json.put(decode("").intern(), array);
        return this;
      }
      for (String key : map.keySet())
      {
        JSONObject object = new JSONObject();
        object.put(decode("").intern(), key);
        object.put(decode("").intern(), map.get(key));
        array.put(object);
      }
      this.json.put(decode("").intern(), array);
    }
    catch (Exception ignored)
    {
    }
    return this;
  }

  public ReportBuilder putStringMap(Map<? extends String, ? extends String> map)
  {
    // A null map adds nothing; an entry whose put fails is printed and skipped while the rest are
    // still added.
    if (map != null)
    {
      JSONObject object = new JSONObject();
      for (String key : map.keySet())
      {
        try
        {
          object.put(key, map.get(key));
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
      put(decode("").intern(), object);
    }
    return this;
  }

  public ReportBuilder putStringArray(List<String> list)
  {
    JSONArray array = new JSONArray();
    for (String item : list)
    {
      array.put(item);
    }
    put(decode("").intern(), array);
    return this;
  }

  /**
   * Shared setter used by most methods. A failing put is logged and the report continues without
   * that key.
   */
  public void put(String key, Object value)
  {
    try
    {
      json.put(key, value);
    }
    catch (Exception e)
    {
      DebugLog.logWarning(e);
    }
  }

  public ReportBuilder putJsonObject(JSONObject extra)
  {
    put(decode("").intern(), extra);
    return this;
  }

  /**
   * Stores the raw milliseconds first, then the same instant formatted in the default locale. If
   * formatting throws, the raw value has already been written.
   */
  public ReportBuilder putTime(long timestamp)
  {
    try
    {
      put(decode("").intern(), timestamp);
      SimpleDateFormat sdf = new SimpleDateFormat(decode("").intern(), Locale.getDefault());
      String timeString = sdf.format(new Date(timestamp));
      put(decode("").intern(), timeString);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return this;
  }

  /**
   * Starts from an empty object. The other constructor wraps the caller's object, which later puts
   * then modify in place.
   */
  public ReportBuilder()
  {
    json = new JSONObject();
  }

  // Decodes an obfuscated string
  private static String decode(String data)
  {
    int[] keys = new int[]
            {0x45c04, 0x58805f68, 0xba49078b};
    StringBuilder val = new StringBuilder();
    char[] chars = data.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      char keyValue = index % 4 == 3 ? (char) ~chars[index] : (char) (keys[index % 4] ^ chars[index]);
      val.append(keyValue);
    }
    return val.toString();
  }

}
