/*
 * Keeps download tasks and their chunks in one shared SQLite database and serves them through the
 * cache interfaces this class implements. Most write methods build ContentValues or choose a
 * prepared statement, then hand a small Runnable to DownloadManager.executeOnIo. The write
 * therefore happens later on another thread, and the caller gets only null, true or nothing back.
 * A few methods, including the reads, query the database synchronously. Most entry points first
 * call ensureDatabase, which lazily opens the static database handle and this instance's two
 * SqlStatementCache objects. restoreCache loads every task row on the background executor, repairs
 * or discards each one, rewrites the database through saveBatch, then sets ready and hands the
 * results to the registered listener.
 */
package com.umeng.download.pro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Extends ICacheService.Stub and also implements DownloadInfoCache, so one object answers both
 * interfaces. Every instance shares the static database handle, but each instance builds its own
 * statement caches on first use.
 */
public class DownloadCacheDao extends ICacheService.Stub implements com.ss.android.socialbase.downloader.downloader.DownloadInfoCache {
    /**
     * Shared by every instance and assigned once under the class lock in ensureDatabase. It is
     * volatile so the unlocked first check in the double-checked lock sees a fully assigned
     * handle.
     */
    private static volatile SQLiteDatabase database;
    /**
     * Stays false until a restoreCache task finishes its finally block. hasInfos reports this
     * flag, so callers can tell whether the restored data has been delivered yet.
     */
    private volatile boolean ready;
    /**
     * The only receiver of restored data. notifyListener passes results to it, and
     * registerCallback replaces it. While it is null, restore results reach only the arrays that
     * were passed in.
     */
    CacheListener listener = null;
    /**
     * Prepared statements for task rows, built in ensureDatabase. The field is null until the
     * database opens successfully, so users check it before scheduling work.
     */
    private SqlStatementCache taskStatements;
    /**
     * Prepared statements for chunk rows. It is built right after taskStatements, and the chunk
     * write paths check it separately.
     */
    private SqlStatementCache chunkStatements;

    /**
     * Does not start a restore. ready keeps its default false until someone calls resetCache or
     * restoreCache.
     */
    public DownloadCacheDao() {
        this(false);
    }

    /**
     * Passing true schedules a full restore on the background executor at once. Passing false
     * leaves the cache idle. In both cases hasInfos returns false until a restore completes.
     */
    public DownloadCacheDao(boolean e) {
        if (e) {
            this.ready = false;
            this.resetCache();
        }
    }

