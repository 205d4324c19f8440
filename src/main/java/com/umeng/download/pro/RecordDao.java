/*
 * Maps TimestampedRecord objects to one SQLite table. toContentValues writes the key and timestamp
 * columns, getColumns supplies the column definitions that TableDao.createTable turns into a
 * CREATE statement, and exists counts the rows matching a key. insert skips records whose key is
 * already present, inserts through TableDao, and then runs one further SQL statement against the
 * same table.
 */
package com.umeng.download.pro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;

public class RecordDao extends TableDao<TimestampedRecord>
{

  public RecordDao()
  {
    super(decode("").intern());
  }

  @Override
  protected ContentValues toContentValues(TimestampedRecord data)
  {
    ContentValues cv = new ContentValues();
    cv.put(decode("").intern(), data.key);
    cv.put(decode("").intern(), data.timestamp);
    return cv;
  }

  @Override
  protected HashMap<String, String> getColumns()
  {
    HashMap<String, String> columns = new HashMap<String, String>();

    columns.put(decode("").intern(), decode("").intern());
    columns.put(decode("").intern(), decode("").intern());
    columns.put(decode("").intern(), decode("").intern());
    columns.put(decode("").intern(), decode("").intern());

    return columns;
  }

  public boolean exists(SQLiteDatabase database, final String key)
  {
    if (database == null)
    {
      return false;
    }
    if (TextUtils.isEmpty(key))
    {
      return false;
    }
    boolean exist = false;
    try
    {
      // The key is passed as a bound selection argument rather than spliced into the SQL. Any row
      // count above zero means the key exists, and a query exception is logged and reported as not
      // existing.
      Cursor cursor = database.query(tableName, null, decode("").intern(), new String[]{
              key
      }, null, null, null);
      int itemCount = cursor.getCount();
      exist = itemCount > 0;
      cursor.close();
    }
    catch (Exception e)
    {
      DebugLog.logWarning(e);
    }

    return exist;
  }

  /**
   * @param obj 需要存入数据库的对象
   */
  @Override
  public void insert(SQLiteDatabase database, TimestampedRecord obj)
  {
    if (obj == null)
    {
      return;
    }
    // This check keeps one row per stored key. A null or empty key makes exists return false, so
    // such a record still goes on to the insert.
    if (exists(database, obj.key))
    {
      return;
    }
    super.insert(database, obj);
    try
    {
      // Runs after every insert that passes the duplicate check. Without a transaction, an SQL
      // exception here is only logged and does not undo the row just inserted.
      database.execSQL(decode("").intern() + tableName + decode("").intern() + decode("").intern() + decode("").intern() + decode("").intern() + decode("").intern() + tableName + decode("").intern() + decode("").intern() + decode("").intern() + "" + decode("").intern());
    }
    catch (Exception e)
    {
      DebugLog.logWarning(e);
    }

  }

  // Decodes an obfuscated string
  private static String decode(String data)
  {
    int[] keys = new int[]
            {0x5aff0, 0x5a25c3a7, 0x6dfcc66};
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
