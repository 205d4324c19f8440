/*
 * Keeps a lazily built cache of PackageRecord objects in two levels: a static map from a long key
 * to a registry, and inside each registry a map from a string name to a record. Every lookup
 * creates a missing entry rather than returning null, so repeated calls with the same key and name
 * reach the same shared record. The outer map is locked on its own monitor and each registry on
 * its own record map, so threads using different registries do not block each other once the
 * registry exists.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ModelRegistry {
    /**
     * Entries are only ever added, so a registry made for a key stays reachable for the life of
     * the class.
     */
    private static final Map<Long, ModelRegistry> instances = new HashMap<>();
    private final Map<String, PackageRecord> models = new HashMap();

    // One registry per key, created on first request.
    static ModelRegistry getInstance(long key) {
        synchronized (instances) {
            ModelRegistry registry = instances.get(key);
            if (registry == null) {
                registry = new ModelRegistry();
                instances.put(key, registry);
            }
            return registry;
        }
    }

    /**
     * Get-or-create: the first call for a name stores a new empty PackageRecord, and later calls
     * return that same object. HashMap accepts a null key, so a null name also gets its own
     * record.
     */
    PackageRecord getModel(String str) {
        synchronized (this.models) {
            PackageRecord packageRecord = this.models.get(str);
            if (packageRecord != null) {
                return packageRecord;
            }
            packageRecord = new PackageRecord();
            this.models.put(str, packageRecord);
            return packageRecord;
        }
    }

    List<PackageRecord> getAllModels() {
        List<PackageRecord> arrayList;
        // Copies the values while holding the lock, so callers can iterate the returned list while
        // other threads add records.
        synchronized (this.models) {
            arrayList = new ArrayList(this.models.values());
        }
        return arrayList;
    }

    // Undoes a per-position character mask.
    private static String decodeName(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x2e3c0));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x56cd4a20));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xe2b1f4aa));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
