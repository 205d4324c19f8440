package com.umeng.download.pro;

import android.content.Context;

import java.util.List;

/**
 * Completes the crash monitor's reports before they are uploaded: the device and app header with the host's app id
 * and channel, the params that the host added, and the headers of the host's sources for the event type.
 */
public final class CrashProcessor {

    private static volatile CrashProcessor instance;

    private final Context context;
    private DeviceInfo header;

    private CrashProcessor(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CrashProcessor(context);
        }
    }

    public static CrashProcessor getInstance() {
        return instance;
    }

    /** Completes a report of a crash that has just happened, with the headers of the host's sources. */
    public ReportBuilder process(EventType type, ReportBuilder builder) {
        List<HeaderSource> sources = GlobalContext.getEventHub().getListenersFor(type);
        if (sources != null) {
            for (HeaderSource source : sources) {
                try {
                    builder.putStringMap(source.buildHeaders(type));
                } catch (Throwable t) {
                    DebugLog.logWarning(t);
                }
            }
        }
        return assemble(type, builder);
    }

    /** Adds the device and app header, the host's params and the extra data. */
    public ReportBuilder assemble(EventType type, ReportBuilder builder) {
        DeviceInfo deviceInfo = getHeader();
        builder.putInfo(deviceInfo);
        builder.putStringMap(GlobalContext.getEventHub().getParams());
        JsonExtraUtils.attachExtraData(builder, deviceInfo, type);
        return builder;
    }

    private synchronized DeviceInfo getHeader() {
        if (header == null) {
            header = DeviceInfo.create(context);
            ConfigProvider provider = GlobalContext.getStorage();
            if (provider != null) {
                header.putAppId(provider.getAppId());
                header.putChannel(provider.getChannel());
            }
        }
        return header;
    }
}
