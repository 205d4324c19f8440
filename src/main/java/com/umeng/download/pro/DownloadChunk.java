/*
 * Models one byte range of a download and its progress, and moves it between SQLite rows, Parcels
 * and memory. Only seven fields are stored or parcelled: downloadId, chunkIndex, startOffset,
 * currentOffset, endOffset, contentLength and hostChunkIndex. The host and sub chunk links and the
 * retrying flag live only in memory. split divides what is left into sub chunks that point back at
 * this host, and the size and finished checks then sum over those pieces.
 */
package com.umeng.download.pro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One segment of a download: the byte range [start, end] of the file (end 0: to the end of the file) and how far
 * it has come. A host chunk may be split into sub chunks, each of which knows its host.
 */
public class DownloadChunk implements Parcelable {

    /**
     * Rebuilds chunks through the Parcel constructor, which reads the fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<DownloadChunk> CREATOR = new Parcelable.Creator<DownloadChunk>() {
        @Override
        public DownloadChunk createFromParcel(Parcel in) {
            return new DownloadChunk(in);
        }

        @Override
        public DownloadChunk[] newArray(int size) {
            return new DownloadChunk[size];
        }
    };

    private int downloadId;
    private int chunkIndex;
    private final long startOffset;
    /**
     * The next byte to write, held in an AtomicLong so that its value is seen across threads.
     */
    private final AtomicLong currentOffset;
    /**
     * 0 means the range runs to the end of the file; split then uses totalBytes - 1 as the last
     * byte.
     */
    private long endOffset;
    /**
     * Length of the range in bytes. A value of 0 or less means unknown, and calculateSize then
     * gives -1.
     */
    private long contentLength;
    /**
     * -1 marks a host chunk; a sub chunk holds its host's index. Unlike hostChunk, this survives
     * the database and Parcel round trips.
     */
    private int hostChunkIndex;
    private DownloadChunk hostChunk;
    private List<DownloadChunk> subChunks;
    private volatile boolean retrying;

    private DownloadChunk(Builder builder) {
        downloadId = builder.downloadId;
        chunkIndex = builder.chunkIndex;
        startOffset = builder.startOffset;
        currentOffset = new AtomicLong(builder.currentOffset);
        endOffset = builder.endOffset;
        contentLength = builder.contentLength;
        hostChunkIndex = builder.hostChunkIndex;
    }

    /**
     * Columns are looked up by name from TableSchema.CHUNK_COLUMNS, in the order toContentValues
     * writes them. A chunk read back this way has no host or sub chunk links.
     */
    public DownloadChunk(Cursor cursor) {
        downloadId = cursor.getInt(cursor.getColumnIndex(TableSchema.CHUNK_COLUMNS[0]));
        chunkIndex = cursor.getInt(cursor.getColumnIndex(TableSchema.CHUNK_COLUMNS[1]));
        startOffset = cursor.getLong(cursor.getColumnIndex(TableSchema.CHUNK_COLUMNS[2]));
        currentOffset = new AtomicLong(cursor.getLong(cursor.getColumnIndex(TableSchema.CHUNK_COLUMNS[3])));
        endOffset = cursor.getLong(cursor.getColumnIndex(TableSchema.CHUNK_COLUMNS[4]));
        contentLength = cursor.getLong(cursor.getColumnIndex(TableSchema.CHUNK_COLUMNS[5]));
        hostChunkIndex = cursor.getInt(cursor.getColumnIndex(TableSchema.CHUNK_COLUMNS[6]));
    }

