package com.bytedance.sdk.openadsdk.preload.geckox.update;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.chain.RouteChain;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

/**
 * Routes a package to the patch route when a version is installed and the server offers a patch against it,
 * else to the full-package route, with the URL of what that route downloads.
 */
public class ResultKey extends RouteChain<UpdatePackage, Pair<Uri, UpdatePackage>> {

    static final String PATCH = "patch";
    static final String FULL = "full";

    @Override
    public Object intercept(Chain<Pair<Uri, UpdatePackage>> chain, UpdatePackage updatePackage) throws Throwable {
        boolean patch = updatePackage.getLocalVersion() > 0 && updatePackage.getPatch() != null;
        UpdatePackage.Package download = patch ? updatePackage.getPatch() : updatePackage.getFullPackage();
        Uri uri = Uri.parse(download.getUrlList().get(0));
        return proceedRoute(patch ? PATCH : FULL, chain, new Pair<>(uri, updatePackage));
    }
}
