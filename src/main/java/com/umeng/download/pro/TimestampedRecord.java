/*
 * Holds a key together with the moment it was recorded, in epoch milliseconds. create stamps the
 * current time, and RecordDao stores both fields as one table row.
 */
package com.umeng.download.pro;

public class TimestampedRecord
{
  public String key;
  public long timestamp;

  public static TimestampedRecord create(String key)
  {
    TimestampedRecord record = new TimestampedRecord();
    record.key = key;
    // Taken from System.currentTimeMillis at creation, so two records created in the same
    // millisecond share a timestamp.
    record.timestamp = System.currentTimeMillis();
    return record;
  }

  // Decodes an obfuscated string
  private static String decode(String data)
  {
    int[] keys = new int[]
            {0x36c4a, 0x582b4f5c, 0x50d1fb81};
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
