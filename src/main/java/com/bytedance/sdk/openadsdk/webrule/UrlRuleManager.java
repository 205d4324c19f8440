/*
 * Keeps one UrlRuleStore per allowed rule-set name, created lazily from the provider's cache size,
 * storage and executor, and shared through a concurrent map. get checks the name against the
 * allowed keys, plus one fixed name, before delegating to getOrCreate. getOrCreate either builds a
 * store or, when given rules, refreshes an existing one. Observers are kept in a copy-on-write
 * set.
 */
package com.bytedance.sdk.openadsdk.webrule;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

class UrlRuleManager {
    interface RuleObserver {
        // String decoder: XOR with a per-position key, every fourth char inverted
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x50b5e));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x59ec763c));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xe007faad));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    private RuleConfig provider;
    /**
     * Keyed by rule-set name; ConcurrentHashMap lets lookups from different threads proceed
     * without locking.
     */
    private Map<String, UrlRuleStore> stores;
    /**
     * Names that get accepts; any other name except the one fixed constant is rejected with
     * IllegalArgumentException.
     */
    private Collection<String> keys;

    private Set<RuleObserver> observers;

    UrlRuleManager(RuleConfig provider, Collection<String> keys) {
        this.provider = provider;
        this.keys = keys;
        this.stores = new ConcurrentHashMap<>();
        this.observers = new CopyOnWriteArraySet<>();
    }

    /**
     * A new store given null rules loads its rules from storage itself, and one given non-null
     * rules applies them at once. For an existing store, null rules leave it as is, while non-null
     * rules replace its rules through update.
     */
    private UrlRuleStore getOrCreate(String name, JSONObject rules) {
        UrlRuleStore store = stores.get(name);
        if (store == null) {
            store = new UrlRuleStore(name, provider.getCacheSize(), provider.getStorage(), provider.getExecutor(), rules);
            stores.put(name, store);
        } else if (rules != null) {
            store.update(rules);
        }

        return store;
    }

    UrlRuleStore get(String name) {
        if (keys.contains(name)
                || TextUtils.equals(name, decode("").intern())) {
            // Passing null never overwrites an existing store's rules.
            return getOrCreate(name, null);
        } else {
            throw new IllegalArgumentException(decode("").intern() + name + decode("").intern());
        }
    }

    /**
     * The set ignores an observer that is already registered.
     */
    void addObserver(RuleObserver observer) {
        observers.add(observer);
    }

    // String decoder: XOR with a per-position key, every fourth char inverted
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2bbfa));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56bf2b59));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xaf588282));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
