/*
 * Base of the cleaning strategies. init stores the config, the root directory and the subfolder
 * names, and each subclass's execute acts on them. The three strategies are exposed as shared
 * constants, so calling init on one replaces the state that every user of that constant sees. init
 * must run before execute, because KeepRecentStrategy reads all three fields without null checks.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.List;

@SuppressLint({"CI_StaticFieldLeak"})
public abstract class CleanStrategy {
    public static final CleanStrategy KEEP_ALL = new KeepAllStrategy();
    public static final CleanStrategy KEEP_RECENT = new KeepRecentStrategy();
    public static final CleanStrategy NO_OP = new NoOpStrategy();
    protected CacheConfig config;
    protected File directory;
    // Names of subfolders under directory; KeepRecentStrategy applies its cap to each one
    // separately.
    protected List<String> names;

    public abstract void execute();

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x587f6b6f));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0xb8cb4317));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x45310));
                    break;
            }
        }
        return decodeStr.toString();
    }

    // Nothing is copied: the config and list are kept by reference, so later changes the caller
    // makes to the list show up when execute runs.
    public void init(CacheConfig config, File directory, List<String> names) {
        this.config = config;
        this.directory = directory;
        this.names = names;
    }
}
