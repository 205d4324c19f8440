/*
 * Lazily creates one shared manager that opens a writable SQLite database and routes record
 * lookups and inserts through a RecordDao. open must run before hasRecord or insert do anything,
 * because until then the dao is null: hasRecord returns false and insert is skipped. Both of these
 * methods are synchronized on the single instance.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbManager
{
  /**
   * volatile so that the double-checked creation in getInstance hands other threads a fully built
   * object.
   */
  private static volatile DbManager instance;
  private RecordDao recordDao;
  private SQLiteDatabase database;

  public static DbManager getInstance()
  {
    if (instance == null)
    {
      synchronized (DbManager.class)
      {
        if (instance == null)
        {
          instance = new DbManager();
        }
      }
    }
    return instance;
  }

  private DbManager()
  {
  }

  public void open(Context context)
  {
    try
    {
      // If opening fails, the error is only logged and database stays null. The dao is still
      // created below, so later lookups reach RecordDao.exists, which returns false for a null
      // database.
      database = new DbOpenHelper(context).getWritableDatabase();
    }
    catch (Throwable e)
    {
      DebugLog.logWarning(e);
    }
    recordDao = new RecordDao();
  }

  /**
   * 查看库中是否存在是条数据
   *
   * @param key the key value
   */
  public synchronized boolean hasRecord(String key)
  {
    return recordDao != null && this.recordDao.exists(database, key);
  }

  public synchronized void insert(TimestampedRecord ts)
  {
    if (recordDao != null)
    {
      recordDao.insert(database, ts);
    }
  }

  // Decodes an obfuscated string
  private static String decode(String data)
  {
    int[] keys = new int[]
            {0x4cc4f, 0x59d21461, 0x7b3a1946};
    StringBuilder val = new StringBuilder();
    char[] chars = data.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      // Positions 3, 7, 11 and so on are bitwise complemented. Every other position is XORed with
      // keys[index % 4], and only the low 16 bits are kept as the char.
      char keyValue = index % 4 == 3 ? (char) ~chars[index] : (char) (keys[index % 4] ^ chars[index]);
      val.append(keyValue);
    }
    return val.toString();
  }

}