    /**
     * Double-checked lock on the class object. The first open of the database happens once for all
     * instances, but an instance whose taskStatements is still null rebuilds its statement caches
     * even when another instance already opened the database. Any failure is printed and leaves
     * the fields null, so every caller re-checks database and the statement caches afterwards, and
     * the next call tries again.
     */
    private void ensureDatabase() {
        if (DownloadCacheDao.database == null || this.taskStatements == null) {
            synchronized (DownloadCacheDao.class) {
                if (DownloadCacheDao.database == null || this.taskStatements == null) {
                    try {
                        if (DownloadCacheDao.database == null) {
                            DownloadCacheDao.database = DownloadDatabaseHelper.getInstance().getWritableDatabase();
                        }
                        // Builds the task statement cache from TableSchema's task column list and
                        // key column list. If this throws, taskStatements stays null and the outer
                        // checks retry on the next call.
                        this.taskStatements = new SqlStatementCache(DownloadCacheDao.database, decodeString48("").intern(), TableSchema.TASK_COLUMNS, TableSchema.TASK_KEY_COLUMNS);
                        this.chunkStatements = new SqlStatementCache(DownloadCacheDao.database, decodeString48("").intern(), TableSchema.CHUNK_COLUMNS, TableSchema.CHUNK_KEY_COLUMNS);
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void resetCache() {
        this.restoreCache(null, null, null);
    }

    @Override
    public DownloadInfo findLatestInfo(int id) {
        return null;
    }

    @Override
    public DownloadInfo findCompletedInfo(int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString48("").intern(), Integer.valueOf(1));
        this.enqueueUpdate(id, contentValues);
        return null;
    }

    @Override
    public DownloadInfo findCachedInfo(int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString48("").intern(), Integer.valueOf(-7));
        this.enqueueUpdate(id, contentValues);
        return null;
    }

    @Override
    public DownloadInfo findFailedInfo(int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString48("").intern(), Integer.valueOf(5));
        contentValues.put(decodeString48("").intern(), Integer.valueOf(0));
        this.enqueueUpdate(id, contentValues);
        return null;
    }

    @Override
    public DownloadInfo findInfo(int id, int status) {
        this.ensureDatabase();
        DownloadInfo info = null;
        if (DownloadCacheDao.database == null) {
            return info;
        }
        try {
            // wait briefly while this thread still holds the database lock
            int retries = 10;
            while (DownloadCacheDao.database.isDbLockedByCurrentThread() && --retries >= 0) {
                try {
                    Thread.sleep(5L);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
            ContentValues v = new ContentValues();
            v.put(decodeString48("").intern(), Integer.valueOf(status));
            // The row is chosen by one where-argument, the decimal text of id. Any failure here is
            // printed and swallowed, so callers cannot see it.
            DownloadCacheDao.database.update(decodeString48("").intern(), v, decodeString48("").intern(), new String[]{Integer.toString(id)});
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo getInfoByIdAndTime(int id, long l) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString48("").intern(), Integer.valueOf(-1));
        contentValues.put(decodeString48("").intern(), Long.valueOf(l));
        if (l > 0L) {
            contentValues.put(decodeString48("").intern(), Integer.valueOf(0));
        }
        this.enqueueUpdate(id, contentValues);
        return null;
    }

    @Override
    public DownloadInfo findInfoByIdAndTime(int id, long l) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString48("").intern(), Integer.valueOf(4));
        contentValues.put(decodeString48("").intern(), Long.valueOf(l));
        this.enqueueUpdate(id, contentValues);
        return null;
    }

    @Override
    public DownloadInfo getLatestInfo(int id, long l) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(decodeString48("").intern(), Integer.valueOf(-2));
        contentValues.put(decodeString48("").intern(), Long.valueOf(l));
        this.enqueueUpdate(id, contentValues);
        return null;
    }

    @Override
    public DownloadInfo getInfoById(int id) {
        this.ensureDatabase();
        SQLiteDatabase db = DownloadCacheDao.database;
        DownloadInfo info = null;
        if (db == null) {
            return info;
        }
        Cursor cursor = null;
        try {
            cursor = DownloadCacheDao.database.rawQuery(String.format(decodeString48("").intern(), decodeString48("").intern(), decodeString48("").intern()), new String[]{Integer.toString(id)});
            if (cursor.moveToNext()) {
                info = new DownloadInfo(cursor);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on the success path and after a
            // caught failure alike.
            DownloadUtils2.closeQuietly(new Closeable[]{cursor});
        }
        return info;
    }

    @Override
    public DownloadInfo findInfoByKey(int id, long start_times, String local_path, String downloaded_size) {
        ContentValues v = new ContentValues();
        v.put(decodeString48("").intern(), Integer.valueOf(3));
        v.put(decodeString48("").intern(), Long.valueOf(start_times));
        v.put(decodeString48("").intern(), local_path);
        if (!TextUtils.isEmpty(downloaded_size)) {
            v.put(decodeString48("").intern(), downloaded_size);
        }
        this.enqueueUpdate(id, v);
        return null;
    }

    @Override
    public DownloadInfo getInfoByTime(int id, long i) {
        ContentValues v = new ContentValues();
        v.put(decodeString48("").intern(), Integer.valueOf(-4));
        v.put(decodeString48("").intern(), Long.valueOf(i));
        this.enqueueUpdate(id, v);
        return null;
    }

    @Override
    public DownloadInfo getInfoByKey(int id, long i) {
        ContentValues v = new ContentValues();
        v.put(decodeString48("").intern(), Integer.valueOf(-3));
        v.put(decodeString48("").intern(), Long.valueOf(i));
        v.put(decodeString48("").intern(), Integer.valueOf(0));
        v.put(decodeString48("").intern(), Integer.valueOf(0));
        this.enqueueUpdate(id, v);
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clearAll() {
        this.ensureDatabase();
        if (DownloadCacheDao.database == null) {
            return;
        }
        com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new clearAll());
    }

    @Override
    public boolean isDownloaded(int uid) {
        this.ensureDatabase();
        if (DownloadCacheDao.database != null && this.taskStatements != null) {
            try {
                this.deleteChunks(uid, this.taskStatements.getSelectStatement());
                return true;
            } catch (Throwable ignored) {
                ignored.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isPaused(int downloadId) {
        com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new isPaused(downloadId));
        return true;
    }

    @Override
    public boolean containsInfo(int downloadId) {
        try {
            return this.getInfoById(downloadId) != null;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return false;
        }
    }

    @Override
    public void saveSegments(int downloadId, List<DownloadChunk> chunks) {
        try {
            this.removeInfo(downloadId);
            if (chunks != null) {
                for (DownloadChunk segment : chunks) {
                    if (segment == null) {
                        continue;
                    }
                    this.saveSegment(segment);
                    if (segment.hasChildren()) {
                        for (DownloadChunk subSegment : segment.getSubChunks()) {
                            this.saveSegment(subSegment);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public boolean insertInfo(final DownloadInfo downloadInfo) {
        this.ensureDatabase();
        if (downloadInfo != null && DownloadCacheDao.database != null) {
            com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new insertInfo(downloadInfo));
            return true;
        }
        return false;
    }

    @Override
    public void deleteInfo(DownloadInfo info) {
    }

    @Override
    public void updateStatus(int id, int iqm, int iqf, int status) {
        this.ensureDatabase();
        if (id != 0 && iqf >= 0) {
            if (status != iqm) {
                if (status < 0) {
                    return;
                }
                if (DownloadCacheDao.database != null && this.chunkStatements != null) {
                    com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new updateStatus(id, iqm, iqf, status));
                }
            }
        }
    }

    @Override
    public void updateBytes(int downid, int iqm, long totalBytes) {
        this.ensureDatabase();
        if (downid != 0 && iqm >= 0 && totalBytes >= 0) {
            if (DownloadCacheDao.database != null && this.chunkStatements != null) {
                com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new updateBytes(downid, iqm, totalBytes));
            }
        }
    }

    @Override
    public void updateProgress(int downid, int iqm, int iqf, long totalBytes) {
        this.ensureDatabase();
        if (downid != 0 && iqm >= 0 && iqf >= 0 && totalBytes >= 0) {
            if (DownloadCacheDao.database != null && this.chunkStatements != null) {
                com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new updateProgress(downid, iqm, iqf, totalBytes));
            }
        }
    }

    @Override
    public void registerCallback(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean hasInfos() {
        return this.ready;
    }

    @Override
    public void removeInfo(final int downloadId) {
        this.ensureDatabase();
        if (DownloadCacheDao.database != null && this.chunkStatements != null) {
            com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new removeInfo(downloadId));
        }
    }

    /**
     * The Runnable keeps a reference to cv, not a copy made here, so callers must not change cv
     * after this call. When the database cannot be opened, the update is dropped silently.
     */
    private void enqueueUpdate(final int downloadId, final ContentValues cv) {
        this.ensureDatabase();
        if (DownloadCacheDao.database == null) {
            return;
        }
        com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new enqueueUpdate(downloadId, cv));
    }

    @Override
    public List<DownloadInfo> getInfosByName(String name) {
        return null;
    }

    @Override
    public List<DownloadInfo> getAllInfos(String name) {
        return null;
    }

    @Override
    public List<DownloadInfo> findInfosByName(final String name) {
        this.ensureDatabase();
        List<DownloadInfo> infos = new ArrayList<>();
        if (DownloadCacheDao.database == null) {
            return infos;
        }
        Cursor cursor = null;
        try {
            cursor = DownloadCacheDao.database.rawQuery(String.format(decodeString48("").intern(), decodeString48("").intern(), decodeString48("").intern()), new String[]{name});
            while (cursor.moveToNext()) {
                DownloadInfo item = new DownloadInfo(cursor);
                infos.add(item);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            DownloadUtils2.closeQuietly(new Closeable[]{cursor});
        }
        return infos;
    }

    @Override
    public List<DownloadInfo> getInfosByKey(String key) {
        return null;
    }

    @Override
    public List<DownloadChunk> getSegments(final int downloadId) {
        List<DownloadChunk> chunks = new ArrayList<>();
        this.ensureDatabase();
        if (DownloadCacheDao.database == null) {
            return chunks;
        }
        Cursor cursor = null;
        try {
            cursor = DownloadCacheDao.database.rawQuery(String.format(decodeString48("").intern(), decodeString48("").intern(), decodeString48("").intern()), new String[]{Integer.toString(downloadId)});
            while (cursor.moveToNext()) {
                DownloadChunk chunk = new DownloadChunk(cursor);
                chunks.add(chunk);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            DownloadUtils2.closeQuietly(new Closeable[]{cursor});
        }
        return chunks;
    }

    @Override
    public void saveSegment(final DownloadChunk chunk) {
        this.ensureDatabase();
        if (DownloadCacheDao.database == null) {
            return;
        }
        if (this.chunkStatements == null) {
            return;
        }
        com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new saveSegment(chunk));
    }

    @Override
    public void deleteSegment(DownloadChunk chunk) {
        this.saveSegment(chunk);
    }

    @Override
    public void replaceSegments(int id, List<DownloadChunk> chunks) {
    }

    @Override
    public void restoreCache(SparseArray<DownloadInfo> infoCache, SparseArray<List<DownloadChunk>> chunkCache, CompletionListener completionListener) {
        try {
            Runnable task = new restoreCache(infoCache, chunkCache, completionListener);
            Executor executor = com.ss.android.socialbase.downloader.downloader.DownloadManager.getBackgroundExecutor();
            if (executor != null) {
                executor.execute(task);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Binding and executing happen under the statement's monitor, so two threads sharing this
     * prepared statement cannot interleave their bound values. A null info or statement makes this
     * do nothing.
     */
    private void insertTask(final DownloadInfo info, final SQLiteStatement sqLiteStatement) {
        if (info != null) {
            if (sqLiteStatement != null) {
                try {
                    synchronized (sqLiteStatement) {
                        info.bindValue(sqLiteStatement);
                        sqLiteStatement.executeInsert();
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues an insertTaskAsync task. upsertTask calls this when no row exists, so the insert
     * becomes one more IO task rather than running inline.
     */
    private void insertTaskAsync(final DownloadInfo info) {
        this.ensureDatabase();
        if (DownloadCacheDao.database != null && this.taskStatements != null) {
            com.ss.android.socialbase.downloader.downloader.DownloadManager.executeOnIo(new insertTaskAsync(info));
        }
    }

    /**
     * Called by the restore with the discarded infos (list), their ids (list1), the remapped rows
     * keyed by old id (map), and the caller's caches. Every change runs in one transaction while
     * holding the database object's monitor, so either all of them land or a failure rolls all of
     * them back.
     */
    private void saveBatch(final List<DownloadInfo> list, final List<Integer> list1, final SparseArray<DownloadInfo> map, final SparseArray<DownloadInfo> infoCache, final SparseArray<List<DownloadChunk>> chunkCache) {
        final int size = map.size();
        if (size < 0) {
            return;
        }
        if (DownloadCacheDao.database == null) {
            return;
        }
        synchronized (DownloadCacheDao.database) {
            try {
                // Any exception from here on skips setTransactionSuccessful, and endTransaction in
                // finally then discards every delete and insert made in this batch.
                this.beginTransaction();
                if (!list.isEmpty()) {
                    // When the decoded setting is enabled, the where clause is assembled from
                    // list.size() - 1 repeated pieces between a leading and a trailing piece, with
                    // one argument per discarded entry. For three entries the char array has two
                    // elements and infos_arr has three. The same clause and arguments are applied
                    // to two tables.
                    if (SettingsProvider.getDefault().isEnabled(decodeString48("").intern())) {
                        String[] infos_arr = new String[list.size()];
                        for (int i = 0; i < list.size(); ++i) {
                            infos_arr[i] = String.valueOf(list.get(i));
                        }
                        String wc = decodeString48("").intern() + new String(new char[list.size() - 1]).replace(decodeString48("").intern(), decodeString48("").intern()) + decodeString48("").intern();
                        DownloadCacheDao.database.delete(decodeString48("").intern(), wc, infos_arr);
                        DownloadCacheDao.database.delete(decodeString48("").intern(), wc, infos_arr);
                    } else {
                        // Otherwise the ids are joined into a single string that is passed as one
                        // argument to both deletes.
                        String ids = TextUtils.join(decodeString48("").intern(), list1);
                        DownloadCacheDao.database.delete(decodeString48("").intern(), decodeString48("").intern(), new String[]{ids});
                        DownloadCacheDao.database.delete(decodeString48("").intern(), decodeString48("").intern(), new String[]{ids});
                    }
                }
                // For each remapped entry, the row under the old id is deleted and the info, which
                // already carries its new id, is inserted. Its chunks are copied only when the
                // info reports more than one chunk.
                for (int j = 0; j < size; ++j) {
                    int id = map.keyAt(j);
                    DownloadInfo info = map.get(id);
                    DownloadCacheDao.database.delete(decodeString48("").intern(), decodeString48("").intern(), new String[]{String.valueOf(id)});
                    DownloadCacheDao.database.insert(decodeString48("").intern(), null, info.toContentValues());
                    if (info.getChunkCount() > 1) {
                        // Chunks are read under the old id, deleted under the old id, then
                        // reinserted with setDownloadId set to the new id. An empty result leaves
                        // the chunk table untouched.
                        List<DownloadChunk> chunks = this.getSegments(id);
                        int chunkSize = chunks.size();
                        if (chunkSize > 0) {
                            DownloadCacheDao.database.delete(decodeString48("").intern(), decodeString48("").intern(), new String[]{String.valueOf(id)});
                            for (DownloadChunk chunk : chunks) {
                                chunk.setDownloadId(info.getId());
                                DownloadCacheDao.database.insert(decodeString48("").intern(), null, chunk.toContentValues());
                            }
                        }
                    }
                }
                // Refills chunkCache for every restored info, storing only non-empty lists copied
                // by DownloadUtils2.copyChunks. It locks infoCache, the same monitor the restore
                // loop uses.
                if (infoCache != null && chunkCache != null) {
                    synchronized (infoCache) {
                        int n = infoCache.size();
                        for (int k = 0; k < n; ++k) {
                            DownloadInfo info = infoCache.valueAt(k);
                            int id = info.getId();
                            List<DownloadChunk> chunks = DownloadUtils2.copyChunks(this.getSegments(id));
                            if (chunks != null && chunks.size() > 0) {
                                chunkCache.put(id, chunks);
                            }
                        }
                    }
                }
                DownloadCacheDao.database.setTransactionSuccessful();
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            } finally {
                this.endTransaction();
            }
        }
    }

    /**
     * The update uses two where-arguments, id then iqm. Holding the statement's monitor serializes
     * this write with other work that uses the same prepared statement.
     */
    private void writeChunkLong(int id, int iqm, long totalBytes, final SQLiteStatement writeChunkLongStatement) {
        try {
            synchronized (writeChunkLongStatement) {
                ContentValues v = new ContentValues();
                v.put(decodeString48("").intern(), Long.valueOf(totalBytes));
                DownloadCacheDao.database.update(decodeString48("").intern(), v, decodeString48("").intern(), new String[]{Integer.toString(id), Integer.toString(iqm)});
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Writes status for the row matching id, iqm and iqf, passed in that order as where-arguments.
     * Failures are printed and dropped.
     */
    private void writeChunkInt(int id, int iqm, int iqf, int status, final SQLiteStatement writeChunkInt) {
        try {
            synchronized (writeChunkInt) {
                ContentValues v = new ContentValues();
                v.put(decodeString48("").intern(), Integer.valueOf(status));
                DownloadCacheDao.database.update(decodeString48("").intern(), v, decodeString48("").intern(), new String[]{Integer.toString(id), Integer.toString(iqm), Integer.toString(iqf)});
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Uses the same bounded wait as findInfo, up to 10 sleeps of 5 ms, and then updates
     * regardless. Both the wait and the update catch every Throwable, so the queued task never
     * throws.
     */
    private void updateWithRetry(int downloadId, ContentValues values) {
        try {
            int i = 10;
            while (DownloadCacheDao.database.isDbLockedByCurrentThread() && --i >= 0) {
                try {
                    Thread.sleep(5L);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
            try {
                DownloadCacheDao.database.update(decodeString48("").intern(), values, decodeString48("").intern(), new String[]{String.valueOf(downloadId)});
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Empties two tables in one transaction, so either both are cleared or a failure leaves both
     * as they were. It is synchronized on the instance, like upsertTask.
     */
    private synchronized void clearTable() {
        try {
            this.beginTransaction();
            DownloadCacheDao.database.delete(decodeString48("").intern(), null, null);
            DownloadCacheDao.database.delete(decodeString48("").intern(), null, null);
            DownloadCacheDao.database.setTransactionSuccessful();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            this.endTransaction();
        }
    }

    /**
     * Deletes files only for infos whose isDeleteCacheIfCheckFailed is true. An exception stops
     * the loop silently, so later entries keep their files.
     */
    private void deleteTaskFiles(List<DownloadInfo> els) {
        if (els == null) {
            return;
        }
        try {
            for (DownloadInfo info : els) {
                if (info != null && info.isDeleteCacheIfCheckFailed()) {
                    DownloadUtils2.deleteDownloadFiles(info);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Assumes database is non-null. Every caller has already checked it.
     */
    private void beginTransaction() {
        DownloadCacheDao.database.beginTransaction();
    }

    /**
     * Ends the transaction only if one is open, so calling it after beginTransaction threw does
     * not call endTransaction without a transaction.
     */
    private void endTransaction() {
        try {
            if (DownloadCacheDao.database != null && DownloadCacheDao.database.inTransaction()) {
                DownloadCacheDao.database.endTransaction();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Writes totalBytes for the row matching id, iqm and iqf. It locks the statement passed in,
     * even though the write goes through database.update.
     */
    private void writeChunkTriple(int id, int iqm, int iqf, long totalBytes, final SQLiteStatement writeChunkTriple) {
        try {
            synchronized (writeChunkTriple) {
                ContentValues v = new ContentValues();
                v.put(decodeString48("").intern(), Long.valueOf(totalBytes));
                DownloadCacheDao.database.update(decodeString48("").intern(), v, decodeString48("").intern(), new String[]{Integer.toString(id), Integer.toString(iqm), Integer.toString(iqf)});
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The id is bound at index 1 and the statement executed under its monitor. A null statement,
     * or an exception while executing, means nothing is deleted and no error reaches the caller.
     */
    private void deleteChunks(int id, final SQLiteStatement deleteChunkStatement) {
        if (deleteChunkStatement == null) {
            return;
        }
        try {
            synchronized (deleteChunkStatement) {
                deleteChunkStatement.bindLong(1, id);
                deleteChunkStatement.execute();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Binds every column of the info first, then the id as the last argument. That last index
     * depends on getBindValueCount matching the statement's column count.
     */
    private void updateTaskRow(final DownloadInfo downloadInfo, final SQLiteStatement updaterowStatement) {
        if (downloadInfo != null) {
            if (updaterowStatement != null) {
                try {
                    synchronized (updaterowStatement) {
                        downloadInfo.bindValue(updaterowStatement);
                        // the id of the WHERE clause follows the bound columns
                        updaterowStatement.bindLong(downloadInfo.getBindValueCount() + 1, downloadInfo.getId());
                        updaterowStatement.execute();
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Lets the chunk bind its own values, then executes the insert under the statement's monitor.
     */
    private void writeChunkRecord(final DownloadChunk segment, final SQLiteStatement s) {
        if (segment != null) {
            if (s != null) {
                try {
                    synchronized (s) {
                        segment.bindTo(s);
                        s.executeInsert();
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized on the instance so two upserts cannot both see "missing" at the same moment.
     * containsInfo also answers false when its query fails, so a read failure leads to the insert
     * path.
     */
    private synchronized void upsertTask(final DownloadInfo info) {
        if (info == null) {
            return;
        }
        try {
            if (!this.containsInfo(info.getId())) {
                this.insertTaskAsync(info);
                return;
            }
            if (this.taskStatements == null) {
                return;
            }
            try {
                SQLiteStatement uts = this.taskStatements.getUpdateStatement();
                this.updateTaskRow(info, uts);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Converts both sparse arrays to HashMaps before delivering them. The conversion happens even
     * when no listener is registered. Any exception, including one thrown by the listener, is
     * swallowed.
     */
    public void notifyListener(SparseArray<DownloadInfo> infos, SparseArray<List<DownloadChunk>> chunks) {
        try {
            HashMap map = DownloadUtils2.toHashMap(infos);
            HashMap chunkMap = DownloadUtils2.toHashMap(chunks);
            if (this.listener != null) {
                this.listener.onResult(map, chunkMap);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps each char by its index modulo 4. Indices 0, 1 and 2 are XORed with a fixed int and
     * narrowed back to char, so only the low 16 bits of each constant take effect. Index 3 is
     * bitwise-complemented. The output has the same length as the input.
     */
    private static String decodeString48(String s) {
        StringBuilder builder = new StringBuilder();
        char[] charArray = s.toCharArray();
        int i = 0;
        while (i < charArray.length) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (charArray[i] ^ 0x44445));
                    break;
                case 1:
                    builder.append((char) (charArray[i] ^ 0x587415e1));
                    break;
                case 2:
                    builder.append((char) (charArray[i] ^ 0xac9fa321));
                    break;
                default:
                    builder.append((char) (~charArray[i]));
                    break;
            }
            i++;
        }
        return builder.toString();
    }


    /**
     * IO-thread task that runs upsertTask for one info.
     */
    private class insertInfo implements Runnable {
        final DownloadInfo downloadInfo;

        insertInfo(final DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        @Override
        public void run() {
            DownloadCacheDao.this.upsertTask(this.downloadInfo);
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with this class's own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x4cbe2));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x59d21082));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x7b30193a));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * IO-thread task that first runs isDownloaded synchronously, then calls removeInfo, which
     * queues a further task. The second delete therefore lands in a later IO task, not in this
     * one.
     */
    private class isPaused implements Runnable {
        final int downloadId;

        isPaused(final int downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void run() {
            DownloadCacheDao.this.isDownloaded(this.downloadId);
            DownloadCacheDao.this.removeInfo(this.downloadId);
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x36768));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x582ad055));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x50a66a69));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * IO-thread task that deletes through the chunk statement cache's select statement. Any
     * exception, including a null statement cache, is caught and printed.
     */
    private class removeInfo implements Runnable {
        final int downloadId;

        removeInfo(final int downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void run() {
            try {
                SQLiteStatement deleteChunksStatement = DownloadCacheDao.this.chunkStatements.getSelectStatement();
                DownloadCacheDao.this.deleteChunks(this.downloadId, deleteChunksStatement);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x2a5c7));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x56bc7f28));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0xac167c2d));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * IO-thread task that inserts one chunk through the chunk prefixed statement.
     */
    private class saveSegment implements Runnable {
        final DownloadChunk chunk;

        saveSegment(final DownloadChunk chunk) {
            this.chunk = chunk;
        }

        @Override
        public void run() {
            try {
                SQLiteStatement sqLiteStatement = DownloadCacheDao.this.chunkStatements.getPrefixedStatement();
                DownloadCacheDao.this.writeChunkRecord(this.chunk, sqLiteStatement);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x2d2a6));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x56cb1b0b));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0xe0c35cd1));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * Holds the arguments already checked by updateProgress, so the later write uses the values
     * from the time of the call.
     */
    private class updateProgress implements Runnable {
        final int downid;
        final int iqm;
        final int iqf;
        final long totalBytes;

        updateProgress(final int downid, int iqm, int iqf, long totalBytes) {
            this.downid = downid;
            this.iqm = iqm;
            this.iqf = iqf;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            try {
                SQLiteStatement sqLiteStatement = DownloadCacheDao.this.chunkStatements.getUpdateStatement();
                DownloadCacheDao.this.writeChunkTriple(this.downid, this.iqm, this.iqf, this.totalBytes, sqLiteStatement);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x450b9));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x587f0615));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0xb8a2d13a));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * Holds the arguments already checked by updateBytes, for a write through writeChunkLong.
     */
    private class updateBytes implements Runnable {
        final int downid;
        final int iqm;
        final long totalBytes;

        updateBytes(final int downid, int iqm, long totalBytes) {
            this.downid = downid;
            this.iqm = iqm;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            try {
                SQLiteStatement sqLiteStatement = DownloadCacheDao.this.chunkStatements.getUpdateStatement();
                DownloadCacheDao.this.writeChunkLong(this.downid, this.iqm, this.totalBytes, sqLiteStatement);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x35325));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x581ea87a));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x1f2b9ae5));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * Holds the arguments that passed updateStatus's checks, for a write through writeChunkInt.
     */
    private class updateStatus implements Runnable {
        final int downid;
        final int iqm;
        final int iqf;
        final int status;

        updateStatus(final int downid, int iqm, int iqf, final int status) {
            this.downid = downid;
            this.iqm = iqm;
            this.iqf = iqf;
            this.status = status;
        }

        @Override
        public void run() {
            try {
                SQLiteStatement sqLiteStatement = DownloadCacheDao.this.chunkStatements.getUpdateStatement();
                DownloadCacheDao.this.writeChunkInt(this.downid, this.iqm, this.iqf, this.status, sqLiteStatement);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x40693));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x58634bae));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x522ebe78));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * IO-thread task that inserts a task row through the task prefixed statement.
     */
    private class insertTaskAsync implements Runnable {
        final DownloadInfo info;

        insertTaskAsync(final DownloadInfo information) {
            this.info = information;
        }

        @Override
        public void run() {
            try {
                SQLiteStatement sqLiteStatement = DownloadCacheDao.this.taskStatements.getPrefixedStatement();
                DownloadCacheDao.this.insertTask(this.info, sqLiteStatement);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x28eaf));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x56b03a23));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x7a8e9121));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * Carries the ContentValues object from enqueueUpdate to updateWithRetry on the IO thread.
     */
    private class enqueueUpdate implements Runnable {
        final ContentValues cv;
        final int downloadId;

        enqueueUpdate(final int downloadId, final ContentValues cv) {
            this.downloadId = downloadId;
            this.cv = cv;
        }

        @Override
        public void run() {
            DownloadCacheDao.this.updateWithRetry(this.downloadId, this.cv);
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x1c5c9));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x566940de));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x21b8f97c));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * IO-thread task that runs clearTable.
     */
    private class clearAll implements Runnable {

        clearAll() {
        }

        @Override
        public void run() {
            DownloadCacheDao.this.clearTable();
        }

        /**
         * Same index-modulo-4 mapping as decodeString48, with its own constants.
         */
        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x2956c));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x56b11a81));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x7c0a0f7d));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }

    /**
     * Carries the caller's caches and optional completion listener into the background restore.
     * Any of the three may be null.
     */
    private class restoreCache implements Runnable {
        final CompletionListener completionListener;
        final SparseArray<DownloadInfo> infoCache;
        final SparseArray<List<DownloadChunk>> chunkCache;

        restoreCache(final SparseArray<DownloadInfo> infoCache, final SparseArray<List<DownloadChunk>> chunkCache, final CompletionListener completionListener) {
            super();

            this.infoCache = infoCache;
            this.chunkCache = chunkCache;
            this.completionListener = completionListener;
        }

        @Override
        public void run() {
            // If the database still cannot be opened here, the task returns before its try block.
            // The listener is not called and ready stays false.
            DownloadCacheDao.this.ensureDatabase();
            if (DownloadCacheDao.database == null) {
                return;
            }
            // Null arrays are replaced by fresh ones, so the later null checks on infos always
            // pass and the results still reach notifyListener.
            SparseArray<DownloadInfo> infos = this.infoCache == null ? new SparseArray<DownloadInfo>() : this.infoCache;
            SparseArray<List<DownloadChunk>> chunks = this.chunkCache == null ? new SparseArray<List<DownloadChunk>>() : this.chunkCache;
            // When no key-value store is available, each row keeps its stored id and nothing is
            // remapped.
            final com.ss.android.socialbase.downloader.downloader.FileChecker fileChecker = com.ss.android.socialbase.downloader.downloader.DownloadManager.getKeyValueStore();
            final SparseArray<DownloadInfo> remapped = new SparseArray<DownloadInfo>();
            final List<Integer> removedIds = new ArrayList<Integer>();
            final List<DownloadInfo> els = new ArrayList<DownloadInfo>();
            Cursor cursor = null;
            try {
                cursor = DownloadCacheDao.database.rawQuery(decodeString("").intern(), null);
                while (cursor.moveToNext()) {
                    DownloadInfo info = new DownloadInfo(cursor);
                    // An incomplete info is set to status -5 before the keep-or-drop checks, so
                    // those checks see -5.
                    if (info.isInfoIncomplete()) {
                        info.setStatus(-5);
                    }
                    boolean delete;
                    // A row is dropped when its save path or name is empty, or when it has status
                    // 1 and total bytes of 0 or less. Kept rows are reset unless their status is
                    // -3 or 11 or they are waiting on async handling. For example, status 11 is
                    // not reset but becomes -5 just below.
                    if (!TextUtils.isEmpty(info.getSavePath()) && !TextUtils.isEmpty(info.getName())) {
                        if (info.getStatus() == 1 && info.getTotalBytes() <= 0L) {
                            delete = true;
                        } else {
                            if (info.getStatus() != -3 && info.getStatus() != 11 && !info.isAsyncHandleWaiting()) {
                                info.resetAll();
                            }
                            delete = false;
                        }
                        if (info.getStatus() == 11) {
                            info.setStatus(-5);
                        }
                        // If the file is reported missing, the row is dropped when flag 33554432
                        // is set. Otherwise only its extra JSON is removed and the row is kept.
                        if (DownloadUtils2.isMissingFile(info.getStatus(), info.getSavePath(), info.getName())) {
                            if (!DownloadUtils.hasFlag(33554432)) {
                                info.removeExtraJson();
                            } else {
                                delete = true;
                            }
                        }
                    } else {
                        delete = true;
                    }
                    // A dropped row goes into both lists: els for file deletion and removedIds for
                    // the batch delete. It never enters infos.
                    if (delete) {
                        removedIds.add(Integer.valueOf(info.getId()));
                        els.add(info);
                        continue;
                    }
                    // entries whose recomputed id differs are stored again under the new id
                    int id = info.getId();
                    int keyVersion;
                    // For example, a row stored as 42 for which compareVersion returns 57 gets id
                    // 57. It is recorded in remapped under 42 and put into infos under 57.
                    if (fileChecker != null) {
                        keyVersion = fileChecker.compareVersion(info.getUrl(), info.getSavePath());
                    } else {
                        keyVersion = id;
                    }
                    if (keyVersion != id) {
                        info.setId(keyVersion);
                        remapped.put(id, info);
                    }
                    if (infos != null) {
                        synchronized (infos) {
                            infos.put(info.getId(), info);
                        }
                    }
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            } finally {
                DownloadUtils2.closeQuietly(new Closeable[]{cursor});
                // Files of dropped rows are deleted before saveBatch removes their database rows.
                DownloadCacheDao.this.deleteTaskFiles(els);
                DownloadCacheDao.this.saveBatch(els, removedIds, remapped, infos, chunks);
                if (infos != null) {
                    try {
                        synchronized (infos) {
                            // Collects non-resumable entries, skipping key 0, and removes them
                            // only after the scan, because removing during an index walk would
                            // shift the remaining indices. With flag 8192 set, an entry with
                            // status -3 stays even when it is not resumable. Each entry's chunk
                            // list is removed along with it.
                            List<Integer> staleIds = new ArrayList<Integer>();
                            for (int i = 0; i < infos.size(); ++i) {
                                int id = infos.keyAt(i);
                                if (id == 0) {
                                    continue;
                                }
                                DownloadInfo o = infos.get(id);
                                if (DownloadUtils.hasFlag(8192)) {
                                    if (o != null && !o.isResumable() && o.getStatus() != -3) {
                                        staleIds.add(Integer.valueOf(o.getId()));
                                        chunks.remove(o.getId());
                                    }
                                } else if (o != null && !o.isResumable()) {
                                    staleIds.add(Integer.valueOf(o.getId()));
                                    chunks.remove(o.getId());
                                }
                            }
                            for (Integer e2 : staleIds) {
                                infos.remove(e2);
                            }
                        }
                    } catch (Throwable ignored2) {
                        ignored2.printStackTrace();
                    }
                }
                // The completion listener runs before ready becomes true and before the registered
                // listener gets the maps.
                if (this.completionListener != null) {
                    this.completionListener.onComplete();
                }
                // From here on hasInfos returns true for this instance.
                DownloadCacheDao.this.ready = true;
                DownloadCacheDao.this.notifyListener(infos, chunks);
            }
        }

        private static String decodeString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] charArray = s.toCharArray();
            int i = 0;
            while (i < charArray.length) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (charArray[i] ^ 0x4c620));
                        break;
                    case 1:
                        builder.append((char) (charArray[i] ^ 0x59d13ae2));
                        break;
                    case 2:
                        builder.append((char) (charArray[i] ^ 0x79bf7ba9));
                        break;
                    default:
                        builder.append((char) (~charArray[i]));
                        break;
                }
                i++;
            }
            return builder.toString();
        }
    }
}
