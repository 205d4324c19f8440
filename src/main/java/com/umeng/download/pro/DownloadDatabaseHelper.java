/*
 * A single shared SQLiteOpenHelper opens one versioned SQLite database under the application
 * context that DownloadManager provides. All statements and names it uses come from decodeString.
 * onCreate runs two statements on a fresh database, and onUpgrade replays the chained migration
 * steps. The first successful getReadableDatabase call also makes sure a directory based on the
 * package name exists and runs one setup statement.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    // 数据库版本
    private static final int DB_VERSION = 13;

    /**
     * Set only after the directory check and the setup statement succeed. Because the helper is a
     * process-wide singleton, this happens at most once per process.
     */
    private boolean initialized = false;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed helper.
     */
    private static volatile DownloadDatabaseHelper instance;

    public static DownloadDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabaseHelper.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two helpers.
                if (instance == null) {
                    instance = new DownloadDatabaseHelper();
                }
            }
        }
        return instance;
    }

    private DownloadDatabaseHelper() {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors.
        super(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), decodeString("").intern(), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(decodeString("").intern());
        db.execSQL(decodeString("").intern());
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        Context context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        // Setup is skipped once it has run, and also when there is no context, since
        // getPackageName could not be called.
        if (initialized || context == null) {
            return super.getReadableDatabase();
        }
        try {
            String dbDir = decodeString("").intern() + context.getPackageName() + decodeString("").intern();
            File file = new File(dbDir);
            if (!file.exists()) {
                file.mkdir();
            }
            SQLiteDatabase database = super.getReadableDatabase();
            database.execSQL(decodeString("").intern());
            // 只有初始化语句执行成功后才标记，失败时下次再试
            initialized = true;
        } catch (Exception e) {
            // The failure is only printed, and the method still falls through to return the
            // database below.
            e.printStackTrace();
        }
        return super.getReadableDatabase();
    }

    /**
     * 版本升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从旧版本开始依次执行后续所有版本的升级语句
        switch (oldVersion) {
            // There is no break between cases, so a database at version 5 runs cases 5 through 12,
            // which is 19 statements in all.
            case 1:
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
            case 2:
                db.execSQL(decodeString("").intern());
            case 3:
                db.execSQL(decodeString("").intern());
            case 4:
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
            case 5:
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
            case 6:
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
            case 7:
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
            case 8:
                db.execSQL(decodeString("").intern());
            case 9:
                db.execSQL(decodeString("").intern());
            case 10:
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
            case 11:
                db.execSQL(decodeString("").intern());
            case 12:
                db.execSQL(decodeString("").intern());
                db.execSQL(decodeString("").intern());
                break;
            // An oldVersion outside 1 to 12 changes nothing.
            default:
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base class throws on a downgrade by default. Overriding it with only a debug log
        // lets an older DB_VERSION open the newer schema unchanged.
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(decodeString("").intern());
        }
    }

    /**
     * Each char is XORed with one of three int keys chosen by its index mod 4, and index 3 is
     * bitwise complemented. The char cast keeps the low 16 bits, so index 5 uses the second key.
     * The output has the same length as the input, and applying the method twice returns the
     * input.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] tempData = str.toCharArray();
        for (int i = 0; i < tempData.length; i++) {
            char c;
            switch (i % 4) {
                case 0:
                    c = (char) (tempData[i] ^ 0x2e880);
                    break;
                case 1:
                    c = (char) (tempData[i] ^ 0x56d75206);
                    break;
                case 2:
                    c = (char) (tempData[i] ^ 0xee6a34aa);
                    break;
                default:
                    c = (char) ~tempData[i];
                    break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

}
