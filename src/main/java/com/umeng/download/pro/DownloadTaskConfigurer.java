/*
 * Sets up the download layer and stores app-supplied parts in AdConfig through a fluent
 * RequestBuilder. withDownloadTask fills in a default interceptor, listener and I/O handler for
 * any the given DownloadConfig leaves null, then initializes DownloadManager2 with it, so the
 * config should be otherwise complete by then. The default listener is a Verifier: validate passes
 * the task to DownloadTaskHandler when RecordCache holds a record for it, or to TaskTagHandler
 * when it does not, and check asks AdConfig's SettingsChecker. Most other with-methods just store
 * their argument in AdConfig and return this.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

class DownloadTaskConfigurer implements RequestBuilder {
    @Override
    public RequestBuilder withDownloadTask(com.ss.android.socialbase.downloader.downloader.DownloadConfig config) {

        // Values already set on the config are kept; defaults only fill gaps, so a caller can
        // override any one of the three.
        if (config.getInterceptor() == null) {
            config.setInterceptor(SpeedPolicyFactory.getThreadPolicy());
        }
        if (config.getListener() == null) {
            // Default Verifier used when the caller supplied no listener; its methods work on the
            // DownloadInfo they are handed.
            config.setListener(new Verifier() {
                @Override
                public boolean reset(DownloadInfo info) {
                    // Always answers false, whatever the task info.
                    return false;
                }

                @Override
                public boolean validate(DownloadInfo info) {
                    // A null info is rejected with false and nothing else happens, so no handler
                    // runs and no notification is touched.
                    if (info == null) {
                        return false;
                    }
                    // The lookup decides the path: with no record only the task tag is handed on;
                    // with one, the whole record goes to DownloadTaskHandler.
                    SessionInfo2 record = RecordCache.getInstance().findMessageFor(info);
                    if (record == null) {
                        TaskTagHandler.handle(info.getTaskTag());
                    } else {
                        DownloadTaskHandler.processDownload(record);
                    }
                    // The task's notification is removed and cancelled on both paths, and the
                    // method then always returns true.
                    com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().removeAndCancel(info.getId());
                    return true;
                }

                @Override
                public boolean check(DownloadInfo info) {
                    // checkWithRecord is evaluated first in every case, so the SettingsChecker
                    // still runs even when the setting below forces a true result.
                    boolean check = checkWithRecord(info);
                    // A per-task setting equal to 1 makes the check pass no matter what
                    // checkWithRecord found; when the setting is absent the default 0 leaves that
                    // result in force.
                    if (SettingsProvider.get(info.getId()).getInt(decodeVerifierString("").intern(), 0) == 1) {
                        return true;
                    }
                    return check;
                }

                private boolean checkWithRecord(DownloadInfo info) {
                    // With no SettingsChecker registered in AdConfig the check always fails.
                    SettingsChecker checker = AdConfig.getSettingsChecker();
                    if (checker != null) {
                        String exp = null;
                        SessionInfo2 record = RecordCache.getInstance().findMessageFor(info);
                        // Only a record that exists and is enabled takes the expression from the
                        // per-task settings; a missing record or a disabled one falls through to
                        // DownloadHelper.extractStringField.
                        if (record != null && record.isEnabled()) {
                            exp = SettingsProvider.get(info.getId()).getString(decodeVerifierString("").intern()
                                    , null);
                        } else {
                            exp = DownloadHelper.extractStringField(info);
                        }
                        // A null or empty expression yields false without calling the checker at
                        // all.
                        if (!TextUtils.isEmpty(exp)) {
                            return checker.check(AdConfig.getContext(), exp);
                        }
                    }
                    return false;
                }
                private static String decodeVerifierString(String str) {
                    StringBuilder stringBuilder = new StringBuilder();
                    char[] charArray = str.toCharArray();
                    for (int i = 0; i < charArray.length; i++) {
                        switch (i % 4) {
                            case 0:
                                stringBuilder.append((char)(charArray[i] ^ 0x4066c));
                                break;
                            case 1:
                                stringBuilder.append((char)(charArray[i] ^ 0x586348a8));
                                break;
                            case 2:
                                stringBuilder.append((char)(charArray[i] ^ 0x522e51f4));
                                break;
                            default:
                                stringBuilder.append((char)~charArray[i]);
                        }
                    }
                    return stringBuilder.toString();
                }
            });
        }
        if (config.getIoHandler() == null) {
            // Without this default the download manager would be initialized with no I/O handler.
            config.setIoHandler(new DefaultIoHandler());
        }
        // Initialization comes last so DownloadManager2 receives the config with every default
        // already filled in.
        com.ss.android.socialbase.downloader.downloader.DownloadManager2.init(config);
        return this;
    }

    @Override
    public RequestBuilder withSettings(ConfigSupplier settings) {
        // Stored in shared static state in AdConfig, so a later call replaces the settings for
        // every user of AdConfig.
        AdConfig.setSettings(settings);
        return this;
    }

    @Override
    public RequestBuilder withAppOpenHandler(AppOpenHandler appOpenHandler) {
        AdConfig.setAppOpenHandler(appOpenHandler);
        // Besides storing the handler, each call also registers a new AppEventListener with
        // AppDownloadManager's singleton.
        com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().setAppListener(new AppEventListener() {
            private static String decodeAppListenerString(String str) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] charArray = str.toCharArray();
                for (int i = 0; i < charArray.length; i++) {
                    switch (i % 4) {
                        case 0:
                            stringBuilder.append((char)(charArray[i] ^ 0x3b2dc));
                            break;
                        case 1:
                            stringBuilder.append((char)(charArray[i] ^ 0x58469660));
                            break;
                        case 2:
                            stringBuilder.append((char)(charArray[i] ^ 0xe0890ff));
                            break;
                        default:
                            stringBuilder.append((char)~charArray[i]);
                    }
                }
                return stringBuilder.toString();
            }
        });
        return this;
    }

    @Override
    public RequestBuilder withName(String name) {
        // Like the remaining setters, this writes straight to AdConfig and keeps nothing in this
        // object, so the builder itself holds no state.
        AdConfig.setName(name);
        return this;
    }

    @Override
    public RequestBuilder withUiFactory(UiProvider uiFactory) {
        AdConfig.setUiFactory(uiFactory);
        return this;
    }

    @Override
    public RequestBuilder withNetworkClient(NetworkClient networkClient) {
        AdConfig.setNetworkClient(networkClient);
        return this;
    }

    @Override
    public RequestBuilder withPermissionChecker(AdPermissionChecker permissionChecker) {
        AdConfig.setPermissionChecker(permissionChecker);
        return this;
    }

    @Override
    public RequestBuilder withStatusListener(StatusListener statusListener) {
        AdConfig.setStatusListener(statusListener);
        return this;
    }

    @Override
    public RequestBuilder withAppInfo(ClientInfo appInfo) {
        AdConfig.setAppInfo(appInfo);
        return this;
    }

    @Override
    public RequestBuilder withPermissionGate(PermissionGate permissionGate) {
        AdConfig.setPermissionGate(permissionGate);
        return this;
    }

    @Override
    public RequestBuilder withEventLogger(EventLogger eventLogger) {
        AdConfig.setEventLogger(eventLogger);
        return this;
    }


    private static String decodeConfigurerString(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char)(charArray[i] ^ 0x23fd2));
                    break;
                case 1:
                    stringBuilder.append((char)(charArray[i] ^ 0x5694065f));
                    break;
                case 2:
                    stringBuilder.append((char)(charArray[i] ^ 0x13efc2a5));
                    break;
                default:
                    stringBuilder.append((char)~charArray[i]);
            }
        }
        return stringBuilder.toString();
    }
}
