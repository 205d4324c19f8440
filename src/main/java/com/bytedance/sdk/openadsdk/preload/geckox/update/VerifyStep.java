package com.bytedance.sdk.openadsdk.preload.geckox.update;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.chain.error.CompositeException;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the checked packages on one by one. With the verify config on, a package that names no URL and MD5
 * for what it would download is passed over. The failures of the packages are thrown together at the end.
 */
public class VerifyStep extends BaseTask<List<UpdatePackage>, UpdatePackage> {

    private boolean verify;

    @Override
    protected void init(Object... args) {
        super.init(args);
        verify = (Boolean) args[0];
    }

    @Override
    public Object intercept(Chain<UpdatePackage> chain, List<UpdatePackage> packages) throws Throwable {
        List<Throwable> errors = new ArrayList<>();
        for (UpdatePackage updatePackage : packages) {
            if (verify && !names(updatePackage.getFullPackage()) && !names(updatePackage.getPatch())) {
                continue;
            }
            try {
                chain.proceed(updatePackage);
            } catch (Throwable t) {
                errors.add(t);
            }
        }
        if (!errors.isEmpty()) {
            throw new CompositeException(errors);
        }
        return null;
    }

    private static boolean names(UpdatePackage.Package download) {
        return download != null && download.getMd5() != null && download.getUrlList() != null
                && !download.getUrlList().isEmpty();
    }
}
