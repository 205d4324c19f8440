/*
 * Defines a Binder IPC contract for a download service together with both ends of the connection.
 * DownloadServiceStub is the receiving side: a service subclasses it, and the Binder runtime hands
 * incoming transactions to its onTransact. DownloadServiceProxy is the sending side: each
 * interface call is turned into a parcel sent through an IBinder. A client passes the binder it
 * received to DownloadServiceStub.asInterface. In the same process it gets back the service object
 * itself; otherwise it gets a proxy. Each proxy method writes an interface token and its arguments
 * in a fixed order, then sends a numbered transaction. onTransact reads the same fields in the
 * same order, so code numbers and field order must stay identical on both sides.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.umeng.download.pro.IdentityProvider;
import com.umeng.download.pro.ICallbackService;
import com.umeng.download.pro.IProgressService;
import com.umeng.download.pro.UriProvider;
import com.umeng.download.pro.IRemoteService;
import com.umeng.download.pro.RemoteService;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;

import java.util.List;

public interface IDownloadService extends IInterface {
    // Reverses the per-position character masking applied IProgressService string literals.
    private static String decodeTokenInterface(String s) {
        // Builds the result one char per input char, so the output length always equals the input
        // length. XOR and complement each undo themselves, so running the output through this same
        // method gives back the input.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // The index mod 4 picks the transform, and the pattern repeats every four chars.
            // Indices 0, 4, 8 use the first constant, indices 1, 5, 9 the second, indices 2, 6, 10
            // the third, and indices 3, 7, 11 are complemented.
            switch (i % 4) {
                case 0:
                    // The XOR result is an int, and the (char) cast keeps only its low 16 bits.
                    // Only those bits of each constant affect the output.
                    builder.append((char) (cs[i] ^ 0x39af1));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x583a4c59));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xdc7fd7b8));
                    break;
                default:
                    // Complementing promotes the char to int, and the cast back to char keeps the
                    // low 16 bits, which equal 65535 minus the input. For example, an input char
                    // of 65 becomes 65470.
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Receiving side of the contract. A concrete subclass supplies every declared operation, and
     * onTransact unpacks arguments and dispatches to those operations. The class is both the
     * Binder that other processes talk to and the local implementation that same-process callers
     * use directly.
     */
    abstract class DownloadServiceStub extends Binder implements IDownloadService {
        /**
         * Returns the stub itself, because the stub object is the Binder that is parceled and sent
         * to other processes.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Registers this object under the interface descriptor. After that, queryLocalInterface
         * with the same descriptor returns it, and asInterface relies on this to skip parceling
         * for callers in the same process.
         */
        public DownloadServiceStub() {
            // The descriptor string comes from decodeTokenA and is interned. It must equal the
            // token the proxy writes and the one onTransact enforces, or every transaction fails
            // the interface check.
            attachInterface(this, decodeTokenA("").intern());
        }

        /**
         * Converts a raw IBinder into this interface. A null binder yields null. A local object
         * registered under this descriptor is cast and returned, so calls run directly on the
         * service. Any other binder is wrapped in a new DownloadServiceProxy, so each call to
         * asInterface creates a fresh wrapper.
         */
        public static IDownloadService asInterface(final IBinder o) {
            if (o == null) {
                return null;
            }
            final IInterface queryLocalInterface = o.queryLocalInterface(decodeTokenA("").intern());
            // The instanceof check means a local object registered under the same descriptor but
            // not implementing this interface is not cast. It falls through to the proxy path
            // instead.
            if (queryLocalInterface != null && queryLocalInterface instanceof IDownloadService) {
                return (IDownloadService)queryLocalInterface;
            }
            return new DownloadServiceProxy(o);
        }

        /**
         * Dispatches by transaction code. Every case except 28 and 29 follows the same order:
         * enforce the token, read arguments exactly as the proxy wrote them, call the
         * implementation, write the no-exception header, then write any result. Returning true
         * tells the runtime the code was handled.
         */
        @Override
        public boolean onTransact(final int code, final Parcel parcel, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                // Codes not listed below are passed to Binder.onTransact. It handles the
                // framework's own codes and returns false for unknown ones, which the caller sees
                // as a failed transaction.
                default: {
                    return super.onTransact(code, parcel, reply, flags);
                }
                // Binder.INTERFACE_TRANSACTION
                case 1598968902: {
                    // Answers the descriptor query without calling enforceInterface, because the
                    // asking side may not yet know which interface the binder implements.
                    reply.writeString(decodeTokenA("").intern());
                    return true;
                }
                case 1: {
                    // enforceInterface reads the token that the proxy wrote before any argument
                    // and throws if it does not match. A parcel built for another interface is
                    // therefore rejected before its fields are misread.
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The binder is turned back into a RemoteService through that type's own Stub.
                    // This mirrors the proxy, which sent remoteService.asBinder() or a null
                    // binder.
                    this.tryDownload(RemoteService.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One int argument and no result. The reply holds only the exception header
                    // that the proxy's readException consumes.
                    this.pause(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Java evaluates call arguments left to right, so the first readInt gets the
                    // int and the second gets the flag. This matches the proxy's write order. Any
                    // nonzero flag value counts as true.
                    this.forceDeleteDownload(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Code 4 calls isDownloading. Stub and proxy pair codes with methods by
                    // number, not by declaration order.
                    final boolean taskPaused = this.isDownloading(parcel.readInt());
                    reply.writeNoException();
                    // Booleans return as 1 or 0 after the exception header, and the proxy reads
                    // them back with a != 0 test.
                    reply.writeInt(taskPaused ? 1 : 0);
                    return true;
                }
                case 5: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    this.restart(parcel.readInt());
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
                    // The long follows the exception header, so the proxy must call readException
                    // before readLong, or it would read the header bytes as the value.
                    final long totalBytes = this.getDownloadedBytes(parcel.readInt());
                    reply.writeNoException();
                    reply.writeLong(totalBytes);
                    return true;
                }
                case 9: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final int status = this.getStatus(parcel.readInt());
                    reply.writeNoException();
                    // The int status is returned as-is. Its meaning is defined by the
                    // implementation, not by this dispatch.
                    reply.writeInt(status);
                    return true;
                }
                case 10: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Code 10 maps to isDownloadStarted, and the boolean result is encoded like
                    // the other boolean results.
                    final boolean downloadCompleted = this.isDownloadStarted(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(downloadCompleted ? 1 : 0);
                    return true;
                }
                case 11: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final DownloadInfo info = this.getDownloadInfo(parcel.readInt());
                    reply.writeNoException();
                    // A nullable parcelable result carries a presence marker: 1 followed by the
                    // object's fields, or 0 alone. Flag 1 is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the write as a return
                    // value.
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
                    // A single string argument is read with readString. It may be null if the
                    // proxy wrote null.
                    final List<DownloadInfo> infosByName = this.getDownloadsByUrl(parcel.readString());
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each element behind its own
                    // marker. A null list is written as a count of -1, which the proxy's
                    // createTypedArrayList turns back into null.
                    reply.writeTypedList(infosByName);
                    return true;
                }
                case 13: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The chunk list for one int argument goes back through the same typed-list
                    // encoding, element by element.
                    final List<DownloadChunk> segments = this.getDownloadChunks(parcel.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(segments);
                    return true;
                }
                case 14: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Two strings are read in the order the proxy wrote them. Both have the same
                    // type, so a swapped order on either side would pass the wrong values without
                    // any error.
                    final int queryStatus = this.getDownloadId(parcel.readString(), parcel.readString());
                    reply.writeNoException();
                    reply.writeInt(queryStatus);
                    return true;
                }
                case 15: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Same two-string layout as code 14, but the result is a nullable DownloadInfo
                    // with a presence marker instead of an int.
                    final DownloadInfo infoByUrl = this.findDownloadInfo(parcel.readString(), parcel.readString());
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
                    // Codes 16, 17, 18 and 31 share one layout: one string in, a typed
                    // DownloadInfo list out. Only the code number tells them apart.
                    final List<DownloadInfo> infosByStatus = this.getUnfinishedDownloads(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(infosByStatus);
                    return true;
                }
                case 17: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadInfo> completedInfos = this.getSuccessfulDownloads(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(completedInfos);
                    return true;
                }
                case 18: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final List<DownloadInfo> failedInfos = this.getFailedDownloads(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(failedInfos);
                    return true;
                }
                case 19: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // createStringArrayList rebuilds the list the proxy wrote with
                    // writeStringList, including a null list as null.
                    this.pauseDownloads(parcel.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Same layout as code 19. The code number alone decides between pauseDownloads
                    // and resumeDownloads.
                    this.resumeDownloads(parcel.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Code 21 has the same int-plus-flag layout as code 3, so swapping the two
                    // codes would call the other delete method with valid-looking arguments.
                    this.deleteDownload(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // An int followed by a boolean int, decoded with the same left-to-right
                    // argument evaluation as the other two-value calls.
                    this.setAutoResume(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One int argument and no result beyond the exception header.
                    this.removeDownloadInfo(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Five values in fixed order: int, int, a binder converted through
                    // IRemoteService.Stub, int, and a boolean int. Left-to-right evaluation of the
                    // call arguments keeps these reads aligned with the proxy's writes.
                    this.setDownloadListener(parcel.readInt(), parcel.readInt(), IRemoteService.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Identical layout to code 24, so only the code number separates removing a
                    // listener from setting one.
                    this.removeDownloadListener(parcel.readInt(), parcel.readInt(), IRemoteService.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Same layout as code 24 plus a second boolean at the end. That trailing int
                    // is what distinguishes the addDownloadListener wire format from codes 24 and
                    // 25.
                    this.addDownloadListener(parcel.readInt(), parcel.readInt(), IRemoteService.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The request carries a presence marker before the DownloadInfo. A zero marker
                    // passes null to the implementation without reading further; any other value
                    // rebuilds the object through DownloadInfo.CREATOR.
                    final DownloadInfo parcelData = (parcel.readInt() != 0) ? DownloadInfo.CREATOR.createFromParcel(parcel) : null;
                    final boolean added = this.saveDownloadInfo(parcelData);
                    reply.writeNoException();
                    // The boolean result from saveDownloadInfo returns as 1 or 0.
                    reply.writeInt(added ? 1 : 0);
                    return true;
                }
                case 28: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final int id = parcel.readInt();
                    Notification notification;
                    // A nonzero marker means a Notification follows, rebuilt through
                    // Notification.CREATOR. Zero leaves it null.
                    if (parcel.readInt() != 0) {
                        notification = Notification.CREATOR.createFromParcel(parcel);
                    }
                    else {
                        notification = null;
                    }
                    // The proxy sends codes 28 and 29 one-way with no reply parcel, so this branch
                    // writes nothing back. An exception from the implementation does not reach the
                    // caller.
                    this.startForeground(id, notification);
                    return true;
                }
                case 29: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One-way like code 28. The boolean is decoded from an int, and nothing is
                    // written to the reply.
                    this.stopService(parcel.readInt() != 0);
                    return true;
                }
                case 30: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The request carries only the token. The boolean result is encoded as 1 or 0.
                    final boolean serviceRunning = this.isServiceConnected();
                    reply.writeNoException();
                    reply.writeInt(serviceRunning ? 1 : 0);
                    return true;
                }
                case 31: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One string in and a typed DownloadInfo list out, the same shape as codes 16
                    // to 18.
                    final List<DownloadInfo> infosByDir = this.getActiveDownloads(parcel.readString());
                    reply.writeNoException();
                    reply.writeTypedList(infosByDir);
                    return true;
                }
                case 32: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One int in and a boolean out as 1 or 0.
                    final boolean pausedByUser = this.canResume(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(pausedByUser ? 1 : 0);
                    return true;
                }
                case 33: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One int argument. The reply holds only the exception header.
                    this.removeDownloadChunks(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // No arguments after the token. The boolean result is written after the
                    // header.
                    final boolean downloading = this.hasActiveDownloads();
                    reply.writeNoException();
                    reply.writeInt(downloading ? 1 : 0);
                    return true;
                }
                case 35: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // An int and a boolean int, in the same order the proxy's setBackground writes
                    // them.
                    this.setBackground(parcel.readInt(), parcel.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 36: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The int returned by getRetryCount is written unchanged after the header.
                    final int errorCode = this.getRetryCount(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(errorCode);
                    return true;
                }
                case 37: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The chunk is optional on the wire. The marker decides between
                    // DownloadChunk.CREATOR and null before the call.
                    this.addDownloadChunk((parcel.readInt() != 0) ? DownloadChunk.CREATOR.createFromParcel(parcel) : null);
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    final DownloadInfo parcelData = (parcel.readInt() != 0) ? DownloadInfo.CREATOR.createFromParcel(parcel) : null;
                    // Same marker-then-object request as code 27, but it dispatches to
                    // updateDownloadInfo.
                    final boolean updated = this.updateDownloadInfo(parcelData);
                    reply.writeNoException();
                    reply.writeInt(updated ? 1 : 0);
                    return true;
                }
                case 39: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One int in and a boolean out, the same encoding as the other boolean
                    // queries.
                    final boolean segmentValid = this.isTaskActive(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(segmentValid ? 1 : 0);
                    return true;
                }
                case 40: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One int argument and no result.
                    this.removeServiceTask(parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 41: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Reads int, int, then long. The long must be read with readLong because the
                    // proxy wrote it with writeLong; a width mismatch would shift every later
                    // field.
                    this.updateChunkOffset(parcel.readInt(), parcel.readInt(), parcel.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 42: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Three ints and then a long, matching updateSubChunkOffset's writes in the
                    // proxy.
                    this.updateSubChunkOffset(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 43: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Four ints in parameter order. All four share a type, so their order is the
                    // only thing that identifies them.
                    this.updateChunkIndex(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 44: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // One int in and a boolean out as 1 or 0.
                    final boolean supported = this.isTaskInQueue(parcel.readInt());
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                }
                case 45: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // No arguments after the token and no result.
                    this.clearAllData();
                    reply.writeNoException();
                    return true;
                }
                case 46: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The int is read first, then createTypedArrayList rebuilds each chunk with
                    // DownloadChunk.CREATOR. Codes 46 and 47 share this layout.
                    this.updateDownloadChunks(parcel.readInt(), parcel.createTypedArrayList(DownloadChunk.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Same layout as code 46. The code number selects saveDownloadChunks instead
                    // of updateDownloadChunks.
                    this.saveDownloadChunks(parcel.readInt(), parcel.createTypedArrayList(DownloadChunk.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 48: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // The listener arrives as a binder and is converted through
                    // IProgressService.Stub before the call.
                    this.setProgressListener(IProgressService.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 49: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Two ints in parameter order and no result.
                    this.updateStatus(parcel.readInt(), parcel.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 50: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Callback results return as binders. A non-null result is sent through
                    // asBinder, and a null result as a null binder that the proxy converts back
                    // through IdentityProvider.Stub.
                    final IdentityProvider callback = this.getStatusListener(parcel.readInt());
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
                    // Same binder-return pattern as code 50, for an ICallbackService result.
                    final ICallbackService listener = this.getVerifier(parcel.readInt());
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
                    // An int and then a binder, converted through IdentityProvider.Stub before
                    // being handed to setStatusListener.
                    this.setStatusListener(parcel.readInt(), IdentityProvider.Stub.asInterface(parcel.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 53: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // Returns a UriProvider as a binder, using the same null handling as codes 50
                    // and 51.
                    final UriProvider dataProvider = this.getDownloadHandler(parcel.readInt());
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
                    // No arguments after the token. The boolean result is written as 1 or 0.
                    final boolean running = this.isServiceAlive();
                    reply.writeNoException();
                    reply.writeInt(running ? 1 : 0);
                    return true;
                }
                case 55: {
                    parcel.enforceInterface(decodeTokenA("").intern());
                    // An int followed by a long. Code 55 is the highest code handled here.
                    this.setDownloadSpeedLimit(parcel.readInt(), parcel.readLong());
                    reply.writeNoException();
                    return true;
                }
            }
        }

        // Reverses the per-position character masking applied IProgressService string literals.
        private static String decodeTokenA(String s) {
			// Same per-index transform as decodeTokenInterface but with its own three XOR
			// constants. Output length equals input length.
			StringBuilder builder = new StringBuilder();
			char[] cs = s.toCharArray();
			for (int i = 0; i < cs.length; i++) {
				// Index mod 4 selects the transform. Index 3 and every fourth index after it are
				// complemented instead of XORed.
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
			// The result is interned by every caller, so equal descriptor strings share one
			// instance.
			return builder.toString();
		}

        /**
         * Sending side, used when asInterface gets a binder that is not a local stub of this
         * interface. Each method obtains pooled parcels, writes the token and arguments, and calls
         * transact with the method's code. It recycles the parcels in finally, so they return to
         * the pool even when transact or readException throws.
         */
        private static class DownloadServiceProxy implements IDownloadService {
            /**
             * Binder to the service, set once in the constructor and used by every transact.
             */
            private IBinder remote;

            DownloadServiceProxy(final IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the wrapped binder rather than this, since the proxy itself is not a Binder.
             * Passing the proxy on forwards the original service binder.
             */
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void tryDownload(final RemoteService remoteService) throws RemoteException {
                // Both parcels are obtained before the try, so the finally block can recycle them
                // without null checks.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The token is written first because the stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    IBinder binder;
                    // A null service is sent as a null binder, so no asBinder call is made on
                    // null.
                    if (remoteService != null) {
                        binder = remoteService.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    // Flag 0 makes the call synchronous: transact blocks until the stub has filled
                    // the reply.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows any exception recorded in the reply header. Without
                    // it, a failure on the service side would go unnoticed here.
                    reply.readException();
                }
                finally {
                    // Reply and data are recycled whether transact returned or threw. Results are
                    // read inside the try, before recycling.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // Code 2 carries one int and returns only the header.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restart(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // restart uses code 5. The layout is identical to pause and cancel, so the
                    // code alone chooses the operation.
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
                    // Only the token is written; pauseAll takes no arguments.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDownloadedBytes(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    // The value is read inside the try, and the return still runs the finally, so
                    // recycling happens after the read.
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
                    // The int status is returned as the stub wrote it.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloadStarted(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(10, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true; the stub writes 1 or 0.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDownloading(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // isDownloading uses code 4 while isDownloadStarted uses 10. Codes are fixed
                    // per method, not by position in the class.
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
            public DownloadInfo getDownloadInfo(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                    DownloadInfo parcelData;
                    // Reads the stub's presence marker. Nonzero means DownloadInfo.CREATOR reads
                    // the object from the rest of the reply; zero returns null.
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
            public List<DownloadInfo> getDownloadsByUrl(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    // A count of -1 from the stub, written for a null list, makes
                    // createTypedArrayList return null. Callers must handle both null and an empty
                    // list.
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadChunk> getDownloadChunks(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(13, data, reply, 0);
                    reply.readException();
                    // Chunks are rebuilt with DownloadChunk.CREATOR, in the order the stub wrote
                    // them.
                    return reply.createTypedArrayList(DownloadChunk.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDownloadId(final String s, final String s2) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // Strings are written in parameter order, and the stub reads them in the same
                    // order.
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
            public DownloadInfo findDownloadInfo(final String s, final String s2) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    data.writeString(s2);
                    // Code 15 carries the same two strings as code 14 but returns a nullable
                    // DownloadInfo.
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
            public List<DownloadInfo> getUnfinishedDownloads(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(16, data, reply, 0);
                    reply.readException();
                    // Codes 16, 17, 18 and 31 differ only in their number. Each sends one string
                    // and reads a DownloadInfo list.
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadInfo> getSuccessfulDownloads(final String s) throws RemoteException {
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
            public List<DownloadInfo> getFailedDownloads(final String s) throws RemoteException {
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
            public void pauseDownloads(final List<String> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // writeStringList writes the size and then each string. A null list is written
                    // so that the stub's createStringArrayList yields null.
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
            public void resumeDownloads(final List<String> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeStringList(list);
                    // Same layout as pauseDownloads; only the code changes.
                    this.remote.transact(20, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteDownload(final int i, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // Booleans go over the wire as 1 or 0.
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
            public void forceDeleteDownload(final int i, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(b ? 1 : 0);
                    // forceDeleteDownload uses code 3 and deleteDownload uses code 21, with
                    // identical argument layouts.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAutoResume(final int i, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(b ? 1 : 0);
                    // An int followed by a boolean int, matching code 22 in the stub.
                    this.remote.transact(22, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDownloadInfo(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // One int argument, no result.
                    this.remote.transact(23, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDownloadListener(final int i, final int j, final IRemoteService remoteService, final int k, final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    IBinder binder;
                    // A null listener is sent as a null binder, so the stub's asInterface receives
                    // null.
                    if (remoteService != null) {
                        binder = remoteService.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    data.writeInt(k);
                    data.writeInt(b ? 1 : 0);
                    // Fields go out as int, int, binder, int, boolean, the order that the stub's
                    // left-to-right argument reads depend on.
                    this.remote.transact(24, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDownloadListener(final int i, final int j, final IRemoteService remoteService, final int k, final boolean b) throws RemoteException {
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
                    // Same layout as setDownloadListener under code 25.
                    this.remote.transact(25, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addDownloadListener(final int i, final int j, final IRemoteService remoteService, final int k, final boolean b, final boolean b2) throws RemoteException {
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
                    // The second boolean is written last, and the stub reads it after the first.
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
            public boolean saveDownloadInfo(final DownloadInfo parcelData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // Writes 1 and the object, or just 0 for null. Flag 0 marks an ordinary
                    // argument write, unlike the return-value flag the stub uses for replies.
                    if (parcelData != null) {
                        data.writeInt(1);
                        parcelData.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.remote.transact(27, data, reply, 0);
                    reply.readException();
                    // The boolean result is read only after readException confirms the call did
                    // not fail.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startForeground(final int n, final Notification notification) throws RemoteException {
                // Only a data parcel is obtained, because this call expects no reply.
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
                    // Flag 1 is IBinder.FLAG_ONEWAY. transact returns once the data is queued,
                    // without waiting for the service, and no reply or exception comes back.
                    this.remote.transact(28, data, null, 1);
                }
                finally {
                    data.recycle();
                }
            }

            @Override
            public void stopService(final boolean b) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(b ? 1 : 0);
                    // Also one-way, with a null reply. Only the data parcel needs recycling.
                    this.remote.transact(29, data, null, 1);
                }
                finally {
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceConnected() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // Only the token is sent, and a boolean is read back.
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
            public List<DownloadInfo> getActiveDownloads(final String s) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeString(s);
                    this.remote.transact(31, data, reply, 0);
                    reply.readException();
                    // One string in and a DownloadInfo list out, under code 31.
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean canResume(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // One int in and a boolean out, under code 32.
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
            public void removeDownloadChunks(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // One int argument and no result, under code 33.
                    this.remote.transact(33, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasActiveDownloads() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // Carries only the token. Code 34 returns a boolean.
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
                    // An int and a boolean int under code 35.
                    this.remote.transact(35, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRetryCount(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(36, data, reply, 0);
                    reply.readException();
                    // The int returned for code 36 is passed back unchanged.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addDownloadChunk(final DownloadChunk downloadChunk) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // The chunk is sent behind a presence marker, so null is allowed.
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
            public boolean updateDownloadInfo(final DownloadInfo parcelData) throws RemoteException {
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
                    // Code 38 uses the same marker-then-object request as code 27 and also returns
                    // a boolean.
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
            public boolean isTaskActive(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // One int in and a boolean out, under code 39.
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
            public void removeServiceTask(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // One int argument and no result, under code 40.
                    this.remote.transact(40, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateChunkOffset(final int i, final int value, final long n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(value);
                    // The long is written after the two ints. The stub's readInt, readInt,
                    // readLong sequence depends on this order.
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
            public void updateSubChunkOffset(final int i, final int j, final int k, final long n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    data.writeInt(k);
                    // Three ints and then a long under code 42, read back in exactly this order.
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
            public void updateChunkIndex(final int i, final int j, final int k, final int l) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    data.writeInt(k);
                    // Four ints under code 43. Since they share a type, order is their only
                    // identity on the wire.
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
            public boolean isTaskInQueue(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // One int in and a boolean out, under code 44.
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
            public void clearAllData() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // No arguments and no result, under code 45.
                    this.remote.transact(45, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateDownloadChunks(final int i, final List<DownloadChunk> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // writeTypedList writes the size and then each chunk behind its own marker,
                    // after the leading int.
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
            public void saveDownloadChunks(final int i, final List<DownloadChunk> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    // Code 47 uses the same layout as code 46; only the number differs.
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
            public void setProgressListener(final IProgressService progressService) throws RemoteException {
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
                    // The progress listener goes as a binder, or as a null binder when absent.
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
            public void updateStatus(final int i, final int j) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeInt(j);
                    // Two ints in parameter order under code 49.
                    this.remote.transact(49, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDownloadSpeedLimit(final int i, final long n) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    data.writeLong(n);
                    // setDownloadSpeedLimit uses code 55, the highest code the stub handles, and
                    // writes the long after the int.
                    this.remote.transact(55, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IdentityProvider getStatusListener(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(50, data, reply, 0);
                    reply.readException();
                    // The reply carries a binder, converted back to the callback type through that
                    // type's Stub.
                    return IdentityProvider.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ICallbackService getVerifier(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(51, data, reply, 0);
                    reply.readException();
                    // Same binder-return pattern as code 50, converted through
                    // ICallbackService.Stub.
                    return ICallbackService.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setStatusListener(final int i, final IdentityProvider downloadCallback) throws RemoteException {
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
                    // The callback is sent as a binder after the int, or as a null binder when
                    // absent.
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
            public UriProvider getDownloadHandler(final int i) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    data.writeInt(i);
                    this.remote.transact(53, data, reply, 0);
                    reply.readException();
                    // Code 53 returns a binder, converted through UriProvider.Stub.
                    return UriProvider.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceAlive() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(decodeTokenProxy("").intern());
                    // Code 54 sends only the token and reads a boolean.
                    this.remote.transact(54, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Reverses the per-position character masking applied IProgressService string literals.
            private static String decodeTokenProxy(String s) {
					// Same per-index transform as the other two helpers, with a third set of XOR
					// constants. Whatever it returns must equal the descriptor the stub enforces,
					// or every proxied call is rejected by enforceInterface.
					StringBuilder builder = new StringBuilder();
					char[] cs = s.toCharArray();
					for (int i = 0; i < cs.length; i++) {
						// Index mod 4 chooses one of three XORs or a complement, and the (char)
						// cast keeps the low 16 bits of each result.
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

    /**
     * Code 27. The DownloadInfo goes behind a presence marker, so null is allowed, and the boolean
     * result returns as 1 or 0.
     */
    boolean saveDownloadInfo(DownloadInfo parcelData) throws RemoteException;

    /**
     * Code 37. The chunk may be null and is sent behind a presence marker, with no result.
     */
    void addDownloadChunk(DownloadChunk downloadChunk) throws RemoteException;

    /**
     * Code 6. One int argument and no result.
     */
    void cancel(int i) throws RemoteException;

    /**
     * Code 20. The list is sent with writeStringList and may reach the implementation as null.
     */
    void resumeDownloads(List<String> list) throws RemoteException;

    /**
     * Code 33. One int argument and no result.
     */
    void removeDownloadChunks(int i) throws RemoteException;

    /**
     * Code 23. One int argument and no result.
     */
    void removeDownloadInfo(int i) throws RemoteException;

    /**
     * Code 50. The result crosses as a binder; a null result is sent as a null binder.
     */
    IdentityProvider getStatusListener(int i) throws RemoteException;

    /**
     * Code 53. Same binder-return pattern as getStatusListener.
     */
    UriProvider getDownloadHandler(int i) throws RemoteException;

    /**
     * Code 36. One int in and an int out.
     */
    int getRetryCount(int i) throws RemoteException;

    /**
     * Code 17. Through the proxy, the list may come back null as well as empty.
     */
    List<DownloadInfo> getSuccessfulDownloads(final String s) throws RemoteException;

    /**
     * Code 11. Through the proxy this returns null when the stub wrote a zero marker.
     */
    DownloadInfo getDownloadInfo(final int n) throws RemoteException;

    /**
     * Code 15. Both strings travel in parameter order, and the result may be null.
     */
    DownloadInfo findDownloadInfo(String string, String string2) throws RemoteException;

    /**
     * Code 31. One string in and a typed DownloadInfo list out.
     */
    List<DownloadInfo> getActiveDownloads(final String s) throws RemoteException;

    /**
     * Code 18. Same wire shape as codes 16, 17 and 31.
     */
    List<DownloadInfo> getFailedDownloads(final String s) throws RemoteException;

    /**
     * Code 12. One string in and a typed DownloadInfo list out.
     */
    List<DownloadInfo> getDownloadsByUrl(final String s) throws RemoteException;

    /**
     * Code 16. One string in and a typed DownloadInfo list out.
     */
    List<DownloadInfo> getUnfinishedDownloads(final String s) throws RemoteException;

    /**
     * Code 51. The result crosses as a binder and is converted through ICallbackService.Stub.
     */
    ICallbackService getVerifier(final int n) throws RemoteException;

    /**
     * Code 9. One int in and an int out.
     */
    int getStatus(final int n) throws RemoteException;

    /**
     * Code 13. Chunks are rebuilt with DownloadChunk.CREATOR on the proxy side.
     */
    List<DownloadChunk> getDownloadChunks(final int n) throws RemoteException;

    /**
     * Code 8. The result is written and read as a long.
     */
    long getDownloadedBytes(final int n) throws RemoteException;

    /**
     * Code 34. No arguments and a boolean result.
     */
    boolean hasActiveDownloads() throws RemoteException;

    /**
     * Code 10. One int in and a boolean out.
     */
    boolean isDownloadStarted(final int n) throws RemoteException;

    /**
     * Code 32. One int in and a boolean out.
     */
    boolean canResume(final int n) throws RemoteException;

    /**
     * Code 54. No arguments and a boolean result.
     */
    boolean isServiceAlive() throws RemoteException;

    /**
     * Code 39. One int in and a boolean out.
     */
    boolean isTaskActive(final int n) throws RemoteException;

    /**
     * Code 30. No arguments and a boolean result.
     */
    boolean isServiceConnected() throws RemoteException;

    /**
     * Code 44. One int in and a boolean out.
     */
    boolean isTaskInQueue(final int n) throws RemoteException;

    /**
     * Code 4. One int in and a boolean out.
     */
    boolean isDownloading(final int n) throws RemoteException;

    /**
     * Code 14. Two strings in parameter order and an int result.
     */
    int getDownloadId(String string, String string2) throws RemoteException;

    /**
     * Code 7. No arguments and no result.
     */
    void pauseAll() throws RemoteException;

    /**
     * Code 2. One int argument and no result.
     */
    void pause(int i) throws RemoteException;

    /**
     * Code 19. Same wire shape as resumeDownloads.
     */
    void pauseDownloads(List<String> list) throws RemoteException;

    /**
     * Code 52. The int is written before the callback binder.
     */
    void setStatusListener(int i, IdentityProvider downloadCallback) throws RemoteException;

    /**
     * Code 48. The listener is sent as a binder, null allowed.
     */
    void setProgressListener(IProgressService progressService) throws RemoteException;

    /**
     * Code 1. The service is sent as a binder, null allowed.
     */
    void tryDownload(RemoteService service) throws RemoteException;

    /**
     * Code 47. An int and then a typed chunk list.
     */
    void saveDownloadChunks(int i, List<DownloadChunk> list) throws RemoteException;

    /**
     * Code 40. One int argument and no result.
     */
    void removeServiceTask(int i) throws RemoteException;

    /**
     * Code 5. One int argument and no result.
     */
    void restart(int i) throws RemoteException;

    /**
     * Code 45. No arguments and no result.
     */
    void clearAllData() throws RemoteException;

    /**
     * Code 22. An int and a boolean int.
     */
    void setAutoResume(int i, boolean b) throws RemoteException;

    /**
     * Code 35. An int and a boolean int.
     */
    void setBackground(final int n, final boolean b) throws RemoteException;

    /**
     * Code 29, sent one-way. The caller does not wait, and exceptions from the implementation are
     * not returned.
     */
    void stopService(boolean b) throws RemoteException;

    /**
     * Code 21. Same layout as forceDeleteDownload.
     */
    void deleteDownload(int i, boolean b) throws RemoteException;

    /**
     * Code 3. Same layout as deleteDownload.
     */
    void forceDeleteDownload(int i, boolean b) throws RemoteException;

    /**
     * Code 43. Four ints in parameter order.
     */
    void updateChunkIndex(int i, int j, int k, int l) throws RemoteException;

    /**
     * Code 41. Two ints and then a long.
     */
    void updateChunkOffset(int i, int j, long l) throws RemoteException;

    /**
     * Code 49. Two ints in parameter order.
     */
    void updateStatus(int i, int j) throws RemoteException;

    /**
     * Code 55. An int and then a long.
     */
    void setDownloadSpeedLimit(final int n, final long n2) throws RemoteException;

    /**
     * Code 28, sent one-way. The Notification goes behind a presence marker, null allowed.
     */
    void startForeground(int i, Notification notification) throws RemoteException;

    /**
     * Code 24. The listener's binder sits third among the five written fields.
     */
    void setDownloadListener(int i, int j, IRemoteService remoteService, int k, boolean b) throws RemoteException;

    /**
     * Code 26. Like code 24 with an extra trailing boolean.
     */
    void addDownloadListener(int i, int j, IRemoteService remoteService, int k, boolean b, boolean b2) throws RemoteException;

    /**
     * Code 25. Same five-field layout as code 24.
     */
    void removeDownloadListener(int i, int j, IRemoteService remoteService, int k, boolean b) throws RemoteException;

    /**
     * Code 38. Same marker-then-object request as saveDownloadInfo.
     */
    boolean updateDownloadInfo(DownloadInfo parcelData) throws RemoteException;

    /**
     * Code 42. Three ints and then a long.
     */
    void updateSubChunkOffset(int i, int j, int k, long l) throws RemoteException;

    /**
     * Code 46. An int and then a typed chunk list.
     */
    void updateDownloadChunks(int i, List<DownloadChunk> list) throws RemoteException;
}
