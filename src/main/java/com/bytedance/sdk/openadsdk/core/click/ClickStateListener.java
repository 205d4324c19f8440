/*
 * Callback that receives the new clickable state whenever it changes.
 */
package com.bytedance.sdk.openadsdk.core.click;

/**
 * 点击状态变化的监听
 */
public interface ClickStateListener {

    void onStateChanged(boolean isClickable);
}
