package com.bytedance.sdk.openadsdk.preload.geckox.update;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;

/**
 * Marks the start of a full-package route; its input, the package's URL and the package, is what the statistics read.
 */
public class ResultStep extends BaseTask<Object, Object> {

    @Override
    public Object intercept(Chain<Object> chain, Object input) throws Throwable {
        return chain.proceed(input);
    }
}
