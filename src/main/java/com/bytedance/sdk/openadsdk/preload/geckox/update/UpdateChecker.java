/*
 * Asks a remote server which resource packages have updates and prepares them for the next step of
 * a task chain. A JSON body is built from the local channel versions, group targeting and custom
 * parameters, posted through the context's network client, and parsed into packages grouped by
 * access key. Packages the server rolls back to a version already on disk are dropped, a file lock
 * is taken on each remaining channel directory, and the locked packages are passed down the chain.
 * Afterwards the locks are released and each channel directory is handed to the cache cleaner. The
 * statistics record is shared across the whole task and filled in step by step. init must run
 * before intercept.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.clean.CacheCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.clean.PackageStatisticsCollector;
import com.bytedance.sdk.openadsdk.preload.geckox.callback.UpdateCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.filelock.TryFileLock;
import com.bytedance.sdk.openadsdk.preload.geckox.http.HttpResponse;
import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.bytedance.sdk.openadsdk.preload.geckox.model.ComponentModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Response;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.service.GeckoServiceProvider;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticReporter2;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.ErrorRecord;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceIdUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ExecutorHolder;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 请求并获取版本信息
 */
public class UpdateChecker extends BaseTask {
    /**
     * Wraps any failure of the network fetch, including a non-200 status, and keeps the original
     * exception as its cause.
     */
    public static class RequestException extends RuntimeException {
        RequestException(String message, Throwable cause) {
            super(message, cause);
        }

