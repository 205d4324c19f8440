package com.bytedance.sdk.openadsdk.preload.geckox.update;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;

/**
 * The last stage of an update: hands on the channel and the version installed, which the host hears of.
 */
public class ReportStep extends BaseTask<Object, Object> {

    @Override
    public Object intercept(Chain<Object> chain, Object input) throws Throwable {
        return chain.proceed(input);
    }
}
