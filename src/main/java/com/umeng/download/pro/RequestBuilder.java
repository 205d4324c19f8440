/*
 * Declares the setters through which the host hands its parts to the download layer: download
 * config, settings, app-open handler, name, UI provider, network client, permission checker and
 * gate, status listener, event logger and app info. Each setter returns a RequestBuilder, so calls
 * can be chained.
 */
package com.umeng.download.pro;

import com.ss.android.socialbase.downloader.downloader.DownloadConfig;

/** Configures the ad download layer with the host's parts; DownloadTaskConfigurer is the one that the layer uses. */
public interface RequestBuilder {

    RequestBuilder withDownloadTask(DownloadConfig config);

    RequestBuilder withSettings(ConfigSupplier settings);

    RequestBuilder withAppOpenHandler(AppOpenHandler appOpenHandler);

    RequestBuilder withName(String name);

    RequestBuilder withUiFactory(UiProvider uiFactory);

    RequestBuilder withNetworkClient(NetworkClient networkClient);

    RequestBuilder withPermissionChecker(AdPermissionChecker permissionChecker);

    RequestBuilder withStatusListener(StatusListener statusListener);

    RequestBuilder withEventLogger(EventLogger eventLogger);

    RequestBuilder withAppInfo(ClientInfo appInfo);

    RequestBuilder withPermissionGate(PermissionGate permissionGate);
}