        private static String decodeRequestText(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x29ee9));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x56bb9e6a));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xabc3391e));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Thrown when the JSON converter cannot turn the response body into a response model. The
     * converter's exception is kept as the cause.
     */
    public static class ParseException extends RuntimeException {
        ParseException(String message, Throwable cause) {
            super(message, cause);
        }

        private static String decodeParseText(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x2bde9));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x56bf3e04));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xaf63fd92));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Thrown for any server status other than 0 or 2000, and for status 0 that comes with no data.
     */
    public static class StatusException extends RuntimeException {
        StatusException(String message) {
            super(message);
        }

        private static String decodeStatusText(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x3453d));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x581d37de));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x1d791f1f));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    private GeckoContext geckoContext;
    /**
     * Custom parameters keyed by name; they are copied into the request body and the statistics
     * only when non-null.
     */
    private Map<String, Map<String, Object>> customParams;
    private UpdateCallback listener;
    /**
     * Target channels keyed by access key. A missing or empty entry leaves that group's
     * targetChannels unset.
     */
    private Map<String, List<CheckRequestBodyModel.TargetChannel>> groupChannels;
    private String groupName;
    /**
     * A single error record per task instance, filled while the body is built and the response is
     * read. It can be reported more than once: after a failure and again after a successful
     * request.
     */
    private ErrorRecord statistics = new ErrorRecord();

    @Override
    protected void init(Object... params) {
        super.init(params);
        geckoContext = (GeckoContext) params[0];
        customParams = (Map<String, Map<String, Object>>) params[1];
        groupChannels = (Map<String, List<CheckRequestBodyModel.TargetChannel>>) params[2];
        listener = (UpdateCallback) params[3];
        groupName = (String) params[4];
    }

    /**
     * Exceptions from requestPackages leave this method uncaught. Failures while locking or in
     * later chain steps are only logged, and the result becomes null.
     */
    @SuppressWarnings("unchecked")
    public Object execute(Chain<List<UpdatePackage>> chain,
                          Map<String, List<Pair<String, Long>>> data) throws Throwable {
        Logger.debug(decode("").intern(), decode("").intern(), data);
        Map<String, List<UpdatePackage>> results = requestPackages(data);
        // Reporting here means successful requests are recorded too, not only the failures
        // reported inside requestPackages.
        StatisticReporter2.reportErrorRecord(geckoContext, statistics);
        // This must run before flattening because it removes packages from the lists held in
        // results.
        filterNewerPackages(results);
        List<UpdatePackage> packages = new ArrayList<>();
        for (Map.Entry<String, List<UpdatePackage>> entry : results.entrySet()) {
            packages.addAll(entry.getValue());
        }
        List<Pair<String, TryFileLock>> loaders = null;
        Object result;
        try {
            // prepareLocalPackages shrinks packages in place to the ones it locked, so the next
            // step and the cleanup below see only those.
            loaders = prepareLocalPackages(packages);
            result = chain.proceed(packages);
        } catch (Throwable th) {
            Logger.error(decode("").intern(), decode("").intern(), th);
            result = null;
        } finally {
            // This runs in finally so locks are released even when a later step throws. loaders
            // stays null if prepareLocalPackages itself threw.
            releaseLoaders(loaders);
            Logger.debug(decode("").intern(), decode("").intern());
        }
        // Cleanup is scheduled only after the locks are released, and only for the packages that
        // were locked.
        deleteLocalPackages(packages);
        return result;
    }

    private void releaseLoaders(List<Pair<String, TryFileLock>> loaders) {
        if (loaders == null) {
            return;
        }
        // A failed release is logged and skipped, so one bad lock does not leave the rest held.
        for (Pair<String, TryFileLock> pair : loaders) {
            try {
                pair.second.release();
            } catch (Exception e) {
                Logger.error(decode("").intern(), decode("").intern(), e);
            }
        }
    }

    private void deleteLocalPackages(List<UpdatePackage> packages) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        for (UpdatePackage pkg : packages) {
            // The path is the resource root, then the access key, then the channel, the same
            // layout used when locking.
            File dir = new File(new File(geckoContext.getResRootDir(), pkg.getAccessKey()), pkg.getChannel());
            CacheCleaner.cleanAsync(dir.getAbsolutePath());
        }
    }

    /**
     * Makes sure each package's channel directory exists and tries to take the lock file inside
     * it. Success keeps the package and records the lock paired with the channel name. A lock held
     * elsewhere (tryLock returns null) reports onLockFailed and drops the package. Any exception
     * reports onUpdateFailed and drops it. Empty or null input returns an immutable empty list.
     */
    private List<Pair<String, TryFileLock>> prepareLocalPackages(List<UpdatePackage> packages) {
        if (packages == null || packages.isEmpty()) {
            return Collections.emptyList();
        }
        List<Pair<String, TryFileLock>> locks = new ArrayList<>();
        List<UpdatePackage> availables = new ArrayList<>();

        for (UpdatePackage pkg : packages) {
            try {
                File bizDir = new File(geckoContext.getResRootDir(),
                        pkg.getAccessKey());
                File channelDir = new File(bizDir, pkg.getChannel());
                // A plain file sitting at the channel path would stop mkdirs, so it is deleted
                // first.
                if (channelDir.isFile()) {
                    FileUtils.delete(channelDir);
                }
                // mkdirs returns false when the directory already exists, so the isDirectory check
                // tells an existing directory apart from a real failure.
                if (!channelDir.mkdirs() && !channelDir.isDirectory()) {
                    Logger.debug(decode("").intern(), decode("").intern(), channelDir.getAbsolutePath());
                    throw new RuntimeException(decode("").intern() + channelDir.getAbsolutePath());
                }
                String lockFilePath = channelDir.getAbsolutePath() + File.separator + decode("").intern();
                TryFileLock loader = TryFileLock.tryLock(lockFilePath);
                if (loader != null) {
                    locks.add(new Pair<>(pkg.getChannel(), loader));
                    availables.add(pkg);
                } else {
                    notifyChannel(listener, pkg.getChannel());
                }
            } catch (Exception e) {
                Logger.error(decode("").intern(), decode("").intern(), e);
                notifyError(pkg.getChannel(), listener, e);
            }
        }
        // The list is replaced in place because execute keeps using the same list object after
        // this call.
        packages.clear();
        packages.addAll(availables);
        return locks;
    }

    /**
     * Exceptions from the callback are swallowed, so one failing listener cannot stop the locking
     * loop over the other packages.
     */
    private void notifyChannel(UpdateCallback listener, String channel) {
        if (listener == null) {
            return;
        }
        try {
            listener.onLockFailed(channel);
        } catch (Throwable e) {
            Logger.debug(decode("").intern(), decode("").intern(), e);
        }
    }

    /**
     * As in notifyChannel, a throwing callback is only logged, and processing of the other
     * packages continues.
     */
    private void notifyError(String channel, UpdateCallback listener, Exception e) {
        if (listener == null) {
            return;
        }
        try {
            listener.onUpdateFailed(channel, e);
        } catch (Throwable th) {
            Logger.debug(decode("").intern(), decode("").intern(), th);
        }
    }

    /**
     * Sends the check request and returns packages per access key. An empty map means no updates:
     * status 2000, or status 0 with no packages. Every failure path writes the error record and
     * reports it before throwing its own exception type.
     */
    private Map<String, List<UpdatePackage>> requestPackages(Map<String, List<Pair<String, Long>>> data)
            throws Exception {
        String postBody = buildCheckRequestBody(data);
        String url = decode("").intern() + geckoContext.getHost()
                + decode("").intern();

        HttpResponse httpResponse;
        String rsp;
        try {
            // The status, message and headers are stored before the status check, so the record
            // describes a non-200 reply as well.
            statistics.deviceId = DeviceIdUtils.getDeviceId(geckoContext.getContext());
            httpResponse = geckoContext.getNetWork().fetch(url, postBody);
            statistics.errorCode = httpResponse.statusCode;
            statistics.errorMessage = httpResponse.message;
            statistics.headers = ErrorRecord.formatHeaders(httpResponse.headers);
            // The NetworkErrorException thrown here is caught by the catch below and wrapped into
            // a RequestException along with the URL.
            if (httpResponse.statusCode != 200) {
                throw new NetworkErrorException(decode("").intern()
                        + httpResponse.statusCode + decode("").intern() + url);
            }
            rsp = httpResponse.body;
            Logger.debug(decode("").intern(), decode("").intern(), rsp);
        } catch (Exception e) {
            StatisticReporter2.reportErrorRecord(geckoContext, statistics);
            throw new RequestException(decode("").intern() + url
                    + decode("").intern() + e.getMessage(), e);
        }
        Response<ComponentModel> componentModelResponse = null;
        try {
            // The anonymous TypeToken subclass captures the full generic type
            // Response<ComponentModel>, which a plain class literal cannot carry.
            Type type = new TypeToken<Response<ComponentModel>>() {
                private static String decodeTypeText(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x4ba13));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x59c64e5d));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x6db3356d));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            }.getType();
            componentModelResponse = GeckoServiceProvider.inst().getJsonConverter().fromJson(rsp, type);
        } catch (Exception e) {
            statistics.errorMessage = decode("").intern() + e.getMessage();
            StatisticReporter2.reportErrorRecord(geckoContext, statistics);
            throw new ParseException(decode("").intern() + rsp
                    + decode("").intern() + e.getMessage(), e);
        }

        Map<String, List<UpdatePackage>> packageResults;

        // Status 0 is success, 2000 is treated as nothing to update, and anything else is an
        // error.
        if (componentModelResponse.status == 0) {
            if (componentModelResponse.data == null) {
                String err = decode("").intern();
                statistics.errorMessage = err;
                StatisticReporter2.reportErrorRecord(geckoContext, statistics);
                throw new StatusException(err);
            }
            // Strategies are applied before the packages are looked at, so they take effect even
            // when no packages come back.
            PackageStatisticsCollector.applyStrategies(geckoContext.getContext(),
                    componentModelResponse.data.getUniversalStrategies(),
                    geckoContext.getResRootDir(), listener);
            packageResults = componentModelResponse.data.getPackages();
            if (packageResults == null || packageResults.isEmpty()) {
                PackageStatisticsCollector.collect(geckoContext);
                return new HashMap<>();
            }
            // Set accessKey and local version to the results
            for (String accessKey : geckoContext.getAccessKeys()) {
                List<UpdatePackage> packages = packageResults.get(accessKey);
                if (packages == null || packages.isEmpty()) {
                    continue;
                }
                for (UpdatePackage pkg : packages) {
                    pkg.setAccessKey(accessKey);
                    // The local version sent in the request is copied back onto the package. It is
                    // 0 when the channel was not listed for that key.
                    pkg.setLocalVersion(findLocalVersion(data.get(accessKey), pkg.getChannel()));
                }
            }
            return packageResults;
        } else if (componentModelResponse.status == 2000) {
            PackageStatisticsCollector.collect(geckoContext);
            return new HashMap<>();
        } else {
            String err = decode("").intern() + componentModelResponse.status;
            statistics.errorMessage = err;
            StatisticReporter2.reportErrorRecord(geckoContext, statistics);
            throw new StatusException(err);
        }
    }

    /**
     * Linear scan that returns the first matching channel's version. For example,
     * [("a",3),("b",5)] gives 5 for "b" and 0 for "c".
     */
    private long findLocalVersion(List<Pair<String, Long>> channelVersions, String channel) {
        for (Pair<String, Long> pair : channelVersions) {
            if (pair.first.equals(channel)) {
                return pair.second;
            }
        }
        return 0L;
    }

    /**
     * Handles the packages whose remote version is lower than the local version.
     *
     * @param results The check results from the server.
     */
    private void filterNewerPackages(Map<String, List<UpdatePackage>> results) {
        // Only packages whose server version is strictly lower than the local one are examined.
        // The iterator is passed on so a package can be removed while the loop runs.
        for (Map.Entry<String, List<UpdatePackage>> entry : results.entrySet()) {
            for (Iterator<UpdatePackage> iterator = entry.getValue().iterator(); iterator.hasNext(); ) {
                UpdatePackage pkg = iterator.next();
                long localVersion = pkg.getLocalVersion();
                long version = pkg.getVersion();
                if (version < localVersion) {
                    removeStaleVersions(iterator, pkg, localVersion, version);
                }
            }
        }
    }

    /**
     * Looks at the numeric version subdirectories of the channel directory and skips names that do
     * not parse as a long. Directories newer than the server version are renamed and then deleted
     * on the executor. A directory equal to the server version means that version is already on
     * disk, so the package leaves the results. Example: local 7, server 5, directories "5" and
     * "7": "7" is removed and the package is dropped. Without "5" the package stays.
     */
    private void removeStaleVersions(Iterator<UpdatePackage> iterator, UpdatePackage pkg,
                                     long localVersion, long version) {
        Logger.debug(decode("").intern(), pkg.getChannel(), decode("").intern(), localVersion,
                decode("").intern(), version);
        File dir = new File(geckoContext.getResRootDir(), pkg.getAccessKey() + File.separator + pkg.getChannel());
        File[] versionDirs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }

            private static String decodeFilterText(String s) {
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x2fd27));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x56d9a2ed));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x156413e4));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
        // listFiles returns null when the directory is missing or not a directory. The package
        // then stays in the results.
        if (versionDirs == null || versionDirs.length == 0) {
            return;
        }

        for (File versionDir : versionDirs) {
            long dirVersion;
            try {
                dirVersion = Long.parseLong(versionDir.getName());
            } catch (Exception e) {
                continue;
            }

            if (dirVersion > version) {
                // Remove the local version directory
                final File toBeDeleted = new File(versionDir.getParent(),
                        versionDir.getName() + decode("").intern());
                // The rename happens synchronously, so the directory loses its version name before
                // the background delete finishes.
                versionDir.renameTo(toBeDeleted);
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.delete(toBeDeleted);
                    }

                    private static String decodeTaskText(String s) {
                        StringBuilder builder = new StringBuilder();
                        char[] chars = s.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    builder.append((char) (chars[i] ^ 0x4f514));
                                    break;
                                case 1:
                                    builder.append((char) (chars[i] ^ 0x59e03b5f));
                                    break;
                                case 2:
                                    builder.append((char) (chars[i] ^ 0xae8ae985));
                                    break;
                                default:
                                    builder.append((char) ~chars[i]);
                                    break;
                            }
                        }
                        return builder.toString();
                    }
                });
            } else if (dirVersion == version) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds the body from four parts: common app and device fields, local versions, deployments
     * per access key, and optional custom parameters. Each part except the common fields is also
     * stored as JSON in the statistics.
     */
    private String buildCheckRequestBody(Map<String, List<Pair<String, Long>>> data) {
        CheckRequestBodyModel model = new CheckRequestBodyModel();
        Context cxt = geckoContext.getContext();

        // Global parameters
        model.setCommon(new Common(geckoContext.getAppId(), geckoContext.getAppVersion(),
                geckoContext.getAppName(), AppInfoUtils.getPackageName(cxt), DeviceIdUtils.getDeviceId(cxt),
                geckoContext.getRegion(), geckoContext.getUid()));

        // Local channel versions
        Map<String, Map<String, CheckRequestBodyModel.LocalChannel>> localModel = new HashMap<>();
        // The result is shaped as access key, then channel, then local version. A channel listed
        // twice under one key keeps the last version, since HashMap.put replaces the value.
        for (Map.Entry<String, List<Pair<String, Long>>> entry : data.entrySet()) {
            Map<String, CheckRequestBodyModel.LocalChannel> channels = new HashMap<>();
            for (Pair<String, Long> ver : entry.getValue()) {
                CheckRequestBodyModel.LocalChannel channel = new CheckRequestBodyModel.LocalChannel();
                channel.localVersion = ver.second;
                // key -> channel
                channels.put(ver.first, channel);
            }
            // key -> accessKey
            localModel.put(entry.getKey(), channels);
        }



        statistics.local = GeckoServiceProvider.inst().getJsonConverter().toJson(localModel);
        model.setLocal(localModel);

        Map<String, Object> groupModel = new HashMap<>();
        // Every configured access key gets a group entry carrying the group name, even when no
        // target channels are given for it.
        for (String accessKey : geckoContext.getAccessKeys()) {
            CheckRequestBodyModel.Group group = new CheckRequestBodyModel.Group();
            group.groupName = groupName;
            if (groupChannels != null && !groupChannels.isEmpty()) {
                List<CheckRequestBodyModel.TargetChannel> channels = groupChannels.get(accessKey);
                if (channels != null && !channels.isEmpty()) {
                    group.targetChannels = new ArrayList<>();
                    group.targetChannels.addAll(channels);
                }
            }
            // key -> accessKey
            groupModel.put(accessKey, group);
        }

        statistics.deployment = GeckoServiceProvider.inst().getJsonConverter().toJson(groupModel);
        model.setDeployments(groupModel);

        // With no custom parameters, both the body field and the statistics field are left unset.
        if (customParams != null) {
            statistics.custom = GeckoServiceProvider.inst().getJsonConverter().toJson(customParams);
            model.setCustom(customParams);
        }


        return GeckoServiceProvider.inst().getJsonConverter().toJson(model);
    }

    @Override
    public Object intercept(Chain chain, Object data) throws Throwable {
        // This is the chain entry point. data must be the access-key-to-channel-versions map, or
        // the cast fails.
        return execute(chain, (Map<String, List<Pair<String, Long>>>) data);
    }

    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3bd44));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5847e7d7));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xfa403bc));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
