/*
 * Holds the whole state of one download task: where it comes from and goes to, progress, retry and
 * back-up URL bookkeeping, notification flags and timing. An instance is built by Builder, read
 * back from a database Cursor, or rebuilt from a Parcel, and it is written out through
 * toContentValues, bindValue and writeToParcel, each of which keeps its own fixed field order.
 * Values beyond the columns live in two JSON objects. dbJsonData travels as one string column and
 * in the parcel. spData is kept apart in SharedPreferences under the task id. getConnectionUrl
 * picks the URL a connection uses from the status, the back-up URL cursor and the https-to-http
 * retry flags.
 */
package com.umeng.download.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo implements Parcelable {
    /**
     * Delegates to the Parcel constructor, which sets the field defaults first and then calls
     * readFromParcel.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return createInfo(parcel);
        }

        public DownloadInfo createInfo(Parcel parcel) {
            return new DownloadInfo(parcel);
        }

        public DownloadInfo[] newInfoArray(int size) {
            return new DownloadInfo[size];
        }

        @Override
        public Object[] newArray(int size) {
            return newInfoArray(size);
        }

        private static String decodeCreatorString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        {
                            builder.append((char) (cs[i] ^ 0x523b5));
                            break;
                        }
                    case 1:
                        {
                            builder.append((char) (cs[i] ^ 0x59ef3ae1));
                            break;
                        }
                    case 2:
                        {
                            builder.append((char) (cs[i] ^ 0xe35fddae));
                            break;
                        }
                    default:
                        {
                            builder.append((char) ~cs[i]);
                            break;
                        }
                }
            }
            return builder.toString();
        }
    };
    private boolean retriedFlag;
    private String statusMessage;
    /**
     * Position in backUpUrls of the URL now in use. It only counts while backUpUrlUsed is true;
     * nextBackUpUrl moves it forward and refreshBackUpUrls resets it to 0.
     */
    private int curBackUpUrlIndex;
    private DownloadException failedException;
    /**
     * Per-task JSON kept in SharedPreferences, keyed by the task id. ensureSpData loads it lazily
     * and saveExtraJson writes it back. It is not part of the database row or the parcel, so its
     * setters change memory only until saveExtraJson runs.
     */
    private JSONObject spData;
    /**
     * Extra JSON that is stored as a single string column and written into the parcel.
     * ensureDbJsonData parses it lazily from dbJsonDataString. Every write through putDbJson or
     * mergeDbJsonData clears that cached string, so getDbJsonDataString serializes again on the
     * next save.
     */
    private JSONObject dbJsonData;
    /**
     * An in-memory Bundle that ensureTempCacheData creates on first use. It is never persisted or
     * parceled, and resetAll drops it.
     */
    private Bundle tempCacheData;
    private boolean waitForWifi;
    private boolean backUpUrlUsed;
    private boolean httpsToHttpRetryUsed;
    /**
     * uptimeMillis value set by markStartDownload. updateDownloadTime measures from it, and 0
     * means no start has been marked.
     */
    private long startDownloadTime;
    /**
     * System.nanoTime at the start of the span now open. 0 means no span is open;
     * updateRealDownloadTime closes or restarts the span and adds its length to realDownloadTime.
     */
    private long lastDownloadStartNanos;
    private StringBuffer errorBytesLog;
    /**
     * Number of parameters bound by the last bindValue call; it stays 0 before the first call.
     */
    private int bindValueCount;
    private boolean showNotificationForNetworkResumed;
    /**
     * URLs given through setCandidateUrls. The first one is used directly while the status is 8,
     * and the rest become back-up URLs through refreshBackUpUrls.
     */
    private List<String> candidateUrls;
    private String taskTag;
    private int priority;
    private String scene;
    private volatile boolean taskPending;
    private volatile List<TaskListener> listeners;
    private boolean retryScheduled;
    private boolean successByCache;
    private String backUpUrlsJson;
    private String label;
    private String networkQuality;
    private int apkVersionCode;
    /**
     * Created on the first getDownloadPrepareTime call from the value saved in dbJsonData. After
     * that, addDownloadPrepareTime adds to this counter and writes the total back to the JSON.
     */
    private AtomicLong downloadPrepareTime;
    private boolean needDefaultBackUp;
    private RetryDelayStatus retryDelayStatus;
    private boolean reuseChunkRunnable;
    private AsyncHandleStatus asyncHandleStatus;
    private boolean saveTempFile;
    private int chunkCount;
    private boolean firstDownload;
    private boolean firstSuccess;
    private ResumeRetryStatus resumeRetryStatus;
    private EnqueueType enqueueType;
    /**
     * uptimeMillis of the last progress notification, where 0 means none yet; canNotifyProgress
     * throttles against it.
     */
    private AtomicLong lastNotifyTime;
    private boolean allowResume;
    private int id;
    private String name;
    private String title;
    private String url;
    private String savePath;
    private String tempPath;
    /**
     * It can be null when the no-argument constructor was used, or when the Builder or Cursor
     * constructor got null. getStatus and getRealStatus then report 0, and setStatus creates the
     * counter.
     */
    private AtomicInteger status;
    /**
     * Like status, this can be null; getDownloadedBytes then reports 0 and setDownloadedBytes
     * creates the counter.
     */
    private AtomicLong curBytes;
    private long totalBytes;
    private String eTag;
    private boolean onlyWifi;
    private boolean force;
    private int retryCount;
    private String extra;
    private String mimeType;
    private boolean showNotification;
    private int extraStatus;
    private boolean needHttpsToHttpRetry;
    private long downloadTime;
    private String packageName;
    private String md5;
    private boolean needRetryDelay;
    private int curRetryTime;
    private boolean reuseFirstConnection;
    private String retryDelayTimeArray;
    private boolean deleteCacheIfCheckFailed;
    private int backUpUrlRetryCount;
    // accumulated in nanoseconds
    private long realDownloadTime;
    @Deprecated
    private int legacyCount;
    private boolean independentProcess;
    /**
     * Serialized dbJsonData, or null once the JSON has changed and has not been serialized again.
     * A row read from a cursor keeps it unparsed until the first JSON access.
     */
    private String dbJsonDataString;
    private String taskKey;
    private int taskType;
    private List<HttpHeader> headers;
    private int maxBytes;
    private String[] outIp;
    private int[] outSize;
    private boolean needPostProgress;
    private int maxProgressCount;
    /**
     * Read through getMinProgressTimeMsInterval, which raises anything below 1000 to 1000.
     */
    private int minProgressTimeMsInterval;
    private List<String> backUpUrls;
    private boolean autoResumed;
    private boolean showNotificationForAutoResumed;
    private boolean headConnectionEnabled;
    private boolean ignoreDataVerify;
    private boolean distinctDirectory;
    private long createTime;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If a field is added,
     * removed or moved on only one side, every later field is read from the wrong place. The
     * atomic counters for status and bytes are created by their setters here, because the Parcel
     * constructor does not create them.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        title = parcel.readString();
        url = parcel.readString();
        this.savePath = parcel.readString();
        tempPath = parcel.readString();
        byte readByte = parcel.readByte();
        boolean flag = true;
        onlyWifi = readByte != 0;
        extra = parcel.readString();
        headers = parcel.createTypedArrayList(HttpHeader.CREATOR);
        maxBytes = parcel.readInt();
        outIp = parcel.createStringArray();
        outSize = parcel.createIntArray();
        retryCount = parcel.readInt();
        backUpUrlRetryCount = parcel.readInt();
        force = parcel.readByte() != 0;
        needPostProgress = parcel.readByte() != 0;
        maxProgressCount = parcel.readInt();
        minProgressTimeMsInterval = parcel.readInt();
        backUpUrls = parcel.createStringArrayList();
        showNotification = parcel.readByte() != 0;
        mimeType = parcel.readString();
        needHttpsToHttpRetry = parcel.readByte() != 0;
        packageName = parcel.readString();
        md5 = parcel.readString();
        needRetryDelay = parcel.readByte() != 0;
        needDefaultBackUp = parcel.readByte() != 0;
        reuseFirstConnection = parcel.readByte() != 0;
        retryDelayTimeArray = parcel.readString();
        eTag = parcel.readString();
        curRetryTime = parcel.readInt();
        // The retry-delay status comes across as an ordinal. Any value that is not WAITING,
        // RUNNING or FINISHED becomes NONE.
        setRetryDelayStatusFromOrdinal(parcel.readInt());
        reuseChunkRunnable = parcel.readByte() != 0;
        retriedFlag = parcel.readByte() != 0;
        statusMessage = parcel.readString();
        curBackUpUrlIndex = parcel.readInt();
        extraStatus = parcel.readInt();
        chunkCount = parcel.readInt();
        setDownloadedBytes(parcel.readLong());
        totalBytes = parcel.readLong();
        // The writer sends getRealStatus, so a raw -5 survives the round trip. getStatus still
        // reports it as -2.
        setStatus(parcel.readInt());
        downloadTime = parcel.readLong();
        realDownloadTime = parcel.readLong();
        backUpUrlUsed = parcel.readByte() != 0;
        httpsToHttpRetryUsed = parcel.readByte() != 0;
        // The string is consumed before anything that could throw, so a failure here is only
        // logged and the later fields still line up with the writer's order.
        try {
            if (errorBytesLog == null) {
                errorBytesLog = new StringBuffer(parcel.readString());
            } else {
                errorBytesLog.delete(0, errorBytesLog.length()).append(parcel.readString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        autoResumed = parcel.readByte() != 0;
        showNotificationForAutoResumed = parcel.readByte() != 0;
        showNotificationForNetworkResumed = parcel.readByte() != 0;
        candidateUrls = parcel.createStringArrayList();
        independentProcess = parcel.readByte() != 0;
        setEnqueueTypeFromOrdinal(parcel.readInt());
        headConnectionEnabled = parcel.readByte() != 0;
        priority = parcel.readInt();
        scene = parcel.readString();
        taskPending = parcel.readByte() != 0;
        retryScheduled = parcel.readByte() != 0;
        allowResume = parcel.readByte() != 0;
        distinctDirectory = parcel.readByte() != 0;
        deleteCacheIfCheckFailed = parcel.readByte() != 0;
        successByCache = parcel.readByte() != 0;
        // Uses DownloadException's class loader so the nested Parcelable can be resolved. It comes
        // back null when null was written.
        failedException = (DownloadException) parcel.readParcelable(DownloadException.class.getClassLoader());
        legacyCount = parcel.readInt();
        dbJsonDataString = parcel.readString();
        saveTempFile = parcel.readByte() == 0 ? false : flag;
        taskKey = parcel.readString();
        taskType = parcel.readInt();
    }

    /**
     * Moves pending waits one step on. Status 7 or a waiting retry delay becomes RUNNING, status 8
     * or a waiting or running async handle becomes DONE, and a waiting resume retry becomes
     * RUNNING. The three checks are separate, so one call can change all three, and the status
     * value itself is left untouched.
     */
    public void advanceRetryStatuses() {
        int currentStatus = getStatus();
        if (currentStatus == 7 || retryDelayStatus == RetryDelayStatus.WAITING) {
            setRetryDelayStatus(RetryDelayStatus.RUNNING);
        }
        if (currentStatus == 8 || asyncHandleStatus == AsyncHandleStatus.WAITING || asyncHandleStatus == AsyncHandleStatus.RUNNING) {
            setAsyncHandleStatus(AsyncHandleStatus.DONE);
        }
        if (resumeRetryStatus == ResumeRetryStatus.WAITING) {
            setResumeRetryStatus(ResumeRetryStatus.RUNNING);
        }
    }

    /**
     * Merges a cached copy of the same task into this one. Progress, size, chunk count, ETag, the
     * first-download and first-success flags, the retry-delay status and the real download time
     * come from cacheData. The status is copied only when copyStatus is true, and a null cacheData
     * changes nothing.
     */
    public void copyFromCacheData(DownloadInfo cacheData, boolean copyStatus) {
        if (cacheData == null) {
            return;
        }
        setChunkCount(cacheData.getChunkCount());
        setTotalBytes(cacheData.getTotalBytes());
        // Passes force as true so that a smaller cached byte count still replaces the current one.
        updateDownloadedBytes(cacheData.getDownloadedBytes(), true);
        realDownloadTime = cacheData.realDownloadTime;
        // Retry bookkeeping is cleared only when neither copy has a pending retry (see
        // hasPendingRetry). If either one has, the cached curRetryTime is taken over, so a retry
        // in progress keeps its counter.
        if (!cacheData.hasPendingRetry() && !hasPendingRetry()) {
            curRetryTime = 0;
            retryScheduled = false;
            backUpUrlUsed = false;
            curBackUpUrlIndex = 0;
            httpsToHttpRetryUsed = false;
        } else {
            curRetryTime = cacheData.getCurRetryTime();
        }
        setETag(cacheData.getETag());
        if (copyStatus) {
            setStatus(cacheData.getStatus());
        }
        firstDownload = cacheData.isFirstDownload();
        firstSuccess = cacheData.isFirstSuccess();
        retryDelayStatus = cacheData.getRetryDelayStatus();
        // mergeDbJsonData only adds keys this object lacks, so this task's own extra JSON values
        // win over the cached ones.
        mergeDbJsonData(cacheData.dbJsonData);
    }

    /**
     * Writes spData to SharedPreferences under the id as a decimal string, the same key that
     * ensureSpData reads with. It does nothing if spData was never loaded or created, and apply()
     * commits in the background.
     */
    public void saveExtraJson() {
        if (spData == null) {
            return;
        }
        Context context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        if (context != null) {
            context.getSharedPreferences(decodeString("")
                    .intern(), 0).edit().putString(Integer.toString(getId()), spData.toString()).apply();
        }
    }

    /**
     * Sets the same defaults as the other constructors and then reads each known column the cursor
     * has. A column the cursor lacks (index -1) keeps its default.
     */
    public DownloadInfo(Cursor cursor) {
        boolean flag = true;
        needDefaultBackUp = true;
        retryDelayStatus = RetryDelayStatus.NONE;
        reuseChunkRunnable = false;
        asyncHandleStatus = AsyncHandleStatus.NONE;
        saveTempFile = true;
        chunkCount = 1;
        firstDownload = true;
        firstSuccess = true;
        resumeRetryStatus = ResumeRetryStatus.NONE;
        enqueueType = EnqueueType.NONE;
        lastNotifyTime = new AtomicLong(0L);
        allowResume = true;
        // With a null cursor, status and curBytes stay null, and their getters report 0.
        if (cursor == null) {
            return;
        }
        // An exception partway through is only logged. Columns read before it keep their values
        // and the rest keep their defaults.
        try {
            int columnIndex = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex != -1) {
                id = cursor.getInt(columnIndex);
            }
            int columnIndex1 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex1 != -1) {
                name = cursor.getString(columnIndex1);
            }
            int columnIndex2 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex2 != -1) {
                title = cursor.getString(columnIndex2);
            }
            int columnIndex3 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex3 != -1) {
                url = cursor.getString(columnIndex3);
            }
            int columnIndex4 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex4 != -1) {
                this.savePath = cursor.getString(columnIndex4);
            }
            int columnIndex5 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex5 != -1) {
                tempPath = cursor.getString(columnIndex5);
            }
            int columnIndex6 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex6 != -1) {
                chunkCount = cursor.getInt(columnIndex6);
            }
            int columnIndex7 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex7 != -1) {
                // The status counter is created whether or not its column exists, so it is not
                // null once this step runs.
                status = new AtomicInteger(cursor.getInt(columnIndex7));
            } else {
                status = new AtomicInteger(0);
            }
            int columnIndex8 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex8 != -1) {
                curBytes = new AtomicLong(cursor.getLong(columnIndex8));
            } else {
                curBytes = new AtomicLong(0L);
            }
            int columnIndex9 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex9 != -1) {
                totalBytes = cursor.getLong(columnIndex9);
            }
            int columnIndex10 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex10 != -1) {
                eTag = cursor.getString(columnIndex10);
            }
            int columnIndex11 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex11 != -1) {
                onlyWifi = cursor.getInt(columnIndex11) != 0;
            }
            int columnIndex12 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex12 != -1) {
                force = cursor.getInt(columnIndex12) != 0;
            }
            int columnIndex13 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex13 != -1) {
                retryCount = cursor.getInt(columnIndex13);
            }
            int columnIndex14 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex14 != -1) {
                extra = cursor.getString(columnIndex14);
            }
            int columnIndex15 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex15 != -1) {
                mimeType = cursor.getString(columnIndex15);
            }
            int columnIndex16 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex16 != -1) {
                showNotification = cursor.getInt(columnIndex16) != 0;
            }
            int columnIndex17 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex17 != -1) {
                extraStatus = cursor.getInt(columnIndex17);
            }
            int columnIndex18 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex18 != -1) {
                // These flags count as true only when the stored value is exactly 1, while
                // onlyWifi, force and showNotification count any nonzero value as true.
                firstDownload = cursor.getInt(columnIndex18) == 1;
            }
            int columnIndex19 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex19 != -1) {
                firstSuccess = cursor.getInt(columnIndex19) == 1;
            }
            int columnIndex20 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex20 != -1) {
                needHttpsToHttpRetry = cursor.getInt(columnIndex20) == 1;
            }
            int columnIndex21 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex21 != -1) {
                downloadTime = cursor.getLong(columnIndex21);
            }
            int columnIndex22 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex22 != -1) {
                packageName = cursor.getString(columnIndex22);
            }
            int columnIndex23 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex23 != -1) {
                md5 = cursor.getString(columnIndex23);
            }
            int columnIndex24 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex24 != -1) {
                needRetryDelay = cursor.getInt(columnIndex24) == 1;
            }
            int columnIndex25 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex25 != -1) {
                curRetryTime = cursor.getInt(columnIndex25);
            }
            int columnIndex26 = cursor.getColumnIndex(decodeString("")
                    .intern());
            // Maps the stored ordinal back to the enum in the same way as
            // setRetryDelayStatusFromOrdinal. An unknown ordinal gives NONE.
            if (columnIndex26 != -1) {
                int ordinal = cursor.getInt(columnIndex26);
                if (ordinal == RetryDelayStatus.WAITING.ordinal()) {
                    retryDelayStatus = RetryDelayStatus.WAITING;
                } else if (ordinal == RetryDelayStatus.RUNNING.ordinal()) {
                    retryDelayStatus = RetryDelayStatus.RUNNING;
                } else if (ordinal == RetryDelayStatus.FINISHED.ordinal()) {
                    retryDelayStatus = RetryDelayStatus.FINISHED;
                } else {
                    retryDelayStatus = RetryDelayStatus.NONE;
                }
            }
            int columnIndex27 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex27 != -1) {
                needDefaultBackUp = cursor.getInt(columnIndex27) == 1;
            }
            int columnIndex28 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex28 != -1) {
                reuseFirstConnection = cursor.getInt(columnIndex28) == 1;
            }
            int columnIndex29 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex29 != -1) {
                retryDelayTimeArray = cursor.getString(columnIndex29);
            }
            int columnIndex30 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex30 != -1) {
                deleteCacheIfCheckFailed = cursor.getInt(columnIndex30) == 1;
            }
            int columnIndex31 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex31 != -1) {
                // parseBackUpUrls keeps the raw JSON for later writes and rebuilds the list from
                // it.
                parseBackUpUrls(cursor.getString(columnIndex31));
            }
            int columnIndex32 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex32 != -1) {
                backUpUrlRetryCount = cursor.getInt(columnIndex32);
            }
            int columnIndex33 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex33 != -1) {
                // Stored in nanoseconds, the same unit updateRealDownloadTime adds up.
                // getRealDownloadTime turns it into milliseconds.
                realDownloadTime = cursor.getLong(columnIndex33);
            }
            int columnIndex34 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex34 != -1) {
                legacyCount = cursor.getInt(columnIndex34);
            }
            int columnIndex35 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex35 != -1) {
                independentProcess = cursor.getInt(columnIndex35) != 1 ? false : flag;
            }
            int columnIndex36 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex36 != -1) {
                // Kept as a string; ensureDbJsonData parses it only when a JSON value is first
                // needed.
                dbJsonDataString = cursor.getString(columnIndex36);
            }
            int columnIndex37 = cursor.getColumnIndex(decodeString("").intern());
            if (columnIndex37 != -1) {
                taskKey = cursor.getString(columnIndex37);
            }
            int columnIndex38 = cursor.getColumnIndex(decodeString("")
                    .intern());
            if (columnIndex38 != -1) {
                taskType = cursor.getInt(columnIndex38);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(savePath);
        parcel.writeString(tempPath);
        parcel.writeByte((byte) (onlyWifi ? 1 : 0));
        parcel.writeString(extra);
        parcel.writeTypedList(this.headers);
        parcel.writeInt(maxBytes);
        parcel.writeStringArray(outIp);
        parcel.writeIntArray(outSize);
        parcel.writeInt(retryCount);
        parcel.writeInt(backUpUrlRetryCount);
        parcel.writeByte((byte) (force ? 1 : 0));
        parcel.writeByte((byte) (needPostProgress ? 1 : 0));
        parcel.writeInt(maxProgressCount);
        parcel.writeInt(minProgressTimeMsInterval);
        parcel.writeStringList(backUpUrls);
        parcel.writeByte((byte) (showNotification ? 1 : 0));
        parcel.writeString(mimeType);
        parcel.writeByte((byte) (needHttpsToHttpRetry ? 1 : 0));
        parcel.writeString(packageName);
        parcel.writeString(md5);
        parcel.writeByte((byte) (needRetryDelay ? 1 : 0));
        parcel.writeByte((byte) (needDefaultBackUp ? 1 : 0));
        parcel.writeByte((byte) (reuseFirstConnection ? 1 : 0));
        parcel.writeString(retryDelayTimeArray);
        parcel.writeString(eTag);
        parcel.writeInt(curRetryTime);
        parcel.writeInt(retryDelayStatus.ordinal());
        parcel.writeByte((byte) (reuseChunkRunnable ? 1 : 0));
        parcel.writeByte((byte) (retriedFlag ? 1 : 0));
        parcel.writeString(statusMessage);
        parcel.writeInt(curBackUpUrlIndex);
        parcel.writeInt(extraStatus);
        parcel.writeInt(chunkCount);
        // getDownloadedBytes gives 0 when the counter has not been created, so a
        // default-constructed instance can still be written.
        parcel.writeLong(getDownloadedBytes());
        parcel.writeLong(totalBytes);
        // Writes getRealStatus rather than getStatus so that a -5 status is kept across the
        // parcel.
        parcel.writeInt(getRealStatus());
        parcel.writeLong(downloadTime);
        parcel.writeLong(realDownloadTime);
        parcel.writeByte((byte) (backUpUrlUsed ? 1 : 0));
        parcel.writeByte((byte) (httpsToHttpRetryUsed ? 1 : 0));
        // A missing log is written as an empty string, so the reader always finds a string at this
        // position.
        parcel.writeString(errorBytesLog != null ? errorBytesLog.toString() : "");
        parcel.writeByte((byte) (autoResumed ? 1 : 0));
        parcel.writeByte((byte) (showNotificationForAutoResumed ? 1 : 0));
        parcel.writeByte((byte) (showNotificationForNetworkResumed ? 1 : 0));
        parcel.writeStringList(candidateUrls);
        parcel.writeByte((byte) (independentProcess ? 1 : 0));
        parcel.writeInt(enqueueType.ordinal());
        parcel.writeByte((byte) (headConnectionEnabled ? 1 : 0));
        parcel.writeInt(priority);
        parcel.writeString(scene);
        parcel.writeByte((byte) (taskPending ? 1 : 0));
        parcel.writeByte((byte) (retryScheduled ? 1 : 0));
        parcel.writeByte((byte) (allowResume ? 1 : 0));
        parcel.writeByte((byte) (distinctDirectory ? 1 : 0));
        parcel.writeByte((byte) (deleteCacheIfCheckFailed ? 1 : 0));
        parcel.writeByte((byte) (successByCache ? 1 : 0));
        parcel.writeParcelable(failedException, flags);
        parcel.writeInt(legacyCount);
        // getDbJsonDataString serializes the current dbJsonData, so values put since the last save
        // are included.
        parcel.writeString(getDbJsonDataString());
        parcel.writeByte((byte) (saveTempFile ? 1 : 0));
        parcel.writeString(taskKey);
        parcel.writeInt(taskType);
    }

    public int getBackUpUrlRetryCount() {
        return backUpUrlRetryCount;
    }

    /**
     * Deletes this id's SharedPreferences entry. The in-memory spData is left as it is.
     */
    public void removeExtraJson() {
        Context context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        if (context != null) {
            try {
                context.getSharedPreferences(decodeString("")
                        .intern(), 0).edit().remove(Integer.toString(getId())).apply();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one database row. Booleans become 0 or 1, enums their ordinals, the back-up URLs a
     * JSON array string ("" when there are none), and dbJsonData its serialized string. The
     * columns follow the same order that bindValue uses.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(decodeString("").intern(), Integer.valueOf(id));
        values.put(decodeString("").intern(), url);
        values.put(decodeString("").intern(), savePath);
        values.put(decodeString("").intern(), tempPath);
        values.put(decodeString("").intern(), name);
        values.put(decodeString("").intern(), Integer.valueOf(chunkCount));
        // Uses getStatus, so a raw -5 is saved as -2, and a row read back from the database cannot
        // tell the two apart.
        values.put(decodeString("").intern(), Integer.valueOf(getStatus()));
        values.put(decodeString("").intern(), Long.valueOf(getDownloadedBytes()));
        values.put(decodeString("").intern(), Long.valueOf(totalBytes));
        values.put(decodeString("").intern(), eTag);
        values.put(decodeString("").intern(), Integer.valueOf(onlyWifi ? 1 : 0));
        values.put(decodeString("").intern(), Integer.valueOf(force ? 1 : 0));
        values.put(decodeString("").intern(), Integer.valueOf(retryCount));
        values.put(decodeString("").intern(), extra);
        values.put(decodeString("").intern(), mimeType);
        values.put(decodeString("").intern(), title);
        values.put(decodeString("")
                .intern(), Integer.valueOf(showNotification ? 1 : 0));
        values.put(decodeString("")
                .intern(), Integer.valueOf(extraStatus));
        values.put(decodeString("")
                .intern(), Integer.valueOf(firstDownload ? 1 : 0));
        values.put(decodeString("").intern(),
                Integer.valueOf(firstSuccess ? 1 : 0));
        values.put(decodeString("")
                .intern(), Integer.valueOf(needHttpsToHttpRetry ? 1 : 0));
        values.put(decodeString("").intern(),
                Long.valueOf(downloadTime));
        values.put(decodeString("").intern(), packageName);
        values.put(decodeString("").intern(), md5);
        values.put(decodeString("").intern(),
                Integer.valueOf(needRetryDelay ? 1 : 0));
        values.put(decodeString("").intern(),
                Integer.valueOf(curRetryTime));
        values.put(decodeString("")
                .intern(), Integer.valueOf(retryDelayStatus.ordinal()));
        values.put(decodeString("")
                .intern(), Integer.valueOf(needDefaultBackUp ? 1 : 0));
        values.put(decodeString("")
                .intern(), Integer.valueOf(reuseFirstConnection ? 1 : 0));
        values.put(decodeString("")
                .intern(), retryDelayTimeArray);
        values.put(decodeString("")
                .intern(), Integer.valueOf(deleteCacheIfCheckFailed ? 1 : 0));
        // getBackUpUrlsJson caches its first result, so later changes to backUpUrls do not reach
        // the row through this call.
        values.put(decodeString("").intern(), getBackUpUrlsJson());
        values.put(decodeString("")
                .intern(), Integer.valueOf(backUpUrlRetryCount));
        values.put(decodeString("")
                .intern(), Long.valueOf(realDownloadTime));
        values.put(decodeString("")
                .intern(), Integer.valueOf(legacyCount));
        values.put(decodeString("")
                .intern(), Integer.valueOf(independentProcess ? 1 : 0));
        values.put(decodeString("")
                .intern(), getDbJsonDataString());
        values.put(decodeString("").intern(), taskKey);
        values.put(decodeString("").intern(),
                Integer.valueOf(taskType));
        return values;
    }

    // binds in the same column order as toContentValues
    public void bindValue(SQLiteStatement statement) {
        // Binds parameters by position, from 1 up to 39, matching the column order of
        // toContentValues. bindString rejects null, so each nullable string is bound as ""
        // instead. A row written this way reads back with "" where the field had been null.
        if (statement == null) {
            return;
        }
        // The counter restarts here so that each call binds from position 1; when the call
        // finishes, getBindValueCount reports the number of parameters bound.
        bindValueCount = 0;
        statement.clearBindings();
        statement.bindLong(++bindValueCount, id);
        statement.bindString(++bindValueCount, url == null ? "" : url);
        statement.bindString(++bindValueCount, savePath == null ? "" : savePath);
        statement.bindString(++bindValueCount, tempPath == null ? "" : tempPath);
        statement.bindString(++bindValueCount, name == null ? "" : name);
        statement.bindLong(++bindValueCount, chunkCount);
        // getStatus maps a raw -5 to -2, the same as the row built by toContentValues.
        statement.bindLong(++bindValueCount, getStatus());
        statement.bindLong(++bindValueCount, getDownloadedBytes());
        statement.bindLong(++bindValueCount, totalBytes);
        statement.bindString(++bindValueCount, eTag == null ? "" : eTag);
        int index = ++bindValueCount;
        boolean onlyWifi = this.onlyWifi;
        long zero = 0L;
        statement.bindLong(index, onlyWifi ? 1L : 0L);
        statement.bindLong(++bindValueCount, force ? 1L : 0L);
        statement.bindLong(++bindValueCount, retryCount);
        statement.bindString(++bindValueCount, extra == null ? "" : extra);
        statement.bindString(++bindValueCount, mimeType == null ? "" : mimeType);
        statement.bindString(++bindValueCount, title == null ? "" : title);
        statement.bindLong(++bindValueCount, showNotification ? 1L : 0L);
        statement.bindLong(++bindValueCount, extraStatus);
        statement.bindLong(++bindValueCount, firstDownload ? 1L : 0L);
        statement.bindLong(++bindValueCount, firstSuccess ? 1L : 0L);
        statement.bindLong(++bindValueCount, needHttpsToHttpRetry ? 1L : 0L);
        statement.bindLong(++bindValueCount, downloadTime);
        statement.bindString(++bindValueCount, packageName == null ? "" : packageName);
        statement.bindString(++bindValueCount, md5 == null ? "" : md5);
        statement.bindLong(++bindValueCount, needRetryDelay ? 1L : 0L);
        statement.bindLong(++bindValueCount, curRetryTime);
        statement.bindLong(++bindValueCount, retryDelayStatus.ordinal());
        statement.bindLong(++bindValueCount, needDefaultBackUp ? 1L : 0L);
        statement.bindLong(++bindValueCount, reuseFirstConnection ? 1L : 0L);
        statement.bindString(++bindValueCount, retryDelayTimeArray == null ? "" : retryDelayTimeArray);
        statement.bindLong(++bindValueCount, deleteCacheIfCheckFailed ? 1L : 0L);
        statement.bindString(++bindValueCount, getBackUpUrlsJson());
        statement.bindLong(++bindValueCount, backUpUrlRetryCount);
        statement.bindLong(++bindValueCount, realDownloadTime);
        statement.bindLong(++bindValueCount, legacyCount);
        statement.bindLong(++bindValueCount, independentProcess ? 1L : zero);
        statement.bindString(++bindValueCount, getDbJsonDataString());
        statement.bindString(++bindValueCount, taskKey == null ? "" : taskKey);
        statement.bindLong(++bindValueCount, taskType);
    }

    /**
     * Keeps the raw JSON and replaces backUpUrls with its non-empty entries; for example,
     * ["a","","b"] gives [a, b]. An empty or missing string, or an empty array, leaves backUpUrls
     * unchanged. If the JSON is malformed, the error is logged and the raw string is still kept.
     */
    private void parseBackUpUrls(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        this.backUpUrlsJson = json;
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String backUpUrl = array.optString(i);
                    if (!TextUtils.isEmpty(backUpUrl)) {
                        list.add(backUpUrl);
                    }
                }
                this.backUpUrls = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDownloadedBytes(long bytes) {
        curBytes.addAndGet(bytes);
    }

    // status -5 is reported as -2
    public int getStatus() {
        // A null counter reads as 0. Use getRealStatus to see the raw -5.
        if (status != null) {
            int value = status.get();
            return value == -5 ? -2 : value;
        }
        return 0;
    }

    /**
     * Sets the defaults and then copies the Builder's settings. Status and downloaded bytes start
     * at 0. With a null builder, the counters stay null.
     */
    private DownloadInfo(Builder builder) {
        needDefaultBackUp = true;
        retryDelayStatus = RetryDelayStatus.NONE;
        reuseChunkRunnable = false;
        asyncHandleStatus = AsyncHandleStatus.NONE;
        saveTempFile = true;
        chunkCount = 1;
        firstDownload = true;
        firstSuccess = true;
        resumeRetryStatus = ResumeRetryStatus.NONE;
        enqueueType = EnqueueType.NONE;
        lastNotifyTime = new AtomicLong(0L);
        allowResume = true;
        if (builder == null) {
            return;
        }
        name = builder.name;
        title = builder.title;
        url = builder.url;
        savePath = builder.savePath;
        tempPath = builder.tempPath;
        status = new AtomicInteger(0);
        curBytes = new AtomicLong(0L);
        extra = builder.extra;
        onlyWifi = builder.onlyWifi;
        headers = builder.headers;
        maxBytes = builder.maxBytes;
        retryCount = builder.retryCount;
        backUpUrlRetryCount = builder.backUpUrlRetryCount;
        force = builder.force;
        outIp = builder.outIp;
        outSize = builder.outSize;
        needPostProgress = builder.needPostProgress;
        maxProgressCount = builder.maxProgressCount;
        minProgressTimeMsInterval = builder.minProgressTimeMsInterval;
        backUpUrls = builder.backUpUrls;
        showNotification = builder.showNotification;
        mimeType = builder.mimeType;
        needHttpsToHttpRetry = builder.needHttpsToHttpRetry;
        needRetryDelay = builder.needRetryDelay;
        retryDelayTimeArray = builder.retryDelayTimeArray;
        autoResumed = builder.autoResumed;
        showNotificationForAutoResumed = builder.showNotificationForAutoResumed;
        needDefaultBackUp = builder.needDefaultBackUp;
        reuseFirstConnection = builder.reuseFirstConnection;
        packageName = builder.packageName;
        md5 = builder.md5;
        reuseChunkRunnable = builder.reuseChunkRunnable;
        independentProcess = builder.independentProcess;
        enqueueType = builder.enqueueType;
        chunkMode = builder.chunkMode;
        headConnectionEnabled = builder.headConnectionEnabled;
        ignoreDataVerify = builder.ignoreDataVerify;
        allowResume = builder.allowResume;
        distinctDirectory = builder.distinctDirectory;
        deleteCacheIfCheckFailed = builder.deleteCacheIfCheckFailed;
        taskKey = builder.taskKey;
        createTime = builder.createTime;
        // The extra JSON is stored as its string form under a key in dbJsonData, so getExtraJson
        // returns a string and not a JSONObject.
        JSONObject object = builder.extraJson;
        if (object != null) {
            putDbJson(decodeString("")
                    .intern(), object.toString());
        }
        // The expected size and group id are put into dbJsonData even when they were never set, in
        // which case they are stored as 0.
        putDbJson(decodeString("")
                .intern(), Long.valueOf(builder.expectedSize));
        putDbJson(decodeString("").intern(),
                Integer.valueOf(builder.groupId));
    }

    public EnqueueType getEnqueueType() {
        return enqueueType;
    }

    /**
     * Returns the cached string when there is one. Otherwise it serializes under a lock on
     * dbJsonData, the same lock putDbJson and mergeDbJsonData hold while writing, so a half-done
     * write is not captured.
     */
    private String getDbJsonDataString() {
        if (dbJsonDataString != null) {
            return dbJsonDataString;
        }
        ensureDbJsonData();
        synchronized (dbJsonData) {
            dbJsonDataString = dbJsonData.toString();
            return dbJsonDataString;
        }
    }

    /**
     * Changes spData in memory only; saveExtraJson has to run before the value reaches
     * SharedPreferences.
     */
    public void setSpRetryCount(int value) {
        ensureSpData();
        try {
            spData.put(decodeString("")
                    .intern(), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return decodeString("")
                .intern() + id + decodeString("").intern() + name + ""
                + decodeString("").intern() + title + ""
                + decodeString("").intern() + url + ""
                + decodeString("").intern() + savePath + "";
    }

    /**
     * A task with status -3 never counts as waiting, whatever its async handle status is.
     */
    public boolean isAsyncHandleWaiting() {
        return getStatus() != -3 && asyncHandleStatus == AsyncHandleStatus.WAITING;
    }

    /**
     * For tasks with more than one chunk, checks the stored segments against chunkCount. It
     * returns false when they are missing or their number differs. Otherwise it sets the
     * downloaded bytes to the sum of the segments; for example, 3 chunks holding 100, 200 and 50
     * bytes set it to 350. Single-chunk tasks, and the case where no segment store exists, return
     * true without any check.
     */
    public boolean checkChunksBytes() {
        if (chunkCount > 1) {
            com.ss.android.socialbase.downloader.downloader.DownloadInfoStore cache = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadInfoManager();
            if (cache != null) {
                List<DownloadChunk> list = cache.getSegments(getId());
                if (list == null || list.size() != chunkCount) {
                    return false;
                }
                long total = 0L;
                for (DownloadChunk chunk : list) {
                    if (chunk != null) {
                        total += chunk.getDownloadedBytes();
                    }
                }
                if (total != getDownloadedBytes()) {
                    setDownloadedBytes(total);
                }
            }
        }
        return true;
    }

    /**
     * Without waitForWifi, a resume is always allowed. With it, a resume needs both the completed
     * bit in the SharedPreferences state flags and a Wi-Fi connection.
     */
    public boolean isNetworkAllowedForResume() {
        boolean waitForWifi = this.waitForWifi;
        boolean flag = true;
        if (waitForWifi) {
            return !isSpStateCompleted() || !DownloadUtils2.isWifiConnected(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext()) ? false : flag;
        }
        return true;
    }

    public void setThrottleLevel(int value) {
        ensureDbJsonData();
        putDbJson(decodeString("")
                .intern(), Integer.valueOf(value));
    }

    /**
     * A task that was not auto-resumed follows showNotification. An auto-resumed task shows one if
     * either the auto-resume flag or the network-resume flag is set, and showNotification is
     * ignored then.
     */
    public boolean canShowNotification() {
        return !autoResumed && showNotification || autoResumed && (showNotificationForAutoResumed || showNotificationForNetworkResumed);
    }

    /**
     * Builds the JSON array from the non-empty back-up URLs only on the first call. Whatever this
     * first produces, including "" when there are no URLs, is cached in backUpUrlsJson and
     * returned from then on.
     */
    private String getBackUpUrlsJson() {
        if (backUpUrlsJson == null && this.backUpUrls != null && !this.backUpUrls.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (String backUpUrl : this.backUpUrls) {
                    if (!TextUtils.isEmpty(backUpUrl)) {
                        array.put(backUpUrl);
                    }
                }
                backUpUrlsJson = array.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (backUpUrlsJson == null) {
            backUpUrlsJson = "";
        }
        return backUpUrlsJson;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    /**
     * Clears progress, total size and all timing, drops to a single chunk and stores the given
     * ETag. The status and the retry counters stay as they are.
     */
    public void resetForRestart(String newETag) {
        updateDownloadedBytes(0L, true);
        setTotalBytes(0L);
        setETag(newETag);
        setChunkCount(1);
        downloadTime = 0L;
        lastDownloadStartNanos = 0L;
        realDownloadTime = 0L;
    }

    /**
     * True only when the URL starts with the prefix from decodeString, the fallback is enabled,
     * and it has not been used yet. getConnectionUrl rewrites the URL once httpsToHttpRetryUsed is
     * set.
     */
    public boolean canHttpsToHttpRetry() {
        return !TextUtils.isEmpty(url) && url.startsWith(decodeString("").intern()) && needHttpsToHttpRetry && !httpsToHttpRetryUsed;
    }

    /**
     * The URL, the file name and the save directory are all needed for a task to be located or
     * downloaded; checkTempFileLength returns false early when any is empty.
     */
    public boolean isInfoIncomplete() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || TextUtils.isEmpty(savePath);
    }

    public boolean isNeedRetryDelay() {
        return needRetryDelay;
    }

    /**
     * Loads spData from SharedPreferences on first use. A missing, empty or unparsable entry, or
     * an absent Context, leaves an empty object. Since the field is then non-null, it is not
     * loaded again until resetAll clears it.
     */
    private void ensureSpData() {
        if (spData == null) {
            Context context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
            if (context != null) {
                String string = context.getSharedPreferences(decodeString("")
                        .intern(), 0).getString(Long.toString(getId()), "");
                if (!TextUtils.isEmpty(string)) {
                    try {
                        spData = new JSONObject(string);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (spData == null) {
                spData = new JSONObject();
            }
        }
    }

    /**
     * Copies candidateUrls into backUpUrls, leaving out the first when skipFirst is true, and puts
     * the back-up cursor back at its start. For example, [A, B, C] with skipFirst gives [B, C].
     * When there are no more candidates than skipped ones, backUpUrls is left unchanged.
     */
    private void refreshBackUpUrls(boolean skipFirst) {
        int start = skipFirst ? 1 : 0;
        if (candidateUrls != null && candidateUrls.size() > start) {
            if (backUpUrls == null) {
                backUpUrls = new ArrayList<>();
            } else {
                // Clears the existing list in place, so any other holder of the same list object
                // sees the new contents.
                backUpUrls.clear();
            }
            backUpUrlUsed = false;
            curBackUpUrlIndex = 0;
            for (; start < candidateUrls.size(); start++) {
                backUpUrls.add(candidateUrls.get(start));
            }
        }
    }

    /**
     * Accepts the temp file for resuming only if it exists as a regular file and 0 < downloaded <=
     * file length <= total, with downloaded < total and chunkCount > 0. For example, with a total
     * of 1000 and 400 downloaded, a file of 500 bytes passes and a file of 300 bytes does not.
     */
    public boolean checkTempFileLength() {
        if (isInfoIncomplete()) {
            return false;
        }
        File file = new File(getTempPath(), getTempName());
        boolean exists = file.exists();
        boolean directory = file.isDirectory();
        if (exists && !directory) {
            long length = file.length();
            long downloadedBytes = getDownloadedBytes();
            return length > 0L && downloadedBytes > 0L && totalBytes > 0L && chunkCount > 0 && length >= downloadedBytes && length <= totalBytes && downloadedBytes < totalBytes;
        }
        return false;
    }

    public boolean isChunkDowngraded() {
        ensureDbJsonData();
        return dbJsonData.optBoolean(decodeString("")
                .intern(), false);
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    /**
     * Chooses the URL for the next connection in this order: the first candidate while the status
     * is 8 and no back-up URL is in use; the current back-up URL when one is in use and its index
     * and value are valid; the URL with its prefix replaced once the https-to-http fallback has
     * been used; and the plain URL otherwise.
     */
    public String getConnectionUrl() {
        String result = this.url;
        if (getStatus() == 8 && candidateUrls != null && !candidateUrls.isEmpty() && !backUpUrlUsed) {
            result = candidateUrls.get(0);
        } else if (backUpUrlUsed && this.backUpUrls != null && this.backUpUrls.size() > 0 && curBackUpUrlIndex >= 0 && curBackUpUrlIndex < this.backUpUrls.size()) {
            String backUpUrl = this.backUpUrls.get(curBackUpUrlIndex);
            if (!TextUtils.isEmpty(backUpUrl)) {
                result = backUpUrl;
            }
        } else if (!TextUtils.isEmpty(this.url) && this.url.startsWith(decodeString("").intern()) && needHttpsToHttpRetry
                && httpsToHttpRetryUsed) {
            result = this.url.replaceFirst(decodeString("").intern(),
                    decodeString("").intern());
        }
        return result;
    }

    public boolean isFirstDownload() {
        return firstDownload;
    }

    /**
     * Synchronized with notifyListeners. A listener that equals one already registered is not
     * added again, and a null listener is ignored. If registering fails, the listener itself gets
     * a DownloadException with code 1038.
     */
    public synchronized void addListener(TaskListener listener) {
        if (listener == null) {
            return;
        }
        try {
            DownloadLogger.debug(decodeString("").intern(),
                    decodeString("")
                    .intern());
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            listener.handle(new DownloadException(1038,
                    DownloadUtils2.appendErrorMessage(e,
                    decodeString("")
                    .intern())));
        }
    }

    /**
     * Adds one retry budget per back-up URL to the main budget. For example, retryCount 3 with 2
     * back-up URLs and backUpUrlRetryCount 2 gives 3 + 2 * 2 = 7.
     */
    public int getTotalRetryCount() {
        int count = this.retryCount;
        return backUpUrls != null && !backUpUrls.isEmpty() ? count + backUpUrlRetryCount * backUpUrls.size() : count;
    }

    /**
     * Adds only keys that dbJsonData lacks and skips null values, so existing values win. Errors
     * are swallowed, and the cached string is cleared in any case.
     */
    private void mergeDbJsonData(JSONObject object) {
        if (object == null) {
            return;
        }
        ensureDbJsonData();
        synchronized (dbJsonData) {
            try {
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = object.opt(key);
                    if (!dbJsonData.has(key) && value != null) {
                        dbJsonData.put(key, value);
                    }
                }
            } catch (Exception e) {}
            dbJsonDataString = null;
        }
    }

    public boolean checkTempAndChunks() {
        if (!checkTempFileLength()) {
            return false;
        }
        return checkChunksBytes();
    }

    /**
     * Double-checked creation under a lock on this. An empty or malformed stored string gives an
     * empty object, so whatever the string held is lost on the next save.
     */
    private void ensureDbJsonData() {
        if (dbJsonData == null) {
            synchronized (this) {
                if (dbJsonData == null) {
                    try {
                        if (!TextUtils.isEmpty(dbJsonDataString)) {
                            dbJsonData = new JSONObject(dbJsonDataString);
                        } else {
                            dbJsonData = new JSONObject();
                        }
                    } catch (Exception e) {
                        dbJsonData = new JSONObject();
                    }
                }
            }
        }
    }

    /**
     * Clears progress, size, chunk count and timing, like resetForRestart, but keeps the ETag and
     * the status.
     */
    public void resetDownloadData() {
        updateDownloadedBytes(0L, true);
        totalBytes = 0L;
        chunkCount = 1;
        downloadTime = 0L;
        lastDownloadStartNanos = 0L;
        realDownloadTime = 0L;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Zero or negative times are ignored. Positive ones are added to the running total stored in
     * dbJsonData.
     */
    public void addAllConnectTime(long time) {
        if (time > 0L) {
            long current = getAllConnectTime();
            putDbJson(decodeString("")
                    .intern(), Long.valueOf(current + time));
        }
    }

    /**
     * Returns the task to a first-download state. It clears progress, timing, status, retry and
     * fallback flags, the ETag and the failure, and it deletes the SharedPreferences entry.
     * Dropping dbJsonData and its string also drops the keys the Builder put there, such as the
     * extra JSON, the expected size and the group id.
     */
    public void resetAll() {
        updateDownloadedBytes(0L, true);
        totalBytes = 0L;
        chunkCount = 1;
        downloadTime = 0L;
        lastDownloadStartNanos = 0L;
        realDownloadTime = 0L;
        setStatus(0);
        curRetryTime = 0;
        firstDownload = true;
        firstSuccess = true;
        backUpUrlUsed = false;
        httpsToHttpRetryUsed = false;
        eTag = null;
        failedException = null;
        tempCacheData = null;
        spData = null;
        dbJsonData = null;
        dbJsonDataString = null;
        removeExtraJson();
    }

    /**
     * Sets downloadTime to the uptime milliseconds since markStartDownload; the value is replaced
     * each time, not added to. It does nothing until markStartDownload has run, and a negative
     * stored value is reset to 0.
     */
    public void updateDownloadTime() {
        if (startDownloadTime == 0L) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startDownloadTime;
        if (downloadTime < 0L) {
            downloadTime = 0L;
        }
        if (elapsed > 0L) {
            downloadTime = elapsed;
        }
    }

    /**
     * Records two clocks: uptime for updateDownloadTime, which is unaffected by wall-clock
     * changes, and wall-clock milliseconds in dbJsonData for persisted reporting.
     */
    public void markStartDownload() {
        startDownloadTime = SystemClock.uptimeMillis();
        putDbJson(decodeString("")
                .intern(), Long.valueOf(System.currentTimeMillis()));
    }

    public long getDownloadedBytes() {
        if (curBytes != null) {
            return curBytes.get();
        }
        return 0L;
    }

    /**
     * Errors from put are swallowed, and the cached string is cleared in any case, so the next
     * save serializes the current JSON.
     */
    private void putDbJson(String key, Object value) {
        ensureDbJsonData();
        synchronized (dbJsonData) {
            try {
                dbJsonData.put(key, value);
            } catch (Exception e) {}
            dbJsonDataString = null;
        }
    }

    /**
     * Creates the counter when it is missing, so this method also works on a default-constructed
     * or parceled instance.
     */
    public void setDownloadedBytes(long bytes) {
        if (curBytes != null) {
            curBytes.set(bytes);
        } else {
            curBytes = new AtomicLong(bytes);
        }
    }

    public long getAllConnectTime() {
        ensureDbJsonData();
        return dbJsonData.optLong(decodeString("")
                .intern());
    }

    /**
     * Clears taskPending before anything else, even when no listener is registered. On success
     * each listener gets start(), and otherwise handle(exception). Listeners stay registered after
     * notification.
     */
    public synchronized void notifyListeners(boolean success, DownloadException exception) {
        taskPending = false;
        if (listeners == null) {
            return;
        }
        DownloadLogger.debug(decodeString("").intern(),
                decodeString("")
                .intern() + success
                + decodeString("")
                .intern() + listeners.size());
        for (TaskListener listener : listeners) {
            if (listener != null) {
                if (success) {
                    listener.start();
                    continue;
                }
                listener.handle(exception);
            }
        }
    }

    /**
     * Moves to the next non-empty back-up URL and marks back-up use. For example, with ["", B] and
     * none in use, index 0 is skipped and index 1 (B) is chosen, so the call returns true. On the
     * next call the index becomes 2, past the end, and the call returns false with backUpUrlUsed
     * still true.
     */
    public boolean nextBackUpUrl() {
        if (backUpUrlUsed) {
            curBackUpUrlIndex++;
        }
        if (backUpUrls != null && backUpUrls.size() != 0 && curBackUpUrlIndex >= 0) {
            while (curBackUpUrlIndex < backUpUrls.size()) {
                if (!TextUtils.isEmpty(backUpUrls.get(curBackUpUrlIndex))) {
                    backUpUrlUsed = true;
                    return true;
                }
                curBackUpUrlIndex++;
            }
            return false;
        }
        return false;
    }

    /**
     * Does not skip empty entries, so this can return true and the following nextBackUpUrl call
     * can still return false.
     */
    public boolean hasNextBackUpUrl() {
        return backUpUrls != null && backUpUrls.size() > 0 && (!backUpUrlUsed || curBackUpUrlIndex >= 0 && curBackUpUrlIndex < backUpUrls.size() - 1);
    }

    /**
     * Sets the same defaults as the other constructors before reading. Fields the parcel does not
     * carry keep these defaults.
     */
    protected DownloadInfo(Parcel parcel) {
        needDefaultBackUp = true;
        retryDelayStatus = RetryDelayStatus.NONE;
        reuseChunkRunnable = false;
        asyncHandleStatus = AsyncHandleStatus.NONE;
        saveTempFile = true;
        chunkCount = 1;
        firstDownload = true;
        firstSuccess = true;
        resumeRetryStatus = ResumeRetryStatus.NONE;
        enqueueType = EnqueueType.NONE;
        lastNotifyTime = new AtomicLong(0L);
        allowResume = true;
        readFromParcel(parcel);
    }

    public int getMinProgressTimeMsInterval() {
        int interval = this.minProgressTimeMsInterval;
        // Raises smaller intervals to 1000 ms; for example, 500 becomes 1000 and 1500 stays 1500.
        return interval < 1000 ? 1000 : interval;
    }

    public long getSpLastFailedTime() {
        ensureSpData();
        return spData.optLong(decodeString("")
                .intern(), 0L);
    }

    /**
     * Leaves status and curBytes null. Their getters report 0 until setStatus or
     * setDownloadedBytes creates them.
     */
    public DownloadInfo() {
        needDefaultBackUp = true;
        retryDelayStatus = RetryDelayStatus.NONE;
        reuseChunkRunnable = false;
        asyncHandleStatus = AsyncHandleStatus.NONE;
        saveTempFile = true;
        chunkCount = 1;
        firstDownload = true;
        firstSuccess = true;
        resumeRetryStatus = ResumeRetryStatus.NONE;
        enqueueType = EnqueueType.NONE;
        lastNotifyTime = new AtomicLong(0L);
        allowResume = true;
    }

    public void setChunkCount(int count) {
        chunkCount = count;
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    /**
     * Adds the length of the open span in nanoseconds. If restart is true, a new span starts now;
     * if false, the span is closed. When no span is open, restart only opens one. For example, a
     * span that began 2 seconds ago adds 2,000,000,000 ns, which getRealDownloadTime reports as
     * 2000 ms.
     */
    public void updateRealDownloadTime(boolean restart) {
        long nanoTime = System.nanoTime();
        if (lastDownloadStartNanos <= 0L) {
            if (restart) {
                lastDownloadStartNanos = nanoTime;
            }
            return;
        }
        long elapsed = nanoTime - lastDownloadStartNanos;
        if (restart) {
            lastDownloadStartNanos = nanoTime;
        } else {
            lastDownloadStartNanos = 0L;
        }
        if (elapsed > 0L) {
            realDownloadTime += elapsed;
        }
    }

    /**
     * Two infos count as the same task when both the URL and the save directory are equal. The
     * file name is not compared.
     */
    public boolean isSameTask(DownloadInfo other) {
        boolean flag = false;
        if (other == null) {
            return false;
        }
        return url != null && url.equals(other.getUrl()) && savePath != null && savePath.equals(other.getSavePath()) ? true : flag;
    }

    /**
     * Statuses 4, 3, -1, 5 and 8 are resumable as they are. Statuses 1 and 2 are resumable only
     * when some bytes have already been written.
     */
    public boolean isResumable() {
        int currentStatus = getStatus();
        return currentStatus == 4 || currentStatus == 3 || currentStatus == -1 || currentStatus == 5 || currentStatus == 8 || (currentStatus == 1 || currentStatus == 2) && getDownloadedBytes() > 0L;
    }

    public long getDownloadFinishTime() {
        ensureDbJsonData();
        return dbJsonData.optLong(decodeString("")
                .intern(), 0L);
    }

    public int getTaskRetryCount() {
        ensureDbJsonData();
        return dbJsonData.optInt(decodeString("")
                .intern(), 0);
    }

    public void updateNotifyTime() {
        lastNotifyTime.set(SystemClock.uptimeMillis());
    }

    /**
     * Tests bit 2 of the state flags. markSpStateCompleted writes 3, which sets it, and
     * markSpStateStarted writes 1, which clears it.
     */
    public boolean isSpStateCompleted() {
        return (getSpStateFlags() & 2) > 0;
    }

    /**
     * Needs the delay option, a status other than -3 and a WAITING retry delay all together.
     */
    public boolean isRetryDelayWaiting() {
        return needRetryDelay && getStatus() != -3 && retryDelayStatus == RetryDelayStatus.WAITING;
    }

    /**
     * Checked only on a first download: true when a temp path and name exist and no file is there.
     */
    public boolean isSaveFileMissing() {
        if (!firstDownload) {
            return false;
        }
        if (!TextUtils.isEmpty(getTempPath()) && !TextUtils.isEmpty(getTempName())) {
            return !new File(getTempPath(), getTempName()).exists();
        }
        return false;
    }

    public String getTaskKey() {
        return taskKey;
    }

    /**
     * A task limited to Wi-Fi is allowed only while Wi-Fi is connected; any other task always is.
     */
    public boolean isNetworkAllowed() {
        return !isOnlyWifi() || DownloadUtils2.isWifiConnected(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext());
    }

    public void setSpLastFailedTime(long time) {
        ensureSpData();
        try {
            spData.put(decodeString("")
                    .intern(), time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getStatus, this returns -5 as it is.
     */
    public int getRealStatus() {
        if (status != null) {
            return status.get();
        }
        return 0;
    }

    public void setAsyncHandleStatus(AsyncHandleStatus handleStatus) {
        asyncHandleStatus = handleStatus;
    }

    private void ensureTempCacheData() {
        if (tempCacheData == null) {
            synchronized (this) {
                if (tempCacheData == null) {
                    tempCacheData = new Bundle();
                }
            }
        }
    }

    /**
     * Sets the remaining retries as the budget for the current kind of URL minus the retries used,
     * with 0 as the floor. For example, retryCount 5 with 2 used gives 3, and backUpUrlRetryCount
     * 2 with 3 used gives 0.
     */
    public void updateCurRetryTime(int usedCount) {
        curRetryTime = (backUpUrlUsed ? backUpUrlRetryCount : retryCount) - usedCount;
        if (curRetryTime < 0) {
            curRetryTime = 0;
        }
    }

    /**
     * While a back-up URL is in use, adds the main budget and one back-up budget for each earlier
     * back-up URL. For example, curRetryTime 1, retryCount 3, index 1 and backUpUrlRetryCount 2
     * give 1 + 3 + 2 = 6.
     */
    public int getTotalCurRetryTime() {
        int total = curRetryTime;
        if (backUpUrlUsed) {
            total += retryCount;
            if (curBackUpUrlIndex > 0) {
                total += curBackUpUrlIndex * backUpUrlRetryCount;
            }
        }
        return total;
    }

    /** Whether the task's old files were removed so that it downloads again (not kept with the task). */
    private transient boolean redownload;

    public boolean isRedownload() {
        return redownload;
    }

    public void setRedownload(boolean redownload) {
        this.redownload = redownload;
    }

    /**
     * Falls back to the file name when no title is set.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return name;
        }
        return title;
    }

    /**
     * True when any wait is still open: status 7 or 8, a waiting retry delay, a waiting or running
     * async handle, or a waiting resume retry. copyFromCacheData uses this to decide whether to
     * keep retry counters.
     */
    public boolean hasPendingRetry() {
        int currentStatus = getStatus();
        return currentStatus == 7 || retryDelayStatus == RetryDelayStatus.WAITING || currentStatus == 8 || asyncHandleStatus == AsyncHandleStatus.WAITING || asyncHandleStatus == AsyncHandleStatus.RUNNING || resumeRetryStatus == ResumeRetryStatus.WAITING;
    }

    public RetryDelayStatus getRetryDelayStatus() {
        return retryDelayStatus;
    }

    public String getRetryDelayTimeArray() {
        return retryDelayTimeArray;
    }

    public boolean isWaitForWifi() {
        return waitForWifi;
    }

    public int getTaskType() {
        return taskType;
    }

    public long getStartDownloadTimestamp() {
        ensureDbJsonData();
        return dbJsonData.optLong(decodeString("")
                .intern());
    }

    /**
     * Opens a span only when none is open, so repeated calls do not move the start forward.
     */
    public void markDownloadStartNanos() {
        if (lastDownloadStartNanos == 0L) {
            lastDownloadStartNanos = System.nanoTime();
        }
    }

    /**
     * Checks the saved file (save path and name) against the stored md5 and returns
     * DownloadUtils2's status code.
     */
    public int checkMd5Status() {
        return DownloadUtils2.verifyFileAtPath(getSavePath(), getName(), md5);
    }

    // progress callbacks are throttled to one per 20 ms
    public boolean canNotifyProgress() {
        // Uses uptime, so a change to the wall clock does not affect the throttle; before the
        // first updateNotifyTime the stored 0 lets the first notification through.
        long lastTime = lastNotifyTime.get();
        return lastTime == 0L || SystemClock.uptimeMillis() - lastTime > 20L;
    }

    /**
     * Same mapping as the Cursor constructor: unknown ordinals become NONE.
     */
    private void setRetryDelayStatusFromOrdinal(int ordinal) {
        if (ordinal == RetryDelayStatus.WAITING.ordinal()) {
            retryDelayStatus = RetryDelayStatus.WAITING;
        } else if (ordinal == RetryDelayStatus.RUNNING.ordinal()) {
            retryDelayStatus = RetryDelayStatus.RUNNING;
        } else if (ordinal == RetryDelayStatus.FINISHED.ordinal()) {
            retryDelayStatus = RetryDelayStatus.FINISHED;
        } else {
            retryDelayStatus = RetryDelayStatus.NONE;
        }
    }

    public long getExpectedSize() {
        ensureDbJsonData();
        return dbJsonData.optLong(decodeString("")
                .intern());
    }

    public String getMimeType() {
        return mimeType;
    }

    public synchronized boolean isTaskPending() {
        return taskPending;
    }

    /**
     * When forced, the count is set even if lower. Otherwise it only grows; for example, with 500
     * stored, an unforced 300 leaves 500.
     */
    public void updateDownloadedBytes(long bytes, boolean force) {
        if (force) {
            setDownloadedBytes(bytes);
        } else if (bytes > getDownloadedBytes()) {
            setDownloadedBytes(bytes);
        }
    }

    public boolean isStatusNone() {
        return getStatus() == 0;
    }

    /**
     * Splits the total into maxProgressCount + 1 steps, using a count of 100 when it is not set.
     * For example, 10,100,000 bytes with the default count gives 100,000. A total too small to
     * split, such as 50 bytes, gives 0 and falls back to 1,048,576 bytes.
     */
    public long getMinByteIntervalForPostProgress(long total) {
        int count = this.maxProgressCount;
        if (count <= 0) {
            count = 100;
        }
        count++;
        long interval = total / count;
        return interval <= 0L ? 1048576L : interval;
    }

    public synchronized void setTaskPending(boolean taskPending) {
        this.taskPending = taskPending;
    }

    public int getMaxProgressCount() {
        return maxProgressCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isReuseChunkRunnable() {
        return reuseChunkRunnable;
    }

    /**
     * Creates the counter if it is missing, so status can be set on any instance.
     */
    public void setStatus(int value) {
        if (status != null) {
            status.set(value);
        } else {
            status = new AtomicInteger(value);
        }
    }

    public DownloadException getFailedException() {
        return failedException;
    }

    /**
     * Reads the state flag bits from spData, with 0 when the value is absent. isSpStateStarted
     * tests bit 1 and isSpStateCompleted bit 2.
     */
    private int getSpStateFlags() {
        ensureSpData();
        int flags = 0;
        try {
            flags = spData.optInt(decodeString("")
                    .intern(), 0);
        } catch (Exception e) {}
        return flags;
    }

    public void setStatusMessage(String message) {
        statusMessage = message;
    }

    public int getSpRetryCount() {
        ensureSpData();
        return spData.optInt(decodeString("")
                .intern(), 0);
    }

    /**
     * HEAD and TAIL are mapped back; any other ordinal gives NONE.
     */
    private void setEnqueueTypeFromOrdinal(int ordinal) {
        if (ordinal == EnqueueType.HEAD.ordinal()) {
            enqueueType = EnqueueType.HEAD;
        } else if (ordinal == EnqueueType.TAIL.ordinal()) {
            enqueueType = EnqueueType.TAIL;
        } else {
            enqueueType = EnqueueType.NONE;
        }
    }

    public boolean isSpStateStarted() {
        return (getSpStateFlags() & 1) > 0;
    }

    public void setFailedException(DownloadException failedException) {
        this.failedException = failedException;
    }

    public void setPreconnectLevel(int value) {
        putDbJson(decodeString("")
                .intern(), Integer.valueOf(value));
    }

    public void setDownloadType(int value) {
        putDbJson(decodeString("")
                .intern(), Integer.valueOf(value));
    }

    /**
     * getDownloadPrepareTime is called first so that the counter exists and starts from the
     * persisted total before the new time is added.
     */
    public void addDownloadPrepareTime(long time) {
        if (time > 0L) {
            getDownloadPrepareTime();
            putDbJson(decodeString("")
                    .intern(), Long.valueOf(downloadPrepareTime.addAndGet(time)));
        }
    }

    public void setFirstSpeedTime(long time) {
        putDbJson(decodeString("")
                .intern(), Long.valueOf(time));
    }

    public long getRealDownloadTime() {
        // Converts the stored nanoseconds to whole milliseconds, dropping the remainder.
        return TimeUnit.NANOSECONDS.toMillis(realDownloadTime);
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSpPauseReason() {
        ensureSpData();
        return spData.optInt(decodeString("")
                .intern(), 0);
    }

    public int getCurBackUpUrlIndex() {
        return curBackUpUrlIndex;
    }

    public void setTaskResumed(boolean resumed) {
        putDbJson(decodeString("").intern(),
                Integer.valueOf(resumed ? 1 : 0));
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isDownloaded() {
        return DownloadUtils2.isDownloaded(this);
    }

    public boolean isPausedStatus() {
        // Treats both raw -2 and raw -5 as paused, while isNotPaused checks -2 only.
        return getRealStatus() == -2 || getRealStatus() == -5;
    }

    public boolean isShowNotificationForNetworkResumed() {
        return showNotificationForNetworkResumed;
    }

    public String getLabel() {
        return label;
    }

    public boolean isIgnoreDataVerify() {
        return ignoreDataVerify;
    }

    public void setRetriedFlag(boolean retried) {
        retriedFlag = retried;
    }

    public boolean isTotalBytesValid() {
        return DownloadUtils2.isValidTotalBytes(totalBytes);
    }

    public int getThrottleLevel(int defaultValue) {
        ensureDbJsonData();
        return dbJsonData.optInt(decodeString("")
                .intern(), defaultValue);
    }

    public long getSpLastPausedTime() {
        ensureSpData();
        return spData.optLong(decodeString("")
                .intern(), 0L);
    }

    public void setSaveTempFile(boolean save) {
        saveTempFile = save;
    }

    public int getId() {
        // An id of 0 means none has been assigned yet. The id then comes from
        // DownloadManager.getErrorCode for this info and is cached, and the SharedPreferences key
        // uses this value, so it has to be settled before spData is read or saved.
        if (id == 0) {
            id = com.ss.android.socialbase.downloader.downloader.DownloadManager.getErrorCode(this);
        }
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isTaskResumed() {
        ensureDbJsonData();
        return dbJsonData.optInt(decodeString("").intern(),
                0) == 1;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    public String getErrorBytesLog() {
        // Returns "" rather than null when nothing has been logged.
        if (errorBytesLog != null && errorBytesLog.length() != 0) {
            return errorBytesLog.toString();
        }
        return "";
    }

    public boolean isSuccessByCache() {
        return successByCache;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public int getPreconnectLevel() {
        ensureDbJsonData();
        return dbJsonData.optInt(decodeString("")
                .intern(), 0);
    }

    public boolean isHeadConnectionEnabled() {
        return headConnectionEnabled;
    }

    /** The version code of the downloaded APK, once it has been read (0 before). */
    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public void setApkVersionCode(int versionCode) {
        apkVersionCode = versionCode;
    }

    /** How often the user was reminded to install the finished APK. */
    public int getInstallRemindCount() {
        ensureSpData();
        // Reads spData with a literal key. The setter below changes memory only until
        // saveExtraJson runs.
        return spData.optInt("install_remind_count", 0);
    }

    public void setInstallRemindCount(int count) {
        putSpData("install_remind_count", count);
    }

    public long getLastInstallRemindTime() {
        ensureSpData();
        return spData.optLong("last_install_remind_time", 0L);
    }

    public void setLastInstallRemindTime(long time) {
        putSpData("last_install_remind_time", time);
    }

    /**
     * Put failures are logged and the old value remains.
     */
    private void putSpData(String key, Object value) {
        ensureSpData();
        try {
            spData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The network quality class measured when the task chose its thread count. */
    public void setNetworkQuality(String networkQuality) {
        this.networkQuality = networkQuality;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAntiHijackErrorCode() {
        ensureDbJsonData();
        // Returns -1 when no code has been stored.
        return dbJsonData.optInt(decodeString("")
                .intern(), -1);
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setChunkDowngraded(boolean downgraded) {
        putDbJson(decodeString("")
                .intern(), Boolean.valueOf(downgraded));
    }

    public String getTargetFilePath() {
        // Joins the save directory and file name through DownloadUtils2; the temp file is found
        // separately through getTempPath and getTempName.
        return DownloadUtils2.joinPath(savePath, name);
    }

    /**
     * Writes 1 to the state flags, which clears the completed bit, and saves to SharedPreferences
     * at once; failures are ignored.
     */
    public void markSpStateStarted() {
        ensureSpData();
        try {
            spData.put(decodeString("")
                    .intern(), 1);
            saveExtraJson();
        } catch (Exception e) {}
    }

    public void setSpPauseReason(int reason) {
        ensureSpData();
        try {
            spData.put(decodeString("")
                    .intern(), reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isIndependentProcess() {
        return independentProcess;
    }

    public String getName() {
        return name;
    }

    public boolean isHttpsToHttpRetryUsed() {
        return httpsToHttpRetryUsed;
    }

    public ResumeRetryStatus getResumeRetryStatus() {
        return resumeRetryStatus;
    }

    public boolean isBackUpUrlUsed() {
        return backUpUrlUsed;
    }

    public void setSpLastPausedTime(long time) {
        ensureSpData();
        try {
            spData.put(decodeString("")
                    .intern(), time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRetryScheduled() {
        return retryScheduled;
    }

    public String getExtraJson() {
        ensureDbJsonData();
        return dbJsonData.optString(decodeString("")
                .intern());
    }

    public String getETag() {
        return eTag;
    }

    /**
     * Writes 3, which sets both the started and completed bits that isSpStateStarted and
     * isSpStateCompleted test, and saves to SharedPreferences at once.
     */
    public void markSpStateCompleted() {
        ensureSpData();
        try {
            spData.put(decodeString("")
                    .intern(), 3);
            saveExtraJson();
        } catch (Exception e) {}
    }

    public void setTaskTag(String taskTag) {
        this.taskTag = taskTag;
    }

    public void markRetryScheduled() {
        retryScheduled = true;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The first call seeds the counter from dbJsonData. After that, the counter is returned, so
     * changes made to the JSON by other paths are not seen here.
     */
    public long getDownloadPrepareTime() {
        ensureDbJsonData();
        if (downloadPrepareTime == null) {
            long optLong = dbJsonData.optLong(decodeString("")
                    .intern());
            downloadPrepareTime = new AtomicLong(optLong);
        }
        return downloadPrepareTime.get();
    }

    public int getPriority() {
        return priority;
    }

    public boolean isForce() {
        return force;
    }

    public int getExtraStatus() {
        return extraStatus;
    }

    public boolean isFirstSuccess() {
        return firstSuccess;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setFirstDownload(boolean firstDownload) {
        this.firstDownload = firstDownload;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public int getLinkPriority() {
        ensureDbJsonData();
        // Returns 2 when no link priority has been stored.
        return dbJsonData.optInt(decodeString("")
                .intern(), 2);
    }

    public String getTaskTag() {
        return taskTag;
    }

    public void setAntiHijackErrorCode(int code) {
        putDbJson(decodeString("").intern(),
                Integer.valueOf(code));
    }

    public boolean isReuseFirstConnection() {
        return reuseFirstConnection;
    }

    public boolean isAllowResume() {
        return allowResume;
    }

    public void setRetryScheduleCount(int count) {
        putDbJson(decodeString("")
                .intern(), Integer.valueOf(count));
    }

    public void setHttpsToHttpRetryUsed(boolean httpsToHttpRetryUsed) {
        this.httpsToHttpRetryUsed = httpsToHttpRetryUsed;
    }

    public boolean isDeleteCacheIfCheckFailed() {
        return deleteCacheIfCheckFailed;
    }

    public void setRetryDelayStatus(RetryDelayStatus delayStatus) {
        retryDelayStatus = delayStatus;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setShowNotificationForNetworkResumed(boolean showNotificationForNetworkResumed) {
        this.showNotificationForNetworkResumed = showNotificationForNetworkResumed;
    }

    /**
     * The path comes from DownloadUtils2, which gets both the save directory and the configured
     * temp path.
     */
    public String getTempPath() {
        return DownloadUtils2.getTempFileSavePath(savePath, tempPath);
    }

    /**
     * Rebuilds backUpUrls from the new candidates and resets the back-up cursor. backUpUrlsJson is
     * not cleared, so toContentValues keeps any JSON already built.
     */
    public void setCandidateUrls(List<String> candidateUrls, boolean skipFirst) {
        this.candidateUrls = candidateUrls;
        refreshBackUpUrls(skipFirst);
    }

    public Bundle getTempCacheData() {
        ensureTempCacheData();
        return tempCacheData;
    }

    public void setFirstSuccess(boolean firstSuccess) {
        this.firstSuccess = firstSuccess;
    }

    public List<String> getCandidateUrls() {
        return candidateUrls;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public boolean isDownloadOver() {
        return StatusChecker.isDownloadOver(getStatus());
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public int getCurRetryTime() {
        return curRetryTime;
    }

    public List<String> getBackUpUrls() {
        return backUpUrls;
    }

    public void setSuccessByCache(boolean successByCache) {
        this.successByCache = successByCache;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setExtraStatus(int value) {
        extraStatus = value;
    }

    public boolean isNeedDefaultBackUp() {
        return needDefaultBackUp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTempName() {
        return DownloadUtils2.getTempFileName(name);
    }

    public void clearDownloadStartNanos() {
        lastDownloadStartNanos = 0L;
    }

    public void setWaitForWifi(boolean waitForWifi) {
        this.waitForWifi = waitForWifi;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getBindValueCount() {
        return bindValueCount;
    }

    public void setTotalBytes(long bytes) {
        totalBytes = bytes;
    }

    public void setResumeRetryStatus(ResumeRetryStatus resumeRetryStatus) {
        this.resumeRetryStatus = resumeRetryStatus;
    }

    public void setAutoResumed(boolean autoResumed) {
        this.autoResumed = autoResumed;
    }

    public boolean isAutoResumed() {
        return autoResumed;
    }

    public boolean isNeedHttpsToHttpRetry() {
        return needHttpsToHttpRetry;
    }

    public boolean isNeedPostProgress() {
        return needPostProgress;
    }

    public boolean isDistinctDirectory() {
        return distinctDirectory;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public AsyncHandleStatus getAsyncHandleStatus() {
        return asyncHandleStatus;
    }

    /**
     * Maps each character by its position modulo 4: three positions are XORed with fixed masks and
     * the fourth is bitwise-complemented. The output has the same length as the input.
     */
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x597f7));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5a1976dd));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xd556f8bc));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    /**
     * None of the fields below is written by writeToParcel, toContentValues or bindValue, so a
     * copy rebuilt from a parcel or cursor starts again from these initial values. chunkMode is
     * the only one a Builder sets.
     */
    private ReserveState reserveState = ReserveState.NONE;
    private SubStatus subStatus = SubStatus.PENDING;
    private DownloadType downloadType = DownloadType.UNKNOWN;
    private ChunkMode chunkMode = ChunkMode.DIRECT;
    private ValidationState validationState = ValidationState.UNCHECKED;
    private ScheduleStatus scheduleStatus = ScheduleStatus.NONE;
    private boolean usingBuffer;
    private boolean supportPartial;

    public ReserveState getReserveState() {
        return reserveState;
    }

    public void setReserveState(ReserveState reserveState) {
        this.reserveState = reserveState;
    }

    public SubStatus getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(SubStatus subStatus) {
        this.subStatus = subStatus;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public ChunkMode getChunkMode() {
        return chunkMode;
    }

    public void setValidationState(ValidationState validationState) {
        this.validationState = validationState;
    }

    public void setScheduleStatus(ScheduleStatus scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    /** Whether the segment writer reads through a buffer queue. */
    public void setUsingBuffer(boolean usingBuffer) {
        this.usingBuffer = usingBuffer;
    }

    /** Whether the server answered the range request with a part of the file. */
    public void setSupportPartial(boolean supportPartial) {
        this.supportPartial = supportPartial;
    }

    public boolean isNotPaused() {
        // Checks only the raw -2, so a task with a raw status of -5 counts as not paused here
        // although isPausedStatus reports it as paused.
        return getRealStatus() != -2;
    }

    public boolean isNotCanceled() {
        // Checks the raw status, so -4 means canceled here.
        return getRealStatus() != -4;
    }

    /**
     * Collects settings for the private DownloadInfo constructor. needPostProgress,
     * needDefaultBackUp and allowResume start as true, and enqueueType starts as NONE.
     * expectedSize, groupId and extraJson do not become fields; they go into the task's
     * dbJsonData.
     */
    public static class Builder {
        private String md5;
        private long expectedSize;
        private boolean needRetryDelay;
        private String retryDelayTimeArray;
        private boolean reuseChunkRunnable;
        private boolean independentProcess;
        private boolean headConnectionEnabled;
        private boolean ignoreDataVerify;
        private boolean deleteCacheIfCheckFailed;
        private String taskKey;
        private long createTime;
        private boolean distinctDirectory;
        private JSONObject extraJson;
        private int groupId;
        private String name;
        private String title;
        private String savePath;
        private String tempPath;
        private boolean onlyWifi;
        private String extra;
        private List<HttpHeader> headers;
        private int maxBytes;
        private String[] outIp;
        private int[] outSize;
        private int retryCount;
        private int backUpUrlRetryCount;
        private boolean force;
        private int maxProgressCount;
        private int minProgressTimeMsInterval;
        private List<String> backUpUrls;
        private boolean showNotification;
        private String mimeType;
        private boolean needHttpsToHttpRetry;
        private boolean autoResumed;
        private boolean showNotificationForAutoResumed;
        private boolean reuseFirstConnection;
        private String packageName;
        private boolean needPostProgress = true;
        private boolean needDefaultBackUp = true;
        private EnqueueType enqueueType = EnqueueType.NONE;
        private ChunkMode chunkMode = ChunkMode.DIRECT;
        private boolean allowResume = true;
        private String url;

        public Builder showNotificationForAutoResumed(boolean showNotificationForAutoResumed) {
            this.showNotificationForAutoResumed = showNotificationForAutoResumed;
            return this;
        }

        public Builder() {}

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder(String url) {
            this.url = url;
        }

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder minProgressTimeMsInterval(int minProgressTimeMsInterval) {
            this.minProgressTimeMsInterval = minProgressTimeMsInterval;
            return this;
        }

        public Builder savePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder needDefaultBackUp(boolean needDefaultBackUp) {
            this.needDefaultBackUp = needDefaultBackUp;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder backUpUrlRetryCount(int backUpUrlRetryCount) {
            this.backUpUrlRetryCount = backUpUrlRetryCount;
            return this;
        }

        public Builder createTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder showNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        /**
         * Each call creates a new DownloadInfo. The lists and arrays given to the Builder are
         * passed in as references, not copied.
         */
        public DownloadInfo build() {
            return new DownloadInfo(this);
        }

        public Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder expectedSize(long expectedSize) {
            // Stored in dbJsonData by the constructor and read back through getExpectedSize; 0
            // when never set.
            this.expectedSize = expectedSize;
            return this;
        }

        public Builder extraJson(JSONObject extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder autoResumed(boolean autoResumed) {
            this.autoResumed = autoResumed;
            return this;
        }

        public Builder force(boolean force) {
            this.force = force;
            return this;
        }

        public Builder retryDelayTimeArray(String retryDelayTimeArray) {
            this.retryDelayTimeArray = retryDelayTimeArray;
            return this;
        }

        public Builder backUpUrls(List<String> backUpUrls) {
            this.backUpUrls = backUpUrls;
            return this;
        }

        public Builder headConnectionEnabled(boolean enabled) {
            headConnectionEnabled = enabled;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder onlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
            return this;
        }

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder deleteCacheIfCheckFailed(boolean delete) {
            deleteCacheIfCheckFailed = delete;
            return this;
        }

        public Builder independentProcess(boolean independent) {
            independentProcess = independent;
            return this;
        }

        public Builder setChunkMode(ChunkMode chunkMode) {
            this.chunkMode = chunkMode;
            return this;
        }

        public Builder enqueueType(EnqueueType enqueueType) {
            this.enqueueType = enqueueType;
            return this;
        }

        public Builder reuseFirstConnection(boolean reuseFirstConnection) {
            this.reuseFirstConnection = reuseFirstConnection;
            return this;
        }

        public Builder reuseChunkRunnable(boolean reuse) {
            reuseChunkRunnable = reuse;
            return this;
        }

        public Builder headers(List<HttpHeader> headers) {
            this.headers = headers;
            return this;
        }

        public Builder needHttpsToHttpRetry(boolean needHttpsToHttpRetry) {
            this.needHttpsToHttpRetry = needHttpsToHttpRetry;
            return this;
        }

        public Builder taskKey(String taskKey) {
            this.taskKey = taskKey;
            return this;
        }

        public Builder maxProgressCount(int maxProgressCount) {
            this.maxProgressCount = maxProgressCount;
            return this;
        }

        public Builder allowResume(boolean allowResume) {
            this.allowResume = allowResume;
            return this;
        }

        public Builder needPostProgress(boolean needPostProgress) {
            this.needPostProgress = needPostProgress;
            return this;
        }

        public Builder distinctDirectory(boolean distinctDirectory) {
            this.distinctDirectory = distinctDirectory;
            return this;
        }

        public Builder maxBytes(int maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public Builder needRetryDelay(boolean needRetryDelay) {
            this.needRetryDelay = needRetryDelay;
            return this;
        }

        private static String decodeBuilderString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        {
                            builder.append((char) (cs[i] ^ 0x4039f));
                            break;
                        }
                    case 1:
                        {
                            builder.append((char) (cs[i] ^ 0x58632e3b));
                            break;
                        }
                    case 2:
                        {
                            builder.append((char) (cs[i] ^ 0x50f9b46a));
                            break;
                        }
                    default:
                        {
                            builder.append((char) ~cs[i]);
                            break;
                        }
                }
            }
            return builder.toString();
        }
    }
}
