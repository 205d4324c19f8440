/*
 * Forwards ad event payloads to MultiProcessProvider together with a fixed enabled flag, but only
 * after start has run. The first start call sends that flag to the provider once through
 * notifyState, and later enqueue calls send each payload with the same flag through notifyFlag.
 * Events that arrive before start are dropped, not buffered.
 */
package com.bytedance.sdk.openadsdk.cache2;

import com.bytedance.sdk.openadsdk.event.upload.model.AdEvent;
import com.bytedance.sdk.openadsdk.multipro.provider.MultiProcessProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class MultiProcessListener extends CacheWorker<AdEvent> {

    /**
     * Guards both the one-time state notification in start and the forwarding in enqueue; stop
     * never resets it.
     */
    private AtomicBoolean started2 = new AtomicBoolean(false);
    private boolean enabled = true;

    @Override
    public void enqueue(AdEvent event) {
        // Before start this is false, so the event is discarded with no later replay.
        if (started2.get()) {
            MultiProcessProvider.notifyFlag(event.getPayload(), enabled);
        }
    }

    @Override
    public void start() {
        // getAndSet makes the state notification happen only on the first start call, even if
        // several threads call start at once.
        if (!started2.getAndSet(true)) {
            MultiProcessProvider.notifyState(enabled);
        }
    }

    @Override
    public void stop() {

    }

    /**
     * The flag is fixed here and sent unchanged with the state notification and with every
     * forwarded event.
     */
    public MultiProcessListener(boolean enabled) {
        this.enabled = enabled;
    }

    // XOR decoder; the key rotates every four characters.
    private static String decodeString8(String value) {
        StringBuilder str = new StringBuilder();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    str.append((char) (chars[i] ^ 0x24373));
                    break;
                case 1:
                    str.append((char) (chars[i] ^ 0x56947744));
                    break;
                case 2:
                    str.append((char) (chars[i] ^ 0x14199109));
                    break;
                default:
                    str.append((char) ~chars[i]);
                    break;
            }
        }
        return str.toString();
    }
}
