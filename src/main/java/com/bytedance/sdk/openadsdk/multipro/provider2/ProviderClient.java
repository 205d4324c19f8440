/*
 * Opens one shared SQLite database file, ad_sdk.db, at version 1, and creates it on first use.
 * When the file is new, each statement in TABLES is run to create a table. Every public method
 * reaches the database through db and swallows any RuntimeException. A failed write therefore
 * passes silently, and a failed query returns null.
 */
package com.bytedance.sdk.openadsdk.multipro.provider2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.sdk.openadsdk.cache2.EventCache;
import com.bytedance.sdk.openadsdk.cache2.EventCacheStore;
import com.bytedance.sdk.openadsdk.cache2.ReportStore;

/**
 * The ad SDK's database, which the event logs keep their rows in. It lives in the process of the SDK's provider,
 * where the logs' workers run; each log gives the statement that creates its table.
 */
public final class ProviderClient {

    /**
     * Each entry is run as one whole SQL statement, in this order, but only from onCreate, which
     * runs only when the database file does not exist yet. An entry added here reaches no device
     * whose file already exists at version 1.
     */
    private static final String[] TABLES = {
            EventCache.getTableSchema(), EventCacheStore.buildTableName(), ReportStore.buildKey()};

    /**
     * volatile lets the double-checked lock in db publish a fully built helper to other threads.
     */
    private static volatile SQLiteOpenHelper helper;

    private ProviderClient() {
    }

    private static SQLiteDatabase db(Context context) {
        // The first check skips the lock once the helper exists, and the second check, under the
        // lock, stops two racing threads from each building a helper.
        if (helper == null) {
            synchronized (ProviderClient.class) {
                if (helper == null) {
                    // The application context is used so that the static helper does not hold on
                    // to the caller's context.
                    helper = new SQLiteOpenHelper(context.getApplicationContext(), "ad_sdk.db", null, 1) {
                        @Override
                        public void onCreate(SQLiteDatabase db) {
                            for (String table : TABLES) {
                                // Each statement gets its own try, so one failing statement does
                                // not stop the tables after it from being created.
                                try {
                                    db.execSQL(table);
                                } catch (RuntimeException ignored) {
                                    // a log whose statement is not valid SQL keeps no rows
                                }
                            }
                        }

                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        }
                    };
                }
            }
        }
        // getWritableDatabase creates or opens the file on the first call, and runs onCreate for a
        // new file. It can throw, which is why every caller wraps db in a try.
        return helper.getWritableDatabase();
    }

    public static Cursor query(Context context, String table, String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy) {
        try {
            // Callers must check for null, which a failure to open or query gives, and must close
            // the cursor they get.
            return db(context).query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void insert(Context context, String table, ContentValues values) {
        try {
            // The row id or -1 that insert returns is dropped, so callers cannot tell whether the
            // row was written.
            db(context).insert(table, null, values);
        } catch (RuntimeException ignored) {
        }
    }

    public static void update(Context context, String table, ContentValues values, String whereClause,
                              String[] whereArgs) {
        try {
            // The count of changed rows is dropped; a null whereClause updates every row of the
            // table.
            db(context).update(table, values, whereClause, whereArgs);
        } catch (RuntimeException ignored) {
        }
    }

    public static void delete(Context context, String table, String whereClause, String[] whereArgs) {
        try {
            // A null whereClause deletes every row of the table.
            db(context).delete(table, whereClause, whereArgs);
        } catch (RuntimeException ignored) {
        }
    }

    /** Runs a statement that changes rows, such as a delete over many keys. */
    public static void getType(Context context, String sql) {
        try {
            // execSQL takes one complete statement with no bind arguments and reports nothing
            // back, so any values must already be in the sql text.
            db(context).execSQL(sql);
        } catch (RuntimeException ignored) {
        }
    }
}
