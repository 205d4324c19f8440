/*
 * Base for single-table DAOs. A subclass supplies the table name, a column map and a conversion to
 * ContentValues. This class builds the CREATE statement from that map and performs guarded
 * inserts; exceptions from SQLite are caught inside each method rather than passed to callers.
 */
package com.umeng.download.pro;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Set;

public abstract class TableDao<T>
{

  protected final String sqlPrefix = decode("").intern();
  protected final String tableName;

  protected abstract ContentValues toContentValues(T data);

  protected abstract HashMap<String, String> getColumns();

  public void createTable(SQLiteDatabase database)
  {
    try
    {
      StringBuilder bu = new StringBuilder();
      bu.append(decode("").intern()).append(tableName).append(decode("").intern());
      HashMap<String, String> additionalColumns = getColumns();
      // A null column map skips table creation entirely.
      if (additionalColumns != null)
      {
        Set<String> keys = additionalColumns.keySet();
        // HashMap iteration order decides the column order in the statement. Each name and type
        // pair is followed by one appended piece of text, and the delete below removes the final
        // character before the closing text is added.
        for (String key : keys)
        {
          bu.append(key);
          bu.append(decode("").intern());
          bu.append(additionalColumns.get(key));
          bu.append(decode("").intern());
        }
        bu.delete(bu.length() - 1, bu.length());
        bu.append(decode("").intern());

        database.execSQL(bu.toString());
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  protected TableDao(String name)
  {
    this.tableName = name;
  }

  /**
   * @param obj 需要存入数据库的对象
   */
  public void insert(SQLiteDatabase database, T obj)
  {
    // A null database or object makes insert a silent no-op. Exceptions from the insert itself are
    // logged rather than thrown.
    if (database == null)
    {
      return;
    }
    if (obj == null)
    {
      return;
    }
    try
    {
      database.insert(tableName, null, toContentValues(obj));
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
            {0x233b5, 0x5692a56b, 0x1248f303};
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
