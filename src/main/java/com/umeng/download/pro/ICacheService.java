/*
 * Exposes a store of DownloadInfo records and their DownloadChunk segments across processes
 * through an Android binder, with one numbered transaction, 1 through 35, for each declared
 * method. A Stub subclass implements the methods in the serving process; its onTransact unpacks
 * each request, calls the matching method and packs the answer, and the nested Proxy does the
 * reverse for clients. asInterface chooses between the local object and a Proxy. A single object
 * travels as a presence int (1 then the object, or 0 for null), a list as a typed list, a boolean
 * as an int and the callback as a binder.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The download record store of SqlDownloadCacheService across a binder: DownloadInfoStore's calls, and a callback for the restored records.
 */
public interface ICacheService extends IInterface {
    /**
     * Code 1; id and index go out as two ints, and the answer may be null.
     */
    DownloadInfo findInfo(int id, int index) throws RemoteException;
    /**
     * Code 2; an int and a long, the same shape as codes 12, 18, 22 and 32, which differ only by
     * code.
     */
    DownloadInfo findInfoByIdAndTime(int id, long time) throws RemoteException;
    /**
     * Code 3; the two strings follow the int and the long, name before path.
     */
    DownloadInfo findInfoByKey(int id, long time, String name, String path) throws RemoteException;
    /**
     * Code 4; the answer comes back as a typed list of DownloadInfo.
     */
    List<DownloadInfo> findInfosByName(String name) throws RemoteException;
    /**
     * Code 5; four ints in parameter order, with no return value.
     */
    void updateStatus(int id, int index, int subIndex, int value) throws RemoteException;
    /**
     * Code 6; shaped like code 5, but the last value is a long.
     */
    void updateProgress(int id, int index, int subIndex, long value) throws RemoteException;
    /**
     * Code 7; two ints, then a long.
     */
    void updateBytes(int id, int index, long value) throws RemoteException;
    /**
     * Code 8; the id, then the segments as a typed DownloadChunk list.
     */
    void saveSegments(int id, List<DownloadChunk> segments) throws RemoteException;
    /**
     * Code 9; the segment goes with a presence int, so null can be sent.
     */
    void saveSegment(DownloadChunk segment) throws RemoteException;
    /**
     * Code 10; the only call that sends a DownloadInfo and gets a boolean back.
     */
    boolean insertInfo(DownloadInfo info) throws RemoteException;
    /**
     * Code 11; a single int key.
     */
    DownloadInfo getInfoById(int id) throws RemoteException;
    /**
     * Code 12; the same arguments as code 2.
     */
    DownloadInfo getInfoByIdAndTime(int id, long time) throws RemoteException;
    /**
     * Code 13; the same shape as code 4.
     */
    List<DownloadInfo> getInfosByName(String name) throws RemoteException;
    /**
     * Code 14; no arguments, and no result beyond a possible exception.
     */
    void clearAll() throws RemoteException;
    /**
     * Code 15; the same shape as code 8.
     */
    void replaceSegments(int id, List<DownloadChunk> segments) throws RemoteException;
    /**
     * Code 16; the same shape as code 9.
     */
    void deleteSegment(DownloadChunk segment) throws RemoteException;
    /**
     * Code 17; the record goes with a presence int, as in code 10, but nothing comes back.
     */
    void deleteInfo(DownloadInfo info) throws RemoteException;
    /**
     * Code 18; an int and a long with no strings, unlike code 3.
     */
    DownloadInfo getInfoByKey(int id, long time) throws RemoteException;
    /**
     * Code 19; the only call that returns DownloadChunk objects.
     */
    List<DownloadChunk> getSegments(int id) throws RemoteException;
    /**
     * Code 20; one string in, a DownloadInfo list out.
     */
    List<DownloadInfo> getInfosByKey(String key) throws RemoteException;
    /**
     * Code 21; the boolean is read back as a nonzero int.
     */
    boolean isEmpty() throws RemoteException;
    /**
     * Code 22; the same arguments as code 2.
     */
    DownloadInfo getLatestInfo(int id, long time) throws RemoteException;
    /**
     * Code 23; the same shape as codes 4, 13 and 20.
     */
    List<DownloadInfo> getAllInfos(String name) throws RemoteException;
    /**
     * Code 24; one int in, nothing out.
     */
    void removeInfo(int id) throws RemoteException;
    /**
     * Code 25; no arguments, a boolean out.
     */
    boolean hasInfos() throws RemoteException;
    /**
     * Code 26; an int in and a boolean out, like codes 27 and 33.
     */
    boolean isDownloaded(int id) throws RemoteException;
    /**
     * Code 27; the same shape as code 26.
     */
    boolean isPaused(int id) throws RemoteException;
    /**
     * Code 28; an int in and a nullable DownloadInfo out, like codes 11, 29, 30 and 31.
     */
    DownloadInfo findCompletedInfo(int id) throws RemoteException;
    /**
     * Code 29; the same shape as code 28.
     */
    DownloadInfo findFailedInfo(int id) throws RemoteException;
    /**
     * Code 30; the same shape as code 28.
     */
    DownloadInfo findLatestInfo(int id) throws RemoteException;
    /**
     * Code 31; the same shape as code 28.
     */
    DownloadInfo findCachedInfo(int id) throws RemoteException;
    /**
     * Code 32; the same arguments as code 2.
     */
    DownloadInfo getInfoByTime(int id, long time) throws RemoteException;
    /**
     * Code 33; the same shape as code 26.
     */
    boolean containsInfo(int id) throws RemoteException;
    /**
     * Code 34; the same shape as code 14.
     */
    void resetCache() throws RemoteException;
    /**
     * Code 35; the callback crosses as a binder, and a null callback is sent as a null binder.
     */
    void registerCallback(CacheListener callback) throws RemoteException;

