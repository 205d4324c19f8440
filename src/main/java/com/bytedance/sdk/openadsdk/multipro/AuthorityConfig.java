package com.bytedance.sdk.openadsdk.multipro;

import com.bytedance.sdk.openadsdk.core.AppContext2;

/**
 * The authority of the ad SDK's content providers, under the app's package name as the manifest declares them; read
 * once the SDK's context is set.
 */
public final class AuthorityConfig {

    public static final String authority = AppContext2.getContext().getPackageName() + ".adprovider";

    public static final String uriPrefix = "content://" + authority;
}
