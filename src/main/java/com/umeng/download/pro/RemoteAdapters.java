/*
 * Adapts download callbacks in both directions across a process boundary, so a download task
 * configured in one process can run in another. Each local callback type has one wrap method that
 * turns it into a binder Stub forwarding each call, and another that turns the remote proxy back
 * into the local type. The proxy-side adapters catch RemoteException, log it and fall back to
 * false, 0, null or an empty string, or drop the event. wrapBundleSession exposes a whole
 * DownloadRequest2 as a RemoteService, and wrapTaskBundle calls that service's getters to rebuild
 * an equivalent request. Every wrap method returns null for null input, so a component that is
 * unset on one side stays unset on the other.
 */
package com.umeng.download.pro;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAdapters {

    /**
     * Main-thread handler shared by every IRemoteService stub from wrapTaskCallback, used to move
     * listener events off the binder thread. It is built once when the class loads and is bound to
     * the process's main Looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The ConfirmCallback is wrapped as an ActionRunner so the remote checker can call back into
     * this process. A binder failure counts as a failed check.
     */
    public static QuotaChecker wrapRangeCallback(final RangeCallback rangeCallback) {
        if(rangeCallback==null){
            return null;
        }
        return new QuotaChecker() {
            @Override
            public boolean check(long offset, long size, ConfirmCallback callback) {
                try {
                    // The local ConfirmCallback is converted to a binder object on each check, so
                    // the remote checker can trigger it later. A null callback becomes a null
                    // runner, because wrapActionRunner returns null for null.
                    return rangeCallback.checkRange(offset,size,wrapActionRunner(callback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Reached only when the binder call threw, so the range is treated as not allowed.
                return false;
            }
        };
    }

    /**
     * Exposes a local ExtraProvider as an EventCallback stub. onEvent runs on whatever binder
     * thread delivers it, with no hop to the main thread, so the sink must tolerate being called
     * off the main thread. wrapEventCallback is the reverse adapter.
     */
    public static EventCallback wrapEventSink(final ExtraProvider eventSink) {
        if(eventSink==null){
            return null;
        }
        return new EventCallback.Stub() {
            @Override
            public void onEvent(DownloadInfo info, DownloadException e, int status) throws RemoteException {
                eventSink.intercept(info,e,status);
            }
        };
    }

    /**
     * Adapts a remote StatusCallback to DownloadCallback2. onPrepared maps to handleFailure and
     * shouldHandle maps to shouldRetry, the exact reverse of wrapFailureCallback, so a round trip
     * keeps each call on its matching method.
     */
    public static DownloadCallback2 wrapStatusCallback(final StatusCallback statusCallback) {
        if(statusCallback==null){
            return null;
        }
        return new DownloadCallback2() {
            @Override
            public void onPrepared(DownloadInfo task) throws DownloadException{
                try {
                    statusCallback.handleFailure(task);
                } catch (RemoteException e) {
                    // A binder failure is rethrown as a DownloadException carrying code 1008 and
                    // the original cause, so the download sees a failure instead of silently
                    // continuing. The reverse adapter turns a DownloadException into
                    // IllegalArgumentException.
                    throw new DownloadException(1008,e);
                }
            }

            @Override
            public boolean shouldHandle(DownloadInfo task) {
                try {
                    return statusCallback.shouldRetry(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Only reached after a RemoteException, so a lost connection counts as "do not
                // handle".
                return false;
            }
        };
    }

    /**
     * Forwards progress to a remote IProgressService. A failed binder call is logged and that
     * update is lost; the next onProgress tries again independently.
     */
    public static ProgressListener wrapProgressListener(final IProgressService progressService) {
        if(progressService==null){
            return null;
        }
        return new ProgressListener() {
            @Override
            public void onProgress(int pid, int percent) {
                try {
                    progressService.updateProgress(pid, percent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }




    /**
     * Rebuilds a DownloadRequest2 from its remote view, the inverse of wrapBundleSession. Each getter
     * is a binder call, and any RemoteException abandons the whole build and returns null, so a
     * caller never gets a partly wired task. getConfig runs first because the task is constructed
     * from it.
     */
    public static DownloadRequest2 wrapTaskBundle(RemoteService remoteService) {
        if(remoteService==null){
            return null;
        }
        try {
            // getConfig must come first because its DownloadInfo is the constructor argument. Each
            // setter in the chain may receive null, since every wrap method maps a null remote
            // component to null. This leaves that component unset on the rebuilt task.
            DownloadRequest2 task = new DownloadRequest2(remoteService.getConfig());
            task.setProgressCalculator(RemoteAdapters.wrapSizeProvider(remoteService.getStore()))
                .setStatusListener(RemoteAdapters.wrapIdentityProvider(remoteService.getChannel()))
                .setNetworkStatus(RemoteAdapters.wrapFlagProvider(remoteService.getCursor()))
                .setExtraProvider(RemoteAdapters.wrapEventCallback(remoteService.getSession()))
                .setFileCheckListener(RemoteAdapters.wrapInfoProvider(remoteService.getStatus()))
                .setPermissionChecker(RemoteAdapters.wrapPermissionChecker(remoteService.getIndex()))
                .setQuotaChecker(RemoteAdapters.wrapRangeCallback(remoteService.getSettings()))
                .setDownloadHandler(RemoteAdapters.wrapUriProvider(remoteService.getRecords()))
                .setVerifier(RemoteAdapters.wrapCheckCallback(remoteService.getProfile()))
                .setSpeedProvider(RemoteAdapters.wrapSpeedProvider(remoteService.getMetrics()))
                .setDownloadCallback(RemoteAdapters.wrapStatusCallback(remoteService.getStats()));

            // Modes travel over binder as enum ordinals, so both processes must share the same
            // DownloadMode order. The single listener per mode is registered under the hashCode of
            // the proxy object held here.
            IRemoteService normalRemote = remoteService.getItem(DownloadMode.PRIMARY.ordinal());
            if(normalRemote!=null){
                task.addListenerA(normalRemote.hashCode(), RemoteAdapters.wrapTaskListener(normalRemote));
            }

            IRemoteService optionRemote = remoteService.getItem(DownloadMode.SECONDARY.ordinal());
            if(optionRemote!=null){
                task.addListenerB(optionRemote.hashCode(), RemoteAdapters.wrapTaskListener(optionRemote));
            }

            IRemoteService silentRemote = remoteService.getItem(DownloadMode.TERTIARY.ordinal());
            if(silentRemote!=null){
                task.addListenerC(silentRemote.hashCode(), RemoteAdapters.wrapTaskListener(silentRemote));
            }

            // Indexed listeners for each mode are added after the single per-mode listeners. The
            // three calls are independent, and any RemoteException inside them aborts the whole
            // rebuild through the outer catch.
            fillSegments(task, remoteService, DownloadMode.PRIMARY);
            fillSegments(task, remoteService, DownloadMode.SECONDARY);
            fillSegments(task, remoteService, DownloadMode.TERTIARY);

            return task;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Exposes a local Verifier as an ICallbackService stub, with register mapped to check, verify
     * to validate and unregister to reset. wrapCheckCallback uses the same pairing in reverse.
     */
    public static ICallbackService wrapVerifier(final Verifier verifier) {
        if(verifier==null){
            return null;
        }
        return new ICallbackService.Stub() {
            @Override
            public boolean register(DownloadInfo task) throws RemoteException {
                return verifier.check(task);
            }

            @Override
            public boolean verify(DownloadInfo task) throws RemoteException {
                return verifier.validate(task);
            }

            @Override
            public boolean unregister(DownloadInfo task) throws RemoteException {
                return verifier.reset(task);
            }
        };
    }

    /**
     * Copies one mode's indexed listeners from the remote session into the task. The result is a
     * SparseArray keyed by each remote listener's getCount value. Nulls are skipped, and a mode
     * with no listeners still calls addListeners with an empty array.
     */
    private static void fillSegments(DownloadRequest2 task, RemoteService remoteService, DownloadMode mode) throws RemoteException {
        SparseArray<DownloadListener> segments = new SparseArray<>();
        // queryCount is a binder call made again on every iteration. If the remote count shrinks
        // mid-loop, the loop stops at the new count; if it grows, later entries are read as well.
        for(int  i = 0;i<remoteService.queryCount(mode.ordinal());i++){
            IRemoteService remote = remoteService.getItemAt(mode.ordinal(),i);
            if(remote!=null){
                // On the stub side, getCount returns the original local listener's hashCode. That
                // keeps keys stable even though wrapBundleSession creates a fresh stub per call.
                // Two entries with the same key leave only the later one, because SparseArray.put
                // replaces.
                segments.put(remote.getCount(),RemoteAdapters.wrapTaskListener(remote));
            }
        }
        task.addListeners(segments,mode);
    }


    public static FileCheckListener wrapInfoProvider(final PageService infoService) {
        if(infoService==null){
            return null;
        }
        // Built as a ChunkInfoProvider rather than a plain FileCheckListener, so code that tests
        // for ChunkInfoProvider, such as wrapInfoCallback.getPageIds, can reach getSegments.
        return new ChunkInfoProvider() {
            @Override
            public String getUrl() {
                try {
                    return infoService.getTitle();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // On failure the URL comes back as an empty string, while getSegments falls back
                // to null.
                return "";
            }

            @Override
            public int[] getSegments() {
                try {
                    return infoService.getPageIds();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResult(JSONObject segment) {
                // A null result is dropped before any binder call. Otherwise the JSON travels as
                // its string form and wrapInfoCallback.setTitle parses it back; for example,
                // {"a":1} is sent as the text {"a":1} and rebuilt into an equal JSONObject.
                if(segment==null){
                    return;
                }
                try {
                    infoService.setTitle(segment.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Adapts a remote IdentityProvider to DownloadStatusListener2. On binder failure, getIdentity
     * yields null, onIdentity is dropped and confirm yields false. wrapIdentityCallback is the
     * matching stub in the other direction.
     */
    public static DownloadStatusListener2 wrapIdentityProvider(final IdentityProvider identityProvider) {
        if(identityProvider==null){
            return null;
        }
        return new DownloadStatusListener2() {
            @Override
            public String getIdentity() {
                try {
                    return identityProvider.getIdentity();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onIdentity(int status, DownloadInfo task, String netType, String messgae) {
                try {
                    identityProvider.onIdentity(status, task, netType, messgae);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean confirm(boolean askAgain) {
                try {
                    return identityProvider.confirm(askAgain);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // A failed confirm call reads as "not confirmed", so the caller takes its negative
                // path.
                return false;
            }
        };
    }

    /**
     * Adapts a remote IIdProvider to the downloader's DownloadSpeedProvider, passing both retry
     * counters through unchanged.
     */
    public static com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider wrapSpeedProvider(final IIdProvider infoProvider) {
        if(infoProvider==null){
            return null;
        }
        return new com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider() {
            @Override
            public long getRetryDelay(int retryCount, int retriesLeft) {
                try {
                    return infoProvider.getRetryDelay(retryCount, retriesLeft);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // A binder failure gives a delay of 0, so the retry is not delayed by this
                // provider.
                return 0;
            }
        };
    }

    /**
     * Exposes a local NetworkStatus as a FlagService stub, with isAvailable reported as isActive.
     * wrapFlagProvider is the reverse.
     */
    public static FlagService wrapFlagCallback(final NetworkStatus networkStatus) {
        if(networkStatus==null){
            return null;
        }
        return new FlagService.FlagStub() {
            @Override
            public boolean isActive() throws RemoteException {
                return networkStatus.isAvailable();
            }
        };
    }

    /**
     * Exposes a local DownloadStatusListener2 as an IdentityProvider stub. Calls run on the binder
     * thread and any exception from the listener propagates to the binder caller.
     */
    public static IdentityProvider wrapIdentityCallback(final DownloadStatusListener2 identityCallback) {
        if(identityCallback==null){
            return null;
        }
        return new IdentityProvider.Stub() {
            @Override
            public String getIdentity() throws RemoteException {
                return identityCallback.getIdentity();
            }

            @Override
            public void onIdentity(int status, DownloadInfo task, String netType, String messgae) throws RemoteException {
                identityCallback.onIdentity(status,task,netType,messgae);
            }

            @Override
            public boolean confirm(boolean isWifi) throws RemoteException {
                return identityCallback.confirm(isWifi);
            }
        };
    }

    /**
     * A fresh ListResultCallback wrapper is made for every incoming check call.
     */
    public static PermissionCallback wrapPermissionCallback(final PermissionChecker checker) {
        if(checker==null){
            return null;
        }
        return new PermissionCallback.Stub() {
            @Override
            public boolean check(ListProvider listProvider) throws RemoteException {
                // The incoming ListProvider proxy is wrapped so the local checker can read and
                // fill the list through ListResultCallback. Each of those calls goes back over
                // binder to the other process.
                return checker.check(wrapListCallback(listProvider));
            }
        };
    }

    /**
     * Adapts a remote SizeProvider to the downloader's ProgressCalculator, with computeProgress
     * mapped to getSegmentCount.
     */
    public static com.ss.android.socialbase.downloader.downloader.ProgressCalculator wrapSizeProvider(final SizeProvider sizeProvider) {
        if(sizeProvider==null){
            return null;
        }
        return new com.ss.android.socialbase.downloader.downloader.ProgressCalculator() {
            @Override
            public int computeProgress(long length) {
                try {
                    return sizeProvider.getSegmentCount(length);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Reached only after a binder failure, so the computed value falls back to 0.
                return 0;
            }
        };
    }

    /**
     * Exposes a local DownloadSpeedProvider as an IIdProvider stub, the reverse of
     * wrapSpeedProvider.
     */
    public static IIdProvider wrapSpeedCallback(final com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider speedProvider) {
        if(speedProvider==null){
            return null;
        }
        return new IIdProvider.Stub() {
            @Override
            public long getRetryDelay(int retryCount, int retriesLeft) throws RemoteException {
                return speedProvider.getRetryDelay(retryCount, retriesLeft);
            }
        };
    }

    /**
     * Adapts a remote FlagService to NetworkStatus. A binder failure reports the network as
     * unavailable.
     */
    public static NetworkStatus wrapFlagProvider(final FlagService flagService) {
        if(flagService==null){
            return null;
        }
        return new NetworkStatus() {
            @Override
            public boolean isAvailable() {
                try {
                    return flagService.isActive();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Adapts a remote ICallbackService to Verifier, with reset mapped to unregister, validate to
     * verify and check to register. Each method returns false if the binder call fails.
     */
    public static Verifier wrapCheckCallback(final ICallbackService defensor) {
        if(defensor==null){
            return null;
        }
        return new Verifier() {
            @Override
            public boolean reset(DownloadInfo task) {
                try {
                    return defensor.unregister(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public boolean validate(DownloadInfo task) {
                try {
                    return defensor.verify(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean check(DownloadInfo task) {
                try {
                    return defensor.register(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Exposes a local ConfirmCallback as an ActionRunner stub. run triggers onConfirm on the
     * binder thread that delivers the call.
     */
    public static ActionRunner wrapActionRunner(final ConfirmCallback actionCallback) {
        if(actionCallback==null){
            return null;
        }
        return new ActionRunner.Stub() {
            @Override
            public void run() throws RemoteException {
                actionCallback.onConfirm();
            }
        };
    }

    /**
     * Exposes a local DownloadCallback2 as a StatusCallback stub. shouldRetry maps to shouldHandle
     * and handleFailure maps to onPrepared.
     */
    public static StatusCallback wrapFailureCallback(final DownloadCallback2 statusCallback) {
        if(statusCallback==null){
            return null;
        }
        return new StatusCallback.Stub() {
            @Override
            public boolean shouldRetry(DownloadInfo parcelData) throws RemoteException {
                return statusCallback.shouldHandle(parcelData);
            }

            @Override
            public void handleFailure(DownloadInfo parcelData) throws RemoteException {
                try {
                    statusCallback.onPrepared(parcelData);
                } catch (DownloadException e) {
                    // DownloadException is checked, but this method only declares RemoteException,
                    // so it is rethrown inside an unchecked IllegalArgumentException with the
                    // original as its cause.
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    /**
     * Adapts a remote ActionRunner to ConfirmCallback. If the binder call fails, the error is
     * logged and the confirmation is lost, with nothing reported to the caller.
     */
    public static ConfirmCallback wrapActionCallback(final ActionRunner checkedCallback) {
        if(checkedCallback==null){
            return null;
        }
        return new ConfirmCallback() {
            @Override
            public void onConfirm() {
                try {
                    checkedCallback.run();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Adapts a remote PermissionCallback to PermissionChecker. The local ListResultCallback is
     * exposed back through wrapListProvider so the remote checker can use it. A binder failure
     * makes the check fail.
     */
    public static PermissionChecker wrapPermissionChecker(final PermissionCallback list) {
        if(list==null){
            return null;
        }
        return new PermissionChecker() {
            @Override
            public boolean check(ListResultCallback listCallback) {
                try {
                    return list.check(wrapListProvider(listCallback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Adapts a remote IRemoteService to DownloadListener. Each event maps to one remote method:
     * onReady to add, onSuccess to stop, onFailure to stopWithOptions, onCompleted to resume,
     * onError to startWithOptions, onWarning to pauseWithOptions, and the rest to their like-named
     * calls. wrapTaskCallback maps them back the same way, and a failed call drops that event.
     */
    public static DownloadListener wrapTaskListener(final IRemoteService taskCallback){
        if(taskCallback==null){
            return null;
        }
        // Built as a ExtendedDownloadListener so that register has a target; wrapTaskCallback forwards
        // register only to ExtendedDownloadListener instances.
        return new ExtendedDownloadListener() {
            @Override
            public void onReady(DownloadInfo taskBundle) {
                try {
                    taskCallback.add(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(DownloadInfo taskBundle) {
                try {
                    taskCallback.stop(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExtraEvent(DownloadInfo taskBundle) {
                try {
                    taskCallback.register(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRemoved(DownloadInfo taskBundle) {
                try {
                    taskCallback.remove(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(DownloadInfo bundle, DownloadException error) {
                try {
                    taskCallback.stopWithOptions(bundle,error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(DownloadInfo taskBundle) {
                try {
                    taskCallback.resume(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCanceled(DownloadInfo taskBundle) {
                try {
                    taskCallback.cancel(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(DownloadInfo taskBundle) {
                try {
                    taskCallback.update(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(DownloadInfo bundle, DownloadException error) {
                try {
                    taskCallback.startWithOptions(bundle,error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWarning(DownloadInfo bundle, DownloadException error) {
                try {
                    taskCallback.pauseWithOptions(bundle, error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPaused(DownloadInfo taskBundle) {
                try {
                    taskCallback.pause(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadInfo taskBundle) {
                try {
                    taskCallback.start(taskBundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static RangeCallback wrapRangeRunner(final QuotaChecker quotaChecker) {
        if(quotaChecker==null){
            return null;
        }
        return new RangeCallback.Stub() {
            @Override
            public boolean checkRange(long offset, long size, ActionRunner actionRunner) throws RemoteException {
                // Mirror of wrapRangeCallback: the incoming runner is wrapped so the local checker
                // can invoke it like a plain ConfirmCallback.
                return quotaChecker.check(offset,size,wrapActionCallback(actionRunner));
            }
        };
    }

    /**
     * Adapts a remote UriProvider to DownloadHandler. Both strings pass through unchanged, and a
     * binder failure yields a null Uri.
     */
    public static DownloadHandler wrapUriProvider(final UriProvider resolver) {
        if(resolver==null){
            return null;
        }
        return new DownloadHandler() {
            @Override
            public Uri resolveUri(String taskHash, String name) {
                try {
                    return resolver.resolveUri(taskHash, name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Exposes a local ProgressCalculator as a SizeProvider stub. The result of computeProgress is
     * returned as-is.
     */
    public static SizeProvider wrapSizeCalculator(final com.ss.android.socialbase.downloader.downloader.ProgressCalculator sizeCalculator) {
        if(sizeCalculator==null){
            return null;
        }
        return new SizeProvider.Stub() {
            @Override
            public int getSegmentCount(long length) throws RemoteException {
                return sizeCalculator.computeProgress(length);
            }
        };
    }

    /**
     * Exposes a local DownloadHandler as a UriProvider stub. The handler runs on the binder
     * thread.
     */
    public static UriProvider wrapUriCallback(final DownloadHandler resolver) {
        if(resolver==null){
            return null;
        }
        return new UriProvider.Stub() {
            @Override
            public Uri resolveUri(String uriString, String fileName) throws RemoteException {
                return resolver.resolveUri(uriString, fileName);
            }
        };
    }

    /**
     * Exposes a local DownloadListener as an IRemoteService stub. When noneMainWorker is true,
     * every event is posted to mainHandler, so the binder call returns before the listener runs
     * and the listener always runs on the main thread. When it is false, the listener runs
     * synchronously on the binder thread. Each method maps to the listener callback paired with it
     * in wrapTaskListener.
     */
    public static IRemoteService wrapTaskCallback(final DownloadListener taskCallback, final boolean noneMainWorker){
        if(taskCallback==null){
            return null;
        }
        return new IRemoteService.Stub() {
            @Override
            public void add(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    // The arguments are final so the Runnable can capture them. Posts from one
                    // thread run in the order posted, but calls arriving on different binder
                    // threads have no order guarantee here.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onReady(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onReady(taskBundle);
                }
            }

            @Override
            public void stop(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onSuccess(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onSuccess(taskBundle);
                }
            }

            @Override
            public void register(final DownloadInfo taskBundle) throws RemoteException {
                // register exists only on ExtendedDownloadListener. A plain DownloadListener ignores this call
                // instead of failing it.
                if(taskCallback instanceof ExtendedDownloadListener){
                    if(noneMainWorker){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ExtendedDownloadListener) taskCallback).onExtraEvent(taskBundle);
                            }
                        });
                    }else{
                        ((ExtendedDownloadListener) taskCallback).onExtraEvent(taskBundle);
                    }
                }
            }

            @Override
            public void stopWithOptions(final DownloadInfo taskBundle,final DownloadException error) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onFailure(taskBundle,error);
                        }
                    });
                }else{
                    taskCallback.onFailure(taskBundle,error);
                }
            }

            @Override
            public void remove(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onRemoved(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onRemoved(taskBundle);
                }
            }

            @Override
            public void resume(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onCompleted(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onCompleted(taskBundle);
                }
            }

            @Override
            public void cancel(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onCanceled(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onCanceled(taskBundle);
                }
            }

            @Override
            public void update(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onProgress(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onProgress(taskBundle);
                }
            }

            @Override
            public void startWithOptions(final DownloadInfo taskBundle,final DownloadException error) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onError(taskBundle,error);
                        }
                    });
                }else{
                    taskCallback.onError(taskBundle,error);
                }
            }

            @Override
            public void pause(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onPaused(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onPaused(taskBundle);
                }
            }

            @Override
            public void pauseWithOptions(final DownloadInfo taskBundle,final DownloadException error) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onWarning(taskBundle,error);
                        }
                    });
                }else{
                    taskCallback.onWarning(taskBundle,error);
                }
            }

            @Override
            public int getCount() throws RemoteException {
                // Returns the local listener's hashCode, not a count. fillSegments uses this value
                // as the SparseArray key, so the rebuilt listeners keep the identity of the
                // originals.
                return taskCallback.hashCode();
            }

            @Override
            public void start(final DownloadInfo taskBundle) throws RemoteException {
                if(noneMainWorker){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskCallback.onStart(taskBundle);
                        }
                    });
                }else{
                    taskCallback.onStart(taskBundle);
                }
            }
        };
    }

    public static ListResultCallback wrapListCallback(final ListProvider list) {
        if(list==null){
            return null;
        }
        return new ListResultCallback() {
            @Override
            public void markNonEmpty(List<String> items) {
                try {
                    list.setItems(items);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isNonEmpty() {
                try {
                    return list.hasItems();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    public static IProgressService wrapProgressCallback(final ProgressListener progressListener) {
        if(progressListener==null){
            return null;
        }
        return new IProgressService.Stub() {
            @Override
            public void updateProgress(int taskId, int percent) {
                progressListener.onProgress(taskId, percent);
            }
        };
    }

    public static ListProvider wrapListProvider(final ListResultCallback list) {
        if(list==null){
            return null;
        }
        return new ListProvider.Stub() {
            @Override
            public void setItems(List<String> items) throws RemoteException {
                list.markNonEmpty(items);
            }

            @Override
            public boolean hasItems() throws RemoteException {
                return list.isNonEmpty();
            }
        };
    }

    /**
     * Exposes a local DownloadRequest2 over binder. Each getter wraps the current value on every call,
     * so repeated calls return distinct stub objects, and unset values come back as null.
     */
    public static RemoteService wrapBundleSession(final DownloadRequest2 downloadSession) {
        if(downloadSession==null){
            return null;
        }
        return new RemoteService.Stub() {
            @Override
            public IRemoteService getItemAt(int mode, int position) throws RemoteException {
                // The second argument enables main-thread delivery for every mode except
                // SECONDARY. For example, a PRIMARY listener's events are posted to mainHandler,
                // while a SECONDARY listener's events run directly on the binder thread. A null
                // listener at that position yields a null stub.
                return wrapTaskCallback(downloadSession.getListenerAt(DownloadUtils2.toDownloadMode(mode),position),
                    mode!= DownloadMode.SECONDARY.ordinal());
            }

            @Override
            public DownloadInfo getConfig() throws RemoteException {
                // The DownloadInfo is returned directly and is sent to the caller as the binder
                // return value. wrapTaskBundle builds the new task from it.
                return downloadSession.getDownloadInfo();
            }

            @Override
            public ICallbackService getProfile() throws RemoteException {
                return RemoteAdapters.wrapVerifier(downloadSession.getVerifier());
            }

            @Override
            public SizeProvider getStore() throws RemoteException {
                return RemoteAdapters.wrapSizeCalculator(downloadSession.getProgressCalculator());
            }

            @Override
            public FlagService getCursor() throws RemoteException {
                return RemoteAdapters.wrapFlagCallback(downloadSession.getNetworkStatus());
            }

            @Override
            public RangeCallback getSettings() throws RemoteException {
                return RemoteAdapters.wrapRangeRunner(downloadSession.getQuotaChecker());
            }

            @Override
            public PermissionCallback getIndex() throws RemoteException {
                return RemoteAdapters.wrapPermissionCallback(downloadSession.getPermissionChecker());
            }

            @Override
            public IdentityProvider getChannel() throws RemoteException {
                return RemoteAdapters.wrapIdentityCallback(downloadSession.getStatusListener());
            }

            @Override
            public UriProvider getRecords() throws RemoteException {
                return RemoteAdapters.wrapUriCallback(downloadSession.getDownloadHandler());
            }

            @Override
            public EventCallback getSession() throws RemoteException {
                return RemoteAdapters.wrapEventSink(downloadSession.getExtraProvider());
            }

            @Override
            public StatusCallback getStats() throws RemoteException {
                return RemoteAdapters.wrapFailureCallback(downloadSession.getDownloadCallback());
            }

            @Override
            public IIdProvider getMetrics() throws RemoteException {
                return RemoteAdapters.wrapSpeedCallback(downloadSession.getSpeedProvider());
            }

            @Override
            public IRemoteService getItem(int mode) throws RemoteException {
                // This applies the same SECONDARY rule as getItemAt. A mode with no listener
                // returns null, which wrapTaskBundle checks before registering.
                return wrapTaskCallback(downloadSession.getListenerByMode(DownloadUtils2.toDownloadMode(mode))
                    , mode!= DownloadMode.SECONDARY.ordinal());
            }

            @Override
            public int queryCount(int mode) throws RemoteException {
                // The count bounds the loop in fillSegments, which calls this once per iteration.
                return downloadSession.getListenerCount(DownloadUtils2.toDownloadMode(mode));
            }

            @Override
            public PageService getStatus() throws RemoteException {
                return RemoteAdapters.wrapInfoCallback(downloadSession.getFileCheckListener());
            }
        };
    }

    /**
     * Adapts a remote EventCallback to ExtraProvider. The exception and status pass through, but
     * events with a null DownloadInfo are dropped before any binder call.
     */
    public static ExtraProvider wrapEventCallback(final EventCallback failureCallback) {
        if(failureCallback==null){
            return null;
        }
        return new ExtraProvider() {
            @Override
            public void intercept(DownloadInfo bundle,DownloadException e, int status) {
                if(bundle==null){
                    return;
                }
                try {
                    failureCallback.onEvent(bundle, e,status);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    public static PageService wrapInfoCallback(final FileCheckListener fileCheckListener) {
        if(fileCheckListener==null){
            return null;
        }
        return new PageService.PageStub() {
            @Override
            public void setTitle(String title) throws RemoteException {
                // A null or empty string is ignored, so the listener never receives an empty
                // result.
                if(TextUtils.isEmpty(title)){
                    return;
                }

                try {
                    // The text is parsed back into JSON, reversing wrapInfoProvider.onResult. If
                    // parsing fails, the error is logged and onResult is not called.
                    JSONObject ids = new JSONObject(title);

                    fileCheckListener.onResult(ids);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getTitle() throws RemoteException {
                return fileCheckListener.getUrl();
            }

            @Override
            public int[] getPageIds() throws RemoteException {
                // Only a ChunkInfoProvider can supply segments. A plain FileCheckListener returns
                // null, the same value the proxy side uses after a binder failure.
                if(fileCheckListener instanceof ChunkInfoProvider){
                    return ((ChunkInfoProvider) fileCheckListener).getSegments();
                }
                return null;
            }
        };
    }

}
