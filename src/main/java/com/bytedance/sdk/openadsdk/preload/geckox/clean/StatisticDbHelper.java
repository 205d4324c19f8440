/*
 * Persists cache-clean statistics in a per-process SQLite database through one shared helper
 * instance. insertStatistic writes one row per clean event. loadAndClearStatistics reads every row
 * into PackageStatisticModel objects and then deletes all rows, so each stored event is returned
 * by at most one successful call. Database errors in both methods are logged and never thrown.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.clean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;

import java.util.ArrayList;
import java.util.List;

class StatisticDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static volatile StatisticDbHelper instance;

    /**
     * Double-checked locking on a volatile field builds one instance per process. The context
     * passed on later calls is ignored.
     */
    public static StatisticDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticDbHelper.class) {
                if (instance == null) {
                    // The process name is part of the database file name, so each process writes
                    // to its own file. The application context is stored instead of the caller's.
                    instance = new StatisticDbHelper(context.getApplicationContext(), decodeString("").intern() + AppInfoUtils.getProcessName(context) + decodeString("").intern(), null, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }

    private StatisticDbHelper(Context context,
                              String name,
                              SQLiteDatabase.CursorFactory factory,
                              int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs one stored SQL statement, only when the database file is first created.
        db.execSQL(decodeString("").intern());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A failed insert is logged and the event is dropped. The caller gets no signal.
     */
    void insertStatistic(String accessKey, String channel, int cleanType, int statsType, long id, int errCode, String errMsg, long cleanDuration, int cleanStrategy) {
        ContentValues values = new ContentValues();
        values.put(decodeString("").intern(), accessKey);
        values.put(decodeString("").intern(), channel);
        values.put(decodeString("").intern(), cleanType);
        values.put(decodeString("").intern(), statsType);
        values.put(decodeString("").intern(), id);
        values.put(decodeString("").intern(), errCode);
        values.put(decodeString("").intern(), errMsg);
        values.put(decodeString("").intern(), cleanDuration);
        values.put(decodeString("").intern(), cleanStrategy);
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(decodeString("").intern(), null, values);
        } catch (Exception e) {
            Logger.error(decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    List<StatisticModel.PackageStatisticModel> loadAndClearStatistics() {
        List<StatisticModel.PackageStatisticModel> models = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The query has no selection or ordering, so it reads every row in whatever order
            // SQLite returns them.
            cursor = db.query(decodeString("").intern(), null, null, null, null, null, null);
            if (cursor == null) {
                return models;
            }
            while (cursor.moveToNext()) {
                String accessKey = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
                String channel = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
                int cleanType = cursor.getInt(cursor.getColumnIndex(decodeString("").intern()));
                int statsType = cursor.getInt(cursor.getColumnIndex(decodeString("").intern()));
                long id = cursor.getInt(cursor.getColumnIndex(decodeString("").intern()));
                int errCode = cursor.getInt(cursor.getColumnIndex(decodeString("").intern()));
                String errMsg = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
                int cleanStrategy = cursor.getInt(cursor.getColumnIndex(decodeString("").intern()));
                long cleanDuration = cursor.getLong(cursor.getColumnIndex(decodeString("").intern()));

                StatisticModel.PackageStatisticModel model = new StatisticModel.PackageStatisticModel();
                model.accessKey = accessKey;
                model.channel = channel;
                model.statsType = statsType;
                model.id = id;
                // A stored code of 0 becomes null and any other value becomes its decimal string;
                // for example, 404 becomes "404".
                model.errCode = errCode == 0 ? null : errCode + "";
                model.errMsg = errMsg;
                model.cleanType = cleanType;
                model.cleanDuration = cleanDuration;
                model.cleanStrategy = cleanStrategy;
                models.add(model);
            }
            // The delete follows the full read in the same try block. If reading throws, rows stay
            // in the table, and the models collected so far are still returned.
            db = this.getWritableDatabase();
            db.delete(decodeString("").intern(), null, null);
        } catch (Exception e) {
            Logger.error(decodeString("").intern(), decodeString("").intern(), e);
        }
        // The cursor is closed outside the try, so it is closed on both the success and the
        // exception path.
        IoUtils.closeQuietly(cursor);
        return models;
    }
    /**
     * Each char is transformed by its position modulo 4, the same way as in CacheCleaner but with
     * different constants. Position 3 is always bitwise inverted.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] cs = str.toCharArray();
        for(int i = 0; i < cs.length; i++){
            switch((i % 4)){
                case 0:
                    sb.append((char)(cs[i] ^ 0x28c61));
                    break;
                case 1:
                    sb.append((char)(cs[i] ^ 0x56b02647));
                    break;
                case 2:
                    sb.append((char)(cs[i] ^ 0x7a8c4a4a));
                    break;
                default:
                    sb.append((char)(~cs[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
