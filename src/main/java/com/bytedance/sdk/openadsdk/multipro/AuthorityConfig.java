package com.bytedance.sdk.openadsdk.multipro;

import com.bytedance.sdk.openadsdk.adhost.R;

/**
 * The authority of the ad SDK's content providers, under the app's package as the manifest declares them. It is a
 * constant, since a provider is created before the Application.
 */
public final class AuthorityConfig {

    public static final String authority = R.class.getPackage().getName() + ".adprovider";

    public static final String uriPrefix = "content://" + authority;
}
