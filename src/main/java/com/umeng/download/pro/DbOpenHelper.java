/*
 * Supplies the SQLiteOpenHelper that DbManager uses to open its database, and creates the record
 * table through RecordDao.createTable when the database is first created. The schema is at version
 * 1, and onUpgrade leaves existing data unchanged.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper
{

  private static final int DATABASE_VERSION = 1;

  public DbOpenHelper(Context context)
  {
    super(context, decode("").intern(), null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // A fresh dao is used only for its table name and column map. createTable catches and prints
    // its own exceptions, so a failed CREATE does not abort onCreate.
    TableDao<?> dao = new RecordDao();
    dao.createTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }

  // Decodes an obfuscated string
  private static String decode(String data)
  {
    int[] keys = new int[]
            {0x34423, 0x581d2cd7, 0x1d781818};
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
