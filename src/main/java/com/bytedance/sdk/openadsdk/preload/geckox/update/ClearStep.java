package com.bytedance.sdk.openadsdk.preload.geckox.update;

import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.chain.RouteChain;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

/**
 * Routes a package by its kind: a zip of the channel's folder, or a single file.
 */
public class ClearStep extends RouteChain<UpdatePackage, Object> {

    static final String ZIP = "zip";
    static final String FILE = "file";

    @Override
    public Object intercept(Chain<Object> chain, UpdatePackage updatePackage) throws Throwable {
        return proceedRoute(updatePackage.getPackageType() == 1 ? FILE : ZIP, chain, updatePackage);
    }
}
