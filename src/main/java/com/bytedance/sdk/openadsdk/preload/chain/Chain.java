package com.bytedance.sdk.openadsdk.preload.chain;

/**
 * The rest of a task chain, as a stage sees it: {@link #proceed} runs the following stages, and the inputs and
 * outputs of the stages that ran so far can be looked up by their class.
 */
public interface Chain<IN> {

    Object proceed(IN input) throws Exception;

    <I> I getStepInput(Class<? extends BaseTask> clazz);

    <O> O getOutput(Class<? extends BaseTask> clazz);
}
