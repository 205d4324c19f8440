/*
 * Strategy that caps each named subfolder at maxCount entries. For every name it lists the
 * folder's files and, when there are more than the cap, deletes the entries at the front of the
 * list. It reports each result to the listener if one is set.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy;

import com.bytedance.sdk.openadsdk.preload.geckox.clean.CacheCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;
import java.util.List;

class KeepRecentStrategy extends CleanStrategy {
    KeepRecentStrategy() {
    }

    @Override
    public void init(CacheConfig config, File file, List<String> strings) {
        // Only calls the base init, so the behavior is identical to CleanStrategy.init.
        super.init(config, file, strings);
    }

    @Override
    public void execute() {
        for (String customName : this.names) {
            File customFolderFile = new File(this.directory, customName);
            List<File> files = FileUtils.listFiles(customFolderFile);
            // A null listing is treated like an empty folder, so nothing is deleted for that name.
            if (files != null && files.size() > this.config.getMaxCount()) {
                // Example: 5 files with maxCount 2 gives subList(0, 3), which deletes the first
                // three in listing order and keeps the last two. Which entries count as recent
                // depends on the order listFiles returns.
                for (File file : files.subList(0, files.size() - this.config.getMaxCount())) {
                    // A false result does not stop the loop; it is passed to the listener and the
                    // remaining entries are still tried.
                    boolean flag = CacheCleaner.deleteCacheDir(file.getAbsolutePath());
                    if (this.config.getListener() != null) {
                        this.config.getListener().onCleaned(file.getName(), flag);
                    }
                }
            }
        }
    }

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x56da8e8f));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0x15b8aef8));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x30511));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