    /**
     * Base for the serving side: a subclass supplies the 35 methods, and the constructor registers
     * this object under the descriptor so same-process lookups find it.
     */
    abstract class Stub extends Binder implements ICacheService {
        /**
         * Every Proxy call writes this as the interface token, and every stub case checks it, so
         * both sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.ICacheService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder belongs to a Stub in this process,
         * queryLocalInterface yields that Stub and calls run directly without parceling; otherwise
         * a Proxy wraps the remote binder.
         */
        public static ICacheService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICacheService) {
                return (ICacheService) local;
            }
            return new Proxy(binder);
        }

        /**
         * The stub is itself the binder, so local and remote callers reach the same object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the serving process for each incoming call. INTERFACE_TRANSACTION answers the
         * descriptor query. Codes 1 to 35 each check the token, read arguments in the order the
         * Proxy wrote them, call the subclass method, and write writeNoException followed by any
         * result. Other codes go to Binder's own onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // enforceInterface throws a SecurityException when the token differs, so a
                    // call meant for another interface never reaches findInfo.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is the id and
                    // the second the index, matching the Proxy's writes.
                    DownloadInfo result = findInfo(data.readInt(), data.readInt());
                    reply.writeNoException();
                    // Presence convention: 1 followed by the record's parcel form, or 0 alone for
                    // null; the Proxy reads the flag first to learn whether a record follows.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int, then a long; reading either in the wrong width or order would shift
                    // every later field.
                    DownloadInfo result = findInfoByIdAndTime(data.readInt(), data.readLong());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Four reads in left-to-right order (id, time, name, path), matching the
                    // Proxy's four writes.
                    DownloadInfo result = findInfoByKey(data.readInt(), data.readLong(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadInfo> result = findInfosByName(data.readString());
                    reply.writeNoException();
                    // writeTypedList also records the count, so the Proxy can rebuild the list
                    // with createTypedArrayList.
                    reply.writeTypedList(result);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    // No result follows writeNoException, so the Proxy only checks for an
                    // exception.
                    updateStatus(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // The fourth value is read as a long here, just as the Proxy writes it; the
                    // first three stay ints.
                    updateProgress(data.readInt(), data.readInt(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two ints and a long, in that order.
                    updateBytes(data.readInt(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    // The segment list is rebuilt through DownloadChunk.CREATOR, the counterpart
                    // of the Proxy's writeTypedList.
                    saveSegments(data.readInt(), data.createTypedArrayList(DownloadChunk.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    // The presence int decides whether a segment is rebuilt or null is passed to
                    // saveSegment.
                    saveSegment(data.readInt() != 0 ? DownloadChunk.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    // The record arrives with a presence int, and the boolean answer goes back as
                    // 1 or 0.
                    boolean result = insertInfo(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    // A single int key; the reply uses the same presence convention as case 1.
                    DownloadInfo result = getInfoById(data.readInt());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same argument layout as case 2; only the code picks getInfoByIdAndTime
                    // over findInfoByIdAndTime.
                    DownloadInfo result = getInfoByIdAndTime(data.readInt(), data.readLong());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same typed-list reply as case 4.
                    List<DownloadInfo> result = getInfosByName(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no arguments, so only the token is checked.
                    clearAll();
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same layout as case 8, dispatched to replaceSegments.
                    replaceSegments(data.readInt(), data.createTypedArrayList(DownloadChunk.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same presence check as case 9, dispatched to deleteSegment.
                    deleteSegment(data.readInt() != 0 ? DownloadChunk.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    // A record with a presence int, as in case 10, but nothing is written after
                    // writeNoException.
                    deleteInfo(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int, then a long, with no strings after them, unlike case 3.
                    DownloadInfo result = getInfoByKey(data.readInt(), data.readLong());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    // The only case that sends back a DownloadChunk list.
                    List<DownloadChunk> result = getSegments(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    // One string in, a typed DownloadInfo list out.
                    List<DownloadInfo> result = getInfosByKey(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean crosses as 1 for true and 0 for false.
                    boolean result = isEmpty();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 22: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same int-and-long layout as cases 2, 12, 18 and 32.
                    DownloadInfo result = getLatestInfo(data.readInt(), data.readLong());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 23: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same layout as cases 4, 13 and 20.
                    List<DownloadInfo> result = getAllInfos(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 24: {
                    data.enforceInterface(DESCRIPTOR);
                    // One int in, and no result.
                    removeInfo(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean query with no arguments, answered as in case 21.
                    boolean result = hasInfos();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 26: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int in and a boolean out; cases 27 and 33 share this layout.
                    boolean result = isDownloaded(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 27: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same layout as case 26.
                    boolean result = isPaused(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 28: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int in and a nullable record out; cases 29, 30 and 31 share this layout
                    // with case 11.
                    DownloadInfo result = findCompletedInfo(data.readInt());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 29: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same layout as case 28.
                    DownloadInfo result = findFailedInfo(data.readInt());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 30: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same layout as case 28.
                    DownloadInfo result = findLatestInfo(data.readInt());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 31: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same layout as case 28.
                    DownloadInfo result = findCachedInfo(data.readInt());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 32: {
                    data.enforceInterface(DESCRIPTOR);
                    // The last of the five int-and-long record queries; the code alone tells it
                    // apart from cases 2, 12, 18 and 22.
                    DownloadInfo result = getInfoByTime(data.readInt(), data.readLong());
                    reply.writeNoException();
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 33: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same layout as case 26.
                    boolean result = containsInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 34: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments, as in case 14.
                    resetCache();
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder is turned back into a CacheListener by
                    // CacheListener.Callback.asInterface before registerCallback sees it.
                    registerCallback(CacheListener.Callback.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Codes outside 1 to 35 go to Binder's own onTransact.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the binder. Each method fills a fresh data parcel with the interface
         * token and its arguments, then makes a transact with flags 0, so the call waits for the
         * reply. readException then rethrows any failure the stub reported, and only after that is
         * the result read.
         */
        private static class Proxy implements ICacheService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder, so passing this proxy elsewhere hands on the underlying
             * connection rather than the wrapper.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Parcels come from the pool through obtain and go back in the finally block. The
             * return expression is evaluated before finally runs, so the record is fully read
             * before reply is recycled.
             */
            @Override
            public DownloadInfo findInfo(int id, int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(index);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The id goes as an int and the time as a long, the exact widths that case 2 of the
             * stub reads.
             */
            @Override
            public DownloadInfo findInfoByIdAndTime(int id, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(time);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes four fields in the order id, time, name, path; swapping name and path here
             * without the same change in the stub would silently swap them.
             */
            @Override
            public DownloadInfo findInfoByKey(int id, long time, String name, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(time);
                    data.writeString(name);
                    data.writeString(path);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The list is rebuilt with DownloadInfo.CREATOR from the typed list the stub wrote.
             */
            @Override
            public List<DownloadInfo> findInfosByName(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Has no result, so readException is the only read; it still runs so that failures in
             * the stub reach the caller.
             */
            @Override
            public void updateStatus(int id, int index, int subIndex, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(index);
                    data.writeInt(subIndex);
                    data.writeInt(value);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same as updateStatus, except the value is written with writeLong to match the
             * stub's readLong.
             */
            @Override
            public void updateProgress(int id, int index, int subIndex, long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(index);
                    data.writeInt(subIndex);
                    data.writeLong(value);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Two ints and a long under code 7.
             */
            @Override
            public void updateBytes(int id, int index, long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(index);
                    data.writeLong(value);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeTypedList writes the segment count before the segments, and the stub's
             * createTypedArrayList reads that count first.
             */
            @Override
            public void saveSegments(int id, List<DownloadChunk> segments) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeTypedList(segments);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A 0 alone stands for a null segment; otherwise 1 is followed by the segment's own
             * parcel form.
             */
            @Override
            public void saveSegment(DownloadChunk segment) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (segment != null) { data.writeInt(1); segment.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the record with a presence int and turns the returned int into a boolean,
             * nonzero meaning true.
             */
            @Override
            public boolean insertInfo(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One int key; the reply's leading int says whether a record follows.
             */
            @Override
            public DownloadInfo getInfoById(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the same bytes as findInfoByIdAndTime; only code 12 routes them to
             * getInfoByIdAndTime instead.
             */
            @Override
            public DownloadInfo getInfoByIdAndTime(int id, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(time);
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same wire shape as findInfosByName, under code 13.
             */
            @Override
            public List<DownloadInfo> getInfosByName(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the interface token.
             */
            @Override
            public void clearAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same wire shape as saveSegments, under code 15.
             */
            @Override
            public void replaceSegments(int id, List<DownloadChunk> segments) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeTypedList(segments);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same presence encoding as saveSegment, under code 16.
             */
            @Override
            public void deleteSegment(DownloadChunk segment) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (segment != null) { data.writeInt(1); segment.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the record as insertInfo does, but reads nothing after the exception check.
             */
            @Override
            public void deleteInfo(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only an int and a long, under code 18.
             */
            @Override
            public DownloadInfo getInfoByKey(int id, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(time);
                    remote.transact(18, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Rebuilds the reply with DownloadChunk.CREATOR; this is the only method that reads
             * segments back.
             */
            @Override
            public List<DownloadChunk> getSegments(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(19, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadChunk.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends one string and gets a DownloadInfo list back.
             */
            @Override
            public List<DownloadInfo> getInfosByKey(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    remote.transact(20, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token; the answer is one int, nonzero for true.
             */
            @Override
            public boolean isEmpty() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(21, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * An int and a long, under code 22.
             */
            @Override
            public DownloadInfo getLatestInfo(int id, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(time);
                    remote.transact(22, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends a string and gets a DownloadInfo list back, under code 23.
             */
            @Override
            public List<DownloadInfo> getAllInfos(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    remote.transact(23, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One int, and no result.
             */
            @Override
            public void removeInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token and gets a boolean back, under code 25.
             */
            @Override
            public boolean hasInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(25, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends an int and gets a boolean back; isPaused and containsInfo differ from this
             * only in code.
             */
            @Override
            public boolean isDownloaded(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(26, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same as isDownloaded, under code 27.
             */
            @Override
            public boolean isPaused(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(27, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends an int and gets a nullable record back, under code 28.
             */
            @Override
            public DownloadInfo findCompletedInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(28, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same as findCompletedInfo, under code 29.
             */
            @Override
            public DownloadInfo findFailedInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(29, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same as findCompletedInfo, under code 30.
             */
            @Override
            public DownloadInfo findLatestInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(30, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same as findCompletedInfo, under code 31.
             */
            @Override
            public DownloadInfo findCachedInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(31, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * An int and a long under code 32, the last of the five calls with that shape.
             */
            @Override
            public DownloadInfo getInfoByTime(int id, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeLong(time);
                    remote.transact(32, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The same as isDownloaded, under code 33.
             */
            @Override
            public boolean containsInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(33, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token, under code 34.
             */
            @Override
            public void resetCache() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(34, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the callback's binder, or a null binder when the callback is null, so the stub
             * can rebuild a CacheListener on its side.
             */
            @Override
            public void registerCallback(CacheListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(35, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
