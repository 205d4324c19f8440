package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.umeng.download.pro.te;
import com.umeng.download.pro.tk;
import com.umeng.download.pro.IProgressService;
import com.umeng.download.pro.tw;
import com.umeng.download.pro.ty;
import com.umeng.download.pro.uy;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;

import java.util.List;

public interface IDownloadService extends IInterface {
    // Reverses the per-position character masking applied to string literals.
    private static String decodeTokenInterface(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x39af1));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x583a4c59));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xdc7fd7b8));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    abstract class DownloadServiceStub extends Binder implements IDownloadService {
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        public DownloadServiceStub() {
            attachInterface(this, decodeTokenA("").intern());
        }

        public static IDownloadService asInterface(final IBinder o) {
            if (o == null) {
                return null;
            }
            final IInterface queryLocalInterface = o.queryLocalInterface(decodeTokenA("").intern());
            if (queryLocalInterface != null && queryLocalInterface instanceof IDownloadService) {
                return (IDownloadService)queryLocalInterface;
            }
            return new DownloadServiceProxy(o);
        }

        @Override
        public boolean onTransact(final int code, final Parcel parcel, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, parcel, reply, flags);
                }
                // Binder.INTERFACE_TRANSACTION
                case 1598968902: {
                    reply.writeString(decodeTokenA("").intern());
                    return true;
                }
                case 1: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.registerMainCallback(uy.a.a(parcel.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.pauseTask(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setResumable(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean taskPaused = this.isTaskPaused(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(taskPaused ? 1 : 0);
                    return true;
                }
                case 5: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.resume(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.cancel(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.pauseAll();
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final long totalBytes = this.getTotalBytes(parcel.readInt());
                    reply.writeNoException();
                    reply.writeLong(totalBytes);
                    return true;
                }
                case 9: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final int status = this.getStatus(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }
                case 10: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean downloadCompleted = this.isDownloadCompleted(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(downloadCompleted ? 1 : 0);
                    return true;
                }
                case 11: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final DownloadInfo info = this.getInfo(parcel.readInt());
                    reply.writeNoException();
                    if (info != null) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 12: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadInfo> infosByName = this.getInfosByName(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(infosByName);
                    return true;
                }
                case 13: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadChunk> segments = this.getSegments(parcel.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(segments);
                    return true;
                }
                case 14: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final int queryStatus = this.queryStatus(parcel.readString(), parcel.readString());
                    reply.writeNoException();
                    reply.writeInt(queryStatus);
                    return true;
                }
                case 15: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final DownloadInfo infoByUrl = this.getInfoByUrl(parcel.readString(), parcel.readString());
                    reply.writeNoException();
                    if (infoByUrl != null) {
                        reply.writeInt(1);
                        infoByUrl.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 16: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadInfo> infosByStatus = this.getInfosByStatus(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(infosByStatus);
                    return true;
                }
                case 17: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadInfo> completedInfos = this.getCompletedInfos(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(completedInfos);
                    return true;
                }
                case 18: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadInfo> failedInfos = this.getFailedInfos(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(failedInfos);
                    return true;
                }
                case 19: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.pauseUrls(parcel.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.cancelUrls(parcel.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setNotificationEnabled(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setAllowMobile(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.deleteTask(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.startSegment(parcel.readInt(), parcel.readInt(), ty.a.a(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.stopSegment(parcel.readInt(), parcel.readInt(), ty.a.a(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.startSegmentWithFlags(parcel.readInt(), parcel.readInt(), ty.a.a(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final DownloadInfo parcelData = (parcel.readInt() != 0) ? DownloadInfo.CREATOR.createFromParcel(parcel) : null;
                    final boolean added = this.addInfo(parcelData);
                    reply.writeNoException();
                    reply.writeInt(added ? 1 : 0);
                    return true;
                }
                case 28: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final int id = parcel.readInt();
                    Notification notification;
                    if (parcel.readInt() != 0) {
                        notification = Notification.CREATOR.createFromParcel(parcel);
                    }
                    else {
                        notification = null;
                    }
                    this.startForeground(id, notification);
                    return true;
                }
                case 29: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setForeground(parcel.readInt() != 0);
                    return true;
                }
                case 30: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean serviceRunning = this.isServiceRunning();
                    reply.writeNoException();
                    reply.writeInt(serviceRunning ? 1 : 0);
                    return true;
                }
                case 31: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadInfo> infosByDir = this.getInfosByDir(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(infosByDir);
                    return true;
                }
                case 32: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean pausedByUser = this.isPausedByUser(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(pausedByUser ? 1 : 0);
                    return true;
                }
                case 33: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.clearSegments(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean downloading = this.isDownloading();
                    reply.writeNoException();
                    reply.writeInt(downloading ? 1 : 0);
                    return true;
                }
                case 35: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setBackground(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 36: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final int errorCode = this.getErrorCode(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(errorCode);
                    return true;
                }
                case 37: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.addSegment((parcel.readInt() != 0) ? DownloadChunk.CREATOR.createFromParcel(parcel) : null);
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final DownloadInfo parcelData = (parcel.readInt() != 0) ? DownloadInfo.CREATOR.createFromParcel(parcel) : null;
                    final boolean updated = this.updateInfo(parcelData);
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    return true;
                }
                case 39: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean segmentValid = this.isSegmentValid(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(segmentValid ? 1 : 0);
                    return true;
                }
                case 40: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.removeTask(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 41: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setTaskState(parcel.readInt(), parcel.readInt(), parcel.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 42: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.updateSegment(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 43: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setSegmentData(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 44: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean supported = this.isSupported(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                }
                case 45: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.resumeAll();
                    reply.writeNoException();
                    return true;
                }
                case 46: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.updateSegments(parcel.readInt(), parcel.createTypedArrayList(DownloadChunk.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.removeSegments(parcel.readInt(), parcel.createTypedArrayList(DownloadChunk.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 48: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.registerListener(to.a.a(parcel.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 49: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setTaskValue(parcel.readInt(), parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 50: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final te callback = this.getCallback(parcel.readInt());
                    reply.writeNoException();
                    IBinder binder;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case 51: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final tk listener = this.getListener(parcel.readInt());
                    reply.writeNoException();
                    IBinder binder;
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case 52: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.registerCallback(parcel.readInt(), te.a.a(parcel.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 53: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final tw dataProvider = this.getDataProvider(parcel.readInt());
                    reply.writeNoException();
                    IBinder binder;
                    if (dataProvider != null) {
                        binder = dataProvider.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case 54: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final boolean running = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(running ? 1 : 0);
                    return true;
                }
                case 55: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.setTotalBytes(parcel.readInt(), parcel.readLong());
                    reply.writeNoException();
                    return true;
                }
            }
        }

        // Reverses the per-position character masking applied to string literals.
        private static String decodeTokenA(String s) {
			StringBuilder builder = new StringBuilder();
			char[] cs = s.toCharArray();
			for (int i = 0; i < cs.length; i++) {
				switch (i % 4) {
					case 0:
						builder.append((char) (cs[i] ^ 0x47f28));
						break;
					case 1:
						builder.append((char) (cs[i] ^ 0x588dffe6));
						break;
					case 2:
						builder.append((char) (cs[i] ^ 0xed773c33));
						break;
					default:
						builder.append((char) ~cs[i]);
						break;
				}
			}
			return builder.toString();
		}

        private static class DownloadServiceProxy implements IDownloadService {
            private IBinder remote;

            DownloadServiceProxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerMainCallback(final uy remoteService) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    IBinder binder;
                    if (remoteService != null) {
                        binder = remoteService.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseTask(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseAll() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTotalBytes(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloadCompleted(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isTaskPaused(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo getInfo(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                    DownloadInfo parcelData;
                    if (reply.readInt() != 0) {
                        parcelData = DownloadInfo.CREATOR.createFromParcel(reply);
                    }
                    else {
                        parcelData = null;
                    }
                    return parcelData;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getInfosByName(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadChunk> getSegments(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(13, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadChunk.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryStatus(final String s, final String s2) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    data.writeString(s2);
                    this.remote.transact(14, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo getInfoByUrl(final String s, final String s2) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    data.writeString(s2);
                    this.remote.transact(15, data, reply, 0);
                    reply.readException();
                    DownloadInfo parcelData;
                    if (reply.readInt() != 0) {
                        parcelData = DownloadInfo.CREATOR.createFromParcel(reply);
                    }
                    else {
                        parcelData = null;
                    }
                    return parcelData;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getInfosByStatus(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(16, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getCompletedInfos(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(17, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getFailedInfos(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(18, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseUrls(final List<String> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeStringList(list);
                    this.remote.transact(19, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelUrls(final List<String> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeStringList(list);
                    this.remote.transact(20, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNotificationEnabled(final int i, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(21, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setResumable(final int i, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAllowMobile(final int i, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(22, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteTask(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(23, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSegment(final int i, final int j, final ty remoteService, final int k, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    IBinder binder;
                    if (remoteService != null) {
                        binder = remoteService.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    data.writeInt(k);
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(24, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopSegment(final int i, final int j, final ty remoteService, final int k, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    IBinder binder;
                    if (remoteService != null) {
                        binder = remoteService.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    data.writeInt(k);
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(25, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSegmentWithFlags(final int i, final int j, final ty remoteService, final int k, final boolean b, final boolean b2) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    IBinder binder;
                    if (remoteService != null) {
                        binder = remoteService.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    data.writeInt(k);
                    data.writeInt(b ? 1 : 0);
                    data.writeInt(b2 ? 1 : 0);
                    this.remote.transact(26, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean addInfo(final DownloadInfo parcelData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    if (parcelData != null) {
                        data.writeInt(1);
                        parcelData.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.remote.transact(27, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startForeground(final int n, final Notification notification) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(n);
                    if (notification != null) {
                        data.writeInt(1);
                        notification.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.remote.transact(28, data, null, 1);
                }
                finally {
                    data.recycle();
                }
            }

            @Override
            public void setForeground(final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(29, data, null, 1);
                }
                finally {
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceRunning() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    this.remote.transact(30, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getInfosByDir(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(31, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPausedByUser(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(32, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearSegments(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(33, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloading() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    this.remote.transact(34, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setBackground(final int i, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(b ? 1 : 0);
                    this.remote.transact(35, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getErrorCode(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(36, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addSegment(final DownloadChunk downloadChunk) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    if (downloadChunk != null) {
                        data.writeInt(1);
                        downloadChunk.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.remote.transact(37, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean updateInfo(final DownloadInfo parcelData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    if (parcelData != null) {
                        data.writeInt(1);
                        parcelData.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.remote.transact(38, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSegmentValid(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(39, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeTask(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(40, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTaskState(final int i, final int value, final long n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(value);
                    data.writeLong(n);
                    this.remote.transact(41, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSegment(final int i, final int j, final int k, final long n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    data.writeInt(k);
                    data.writeLong(n);
                    this.remote.transact(42, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSegmentData(final int i, final int j, final int k, final int l) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    data.writeInt(k);
                    data.writeInt(l);
                    this.remote.transact(43, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSupported(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(44, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeAll() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    this.remote.transact(45, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSegments(final int i, final List<DownloadChunk> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeTypedList(list);
                    this.remote.transact(46, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeSegments(final int i, final List<DownloadChunk> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeTypedList(list);
                    this.remote.transact(47, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(final IProgressService progressService) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    IBinder binder;
                    if (progressService != null) {
                        binder = progressService.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    this.remote.transact(48, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTaskValue(final int i, final int j) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    this.remote.transact(49, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTotalBytes(final int i, final long n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeLong(n);
                    this.remote.transact(55, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public te getCallback(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(50, data, reply, 0);
                    reply.readException();
                    return te.a.a(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public tk getListener(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(51, data, reply, 0);
                    reply.readException();
                    return tk.a.a(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(final int i, final te downloadCallback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    IBinder binder;
                    if (downloadCallback != null) {
                        binder = downloadCallback.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    this.remote.transact(52, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public tw getDataProvider(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(53, data, reply, 0);
                    reply.readException();
                    return tw.a.a(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    this.remote.transact(54, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Reverses the per-position character masking applied to string literals.
            private static String decodeTokenProxy(String s) {
					StringBuilder builder = new StringBuilder();
					char[] cs = s.toCharArray();
					for (int i = 0; i < cs.length; i++) {
						switch (i % 4) {
							case 0:
								builder.append((char) (cs[i] ^ 0x374c0));
								break;
							case 1:
								builder.append((char) (cs[i] ^ 0x582c3c9b));
								break;
							case 2:
								builder.append((char) (cs[i] ^ 0x5126f490));
								break;
							default:
								builder.append((char) ~cs[i]);
								break;
						}
					}
					return builder.toString();
				}
        }
    }

    boolean addInfo(DownloadInfo parcelData) throws RemoteException;

    void addSegment(DownloadChunk downloadChunk) throws RemoteException;

    void cancel(int i) throws RemoteException;

    void cancelUrls(List<String> list) throws RemoteException;

    void clearSegments(int i) throws RemoteException;

    void deleteTask(int i) throws RemoteException;

    te getCallback(int i) throws RemoteException;

    tw getDataProvider(int i) throws RemoteException;

    int getErrorCode(int i) throws RemoteException;

    List<DownloadInfo> getCompletedInfos(final String s) throws RemoteException;

    DownloadInfo getInfo(final int n) throws RemoteException;

    DownloadInfo getInfoByUrl(String string, String string2) throws RemoteException;

    List<DownloadInfo> getInfosByDir(final String s) throws RemoteException;

    List<DownloadInfo> getFailedInfos(final String s) throws RemoteException;

    List<DownloadInfo> getInfosByName(final String s) throws RemoteException;

    List<DownloadInfo> getInfosByStatus(final String s) throws RemoteException;

    tk getListener(final int n) throws RemoteException;

    int getStatus(final int n) throws RemoteException;

    List<DownloadChunk> getSegments(final int n) throws RemoteException;

    long getTotalBytes(final int n) throws RemoteException;

    boolean isDownloading() throws RemoteException;

    boolean isDownloadCompleted(final int n) throws RemoteException;

    boolean isPausedByUser(final int n) throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isSegmentValid(final int n) throws RemoteException;

    boolean isServiceRunning() throws RemoteException;

    boolean isSupported(final int n) throws RemoteException;

    boolean isTaskPaused(final int n) throws RemoteException;

    int queryStatus(String string, String string2) throws RemoteException;

    void pauseAll() throws RemoteException;

    void pauseTask(int i) throws RemoteException;

    void pauseUrls(List<String> list) throws RemoteException;

    void registerCallback(int i, te downloadCallback) throws RemoteException;

    void registerListener(IProgressService progressService) throws RemoteException;

    void registerMainCallback(uy service) throws RemoteException;

    void removeSegments(int i, List<DownloadChunk> list) throws RemoteException;

    void removeTask(int i) throws RemoteException;

    void resume(int i) throws RemoteException;

    void resumeAll() throws RemoteException;

    void setAllowMobile(int i, boolean b) throws RemoteException;

    void setBackground(final int n, final boolean b) throws RemoteException;

    void setForeground(boolean b) throws RemoteException;

    void setNotificationEnabled(int i, boolean b) throws RemoteException;

    void setResumable(int i, boolean b) throws RemoteException;

    void setSegmentData(int i, int j, int k, int l) throws RemoteException;

    void setTaskState(int i, int j, long l) throws RemoteException;

    void setTaskValue(int i, int j) throws RemoteException;

    void setTotalBytes(final int n, final long n2) throws RemoteException;

    void startForeground(int i, Notification notification) throws RemoteException;

    void startSegment(int i, int j, ty remoteService, int k, boolean b) throws RemoteException;

    void startSegmentWithFlags(int i, int j, ty remoteService, int k, boolean b, boolean b2) throws RemoteException;

    void stopSegment(int i, int j, ty remoteService, int k, boolean b) throws RemoteException;

    boolean updateInfo(DownloadInfo parcelData) throws RemoteException;

    void updateSegment(int i, int j, int k, long l) throws RemoteException;

    void updateSegments(int i, List<DownloadChunk> list) throws RemoteException;
}