    /**
     * Must read in exactly the order writeToParcel writes: two ints, four longs, then one int.
     */
    protected DownloadChunk(Parcel in) {
        downloadId = in.readInt();
        chunkIndex = in.readInt();
        startOffset = in.readLong();
        currentOffset = new AtomicLong(in.readLong());
        endOffset = in.readLong();
        contentLength = in.readLong();
        hostChunkIndex = in.readInt();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TableSchema.CHUNK_COLUMNS[0], downloadId);
        values.put(TableSchema.CHUNK_COLUMNS[1], chunkIndex);
        values.put(TableSchema.CHUNK_COLUMNS[2], startOffset);
        values.put(TableSchema.CHUNK_COLUMNS[3], getCurrentOffset());
        values.put(TableSchema.CHUNK_COLUMNS[4], endOffset);
        values.put(TableSchema.CHUNK_COLUMNS[5], contentLength);
        values.put(TableSchema.CHUNK_COLUMNS[6], hostChunkIndex);
        return values;
    }

    /** Binds the columns in the order of toContentValues. */
    public void bindTo(SQLiteStatement statement) {
        // Clears earlier bindings so that a reused statement starts empty. SQLite indexes start at
        // 1, so downloadId goes to 1 and hostChunkIndex to 7.
        statement.clearBindings();
        statement.bindLong(1, downloadId);
        statement.bindLong(2, chunkIndex);
        statement.bindLong(3, startOffset);
        statement.bindLong(4, getCurrentOffset());
        statement.bindLong(5, endOffset);
        statement.bindLong(6, contentLength);
        statement.bindLong(7, hostChunkIndex);
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int id) {
        downloadId = id;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public void setChunkIndex(int index) {
        chunkIndex = index;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getCurrentOffset() {
        return currentOffset.get();
    }

    public void setCurrentOffset(long offset) {
        currentOffset.set(offset);
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long length) {
        contentLength = length;
    }

    public int getHostChunkIndex() {
        return hostChunkIndex;
    }

    public boolean isHostChunk() {
        return hostChunkIndex == -1;
    }

    public boolean isSubChunk() {
        return hostChunk != null;
    }

    public DownloadChunk getHostChunk() {
        return hostChunk;
    }

    /**
     * A null host clears the link but keeps the old hostChunkIndex.
     */
    public void setHostChunk(DownloadChunk host) {
        hostChunk = host;
        if (host != null) {
            hostChunkIndex = host.getChunkIndex();
        }
    }

    public boolean hasChildren() {
        return subChunks != null && !subChunks.isEmpty();
    }

    public List<DownloadChunk> getSubChunks() {
        return subChunks;
    }

    public void setSubChunks(List<DownloadChunk> chunks) {
        subChunks = chunks;
    }

    /** Bytes done in this chunk: its sub chunks' when it is split. */
    public long getDownloadedBytes() {
        if (hasChildren()) {
            long total = 0;
            for (DownloadChunk sub : subChunks) {
                total += sub.getDownloadedBytes();
            }
            return total;
        }
        // Example: start 100 and current 350 give 250. The clamp returns 0 if the offset is below
        // the start.
        return Math.max(0, getCurrentOffset() - startOffset);
    }

    public boolean isFinished() {
        // An unknown length makes calculateSize return -1, so such a chunk never counts as
        // finished here.
        long remaining = calculateSize(true);
        return remaining == 0;
    }

    /** A chunk that still has bytes to fetch and is not itself a piece of another. */
    public boolean isDownloadable() {
        return !isSubChunk() && !isFinished();
    }

    /** Set on a sub chunk that another worker has taken over. */
    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public boolean isRetrying() {
        return retrying;
    }

    /**
     * Bytes still to fetch: with includeSubChunks, a split chunk sums its sub chunks; -1 where the length is not
     * known (read to the end of the stream).
     */
    public long calculateSize(boolean includeSubChunks) {
        if (includeSubChunks && hasChildren()) {
            long total = 0;
            for (DownloadChunk sub : subChunks) {
                // Pieces are summed without their own sub chunks, so this count goes only one
                // level deep.
                total += sub.calculateSize(false);
            }
            return total;
        }
        if (contentLength <= 0) {
            return -1;
        }
        // Example: start 0, length 1000 and current 400 give 600. The clamp keeps an overrun at 0.
        return Math.max(0, contentLength - (getCurrentOffset() - startOffset));
    }

    /**
     * Splits what is left of this chunk into count sub chunks. The first goes on from the current offset under
     * this chunk's index; the others wait with index -1 until a worker takes them.
     */
    public List<DownloadChunk> split(int count, long totalBytes) {
        long from = getCurrentOffset();
        // With no end offset, the range runs to the last byte of the file, totalBytes - 1.
        long last = endOffset > 0 ? endOffset : totalBytes - 1;
        // Returns null and leaves subChunks as they were when fewer than two pieces are asked for
        // or fewer bytes remain than pieces.
        if (count < 2 || last - from + 1 < count) {
            return null;
        }
        // Example: current 100, end 1099 and count 3 give 1000 bytes and a piece of 333. The
        // pieces are [100,432], [433,765] and [766,1099]; the last has 334 bytes because it takes
        // the remainder.
        long piece = (last - from + 1) / count;
        List<DownloadChunk> pieces = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            long start = from + i * piece;
            long end = i == count - 1 ? last : start + piece - 1;
            DownloadChunk sub = new Builder(downloadId).index(i == 0 ? chunkIndex : -1).start(start).current(start)
                    .end(end).size(end - start + 1).hostIndex(chunkIndex).build();
            // The in-memory link back to this host, which makes isSubChunk true for every piece;
            // hostIndex above already set the index.
            sub.hostChunk = this;
            pieces.add(sub);
        }
        // Replaces the list from any earlier split.
        subChunks = pieces;
        return pieces;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(downloadId);
        dest.writeInt(chunkIndex);
        dest.writeLong(startOffset);
        dest.writeLong(getCurrentOffset());
        dest.writeLong(endOffset);
        dest.writeLong(contentLength);
        dest.writeInt(hostChunkIndex);
    }

    public static class Builder {
        private final int downloadId;
        private int chunkIndex;
        private long startOffset;
        private long currentOffset;
        private long endOffset;
        private long contentLength;
        /**
         * Defaults to -1, so a chunk built without hostIndex is a host chunk.
         */
        private int hostChunkIndex = -1;

        public Builder(int downloadId) {
            this.downloadId = downloadId;
        }

        public Builder index(int index) {
            chunkIndex = index;
            return this;
        }

        public Builder start(long offset) {
            startOffset = offset;
            return this;
        }

        public Builder current(long offset) {
            currentOffset = offset;
            return this;
        }

        public Builder end(long offset) {
            endOffset = offset;
            return this;
        }

        public Builder size(long length) {
            contentLength = length;
            return this;
        }

        public Builder hostIndex(int index) {
            hostChunkIndex = index;
            return this;
        }

        public DownloadChunk build() {
            return new DownloadChunk(this);
        }
    }
}
