/*
 * Holds the URL access rules for one named rule set and answers, for a URL, which AccessLevel it
 * gets and which include and exclude names apply. Rules arrive as JSON through the constructor or
 * update, are parsed by loadRules into per-root-domain lists, and are written back to storage as
 * JSON text. resolve first handles empty and allow-listed hosts, then an LRU cache keyed by
 * scheme, authority and path, and only then matchUrl, which runs the domain's regex rules and
 * caches the merged result. Until rules are loaded, lookups that reach matchUrl throw
 * RulesNotLoadedException.
 */
package com.bytedance.sdk.openadsdk.webrule;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UrlRuleStore {
    private final RuleConfig.Storage storage;
    /**
     * Maps a scheme+authority+path string to its merged MatchResult; loadRules empties it so
     * results from older rules are not served.
     */
    private final LruCache<String, MatchResult> cache;
    private final String name;
    /**
     * Root domain to its ordered rule list; only the last two authority pieces are used as the
     * key.
     */
    private final Map<String, List<UrlRule>> rules = new ConcurrentHashMap<>();
    /**
     * Set only by loadRules; volatile so a thread calling resolve sees the flag written by the
     * thread that loaded the rules.
     */
    private volatile boolean loaded = false;

    static class RulesNotLoadedException extends IllegalStateException {
        RulesNotLoadedException(String msg) {
            super(msg);
        }

        // String decoder: XOR with a per-position key, every fourth char inverted
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x57ea7));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x5a16aca7));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xd2082080));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Merged outcome of every rule that matched a URL; policy starts at DEFAULT and the name sets
     * start empty.
     */
    final static class MatchResult {
        AccessLevel policy = AccessLevel.DEFAULT;
        Set<String> includes = new HashSet<>();
        Set<String> excludes = new HashSet<>();

        // String decoder: XOR with a per-position key, every fourth char inverted
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x40d73));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x586429e3));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x52785eb1));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * One parsed rule: a regex searched in the URL, the level it grants, and name lists added to
     * the result when it matches.
     */
    private final static class UrlRule {
        Pattern pattern;
        AccessLevel policy;
        List<String> includes;
        List<String> excludes;

        // String decoder: XOR with a per-position key, every fourth char inverted
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x2e824));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x56d750ed));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xee6a29a4));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    UrlRuleStore(String name, int cacheSize, RuleConfig.Storage storageHandle, Executor executor, JSONObject rules) {
        this.name = name;
        // A zero or negative size falls back to 16 entries, since LruCache rejects a maximum size
        // of zero or less.
        if (cacheSize <= 0) {
            cache = new LruCache<>(16);
        } else {
            cache = new LruCache<>(cacheSize);
        }
        storage = storageHandle;
        // Without rules the store asks storage for the copy saved under this set's key; with rules
        // it applies them and saves them.
        if (rules == null) {
            storage.load(cacheKey(name), new RuleConfig.Storage.LoadCallback() {
                // String decoder: XOR with a per-position key, every fourth char inverted
                private static String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x3b47b));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x5846a828));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0xe0a75dd));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        } else {
            update(rules);
        }
    }

    void update(JSONObject rules) {
        // Parsing comes first, so the in-memory rules and cache are already replaced before the
        // JSON text is saved under the set's key.
        loadRules(rules);
        storage.save(cacheKey(name), rules.toString());
    }

    /**
     * Load and save use this same key, built from a fixed prefix and the set name.
     */
    private static String cacheKey(String name) {
        return decode("").intern() + name;
    }

    MatchResult resolve(String url, Set<String> allowConfirm) {
        Uri u = Uri.parse(url);
        String scheme = u.getScheme();
        String authority = u.getAuthority();
        String path = u.getPath();
        // Query and fragment are dropped, so URLs differing only in them share one cache entry,
        // and the regex rules run on this reduced string, never on the query.
        String cacheKey = new Uri.Builder().scheme(scheme)
                .authority(authority)
                .path(path)
                .toString();

        final MatchResult result = new MatchResult();
        // No host means no rule can apply, so DEFAULT is returned and nothing is cached.
        if (authority == null
                || authority.isEmpty()) {
            result.policy = AccessLevel.DEFAULT;
            return result;
        }

        // A host equal to an allow-confirm entry, or ending with the separator plus that entry,
        // gets TRUSTED before the cache or rules are consulted. This result is never cached.
        for (final String s : allowConfirm) {
            if (authority.equals(s)
                    || authority.endsWith(decode("").intern() + s)) {
                result.policy = AccessLevel.TRUSTED;
                return result;
            }
        }

        // A cache hit returns the shared cached object itself, so a caller's changes to it would
        // show up in later lookups.
        MatchResult cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        return matchUrl(cacheKey);
    }

    private void loadRules(JSONObject object) {
        // Old rules and cached results are cleared before parsing, so a failed parse leaves only
        // what was read before the error.
        rules.clear();
        cache.evictAll();
        try {
            JSONObject ruleMap = object.getJSONObject(decode("").intern());
            Iterator<String> domains = ruleMap.keys();
            while (domains.hasNext()) {
                final String domain = domains.next();
                JSONArray r = ruleMap.getJSONArray(domain);
                List<UrlRule> ruleList = new LinkedList<>();
                // The list is put into the map before it is filled, so a JSONException in a later
                // rule leaves that domain with the rules read so far.
                rules.put(domain, ruleList);

                for (int i = 0; i < r.length(); i++) {
                    ruleList.add(parseRule(r.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // The error is logged, not thrown, and loaded still becomes true, so lookups then use
            // whatever domains were parsed.
            BridgeLog.error(decode("").intern() + object.toString(), e);
        }
        loaded = true;
    }

    private static UrlRule parseRule(JSONObject object) throws JSONException {
        UrlRule rule = new UrlRule();
        // Pattern and policy are required fields; getString throws JSONException if either is
        // missing.
        rule.pattern = Pattern.compile(object.getString(decode("").intern()));
        rule.policy = AccessLevel.parse(object.getString(decode("").intern()));
        rule.includes = new ArrayList<>();
        // Include and exclude arrays are optional; a missing one gives an empty list rather than
        // null.
        JSONArray include = object.optJSONArray(decode("").intern());
        if (include != null) {
            for (int i = 0; i < include.length(); i++) {
                String s = include.getString(i);
                rule.includes.add(s);
            }
        }

        rule.excludes = new ArrayList<>();
        JSONArray exclude = object.optJSONArray(decode("").intern());
        if (exclude != null) {
            for (int i = 0; i < exclude.length(); i++) {
                String s = exclude.getString(i);
                rule.excludes.add(s);
            }
        }
        return rule;
    }

    private MatchResult matchUrl(String url) throws RulesNotLoadedException {
        MatchResult result = new MatchResult();
        Uri u = Uri.parse(url);
        String scheme = u.getScheme();
        String authority = u.getAuthority();
        // rootDomain returns null for an authority with fewer than two pieces, which also ends in
        // DEFAULT.
        String domain = rootDomain(authority);
        if (TextUtils.isEmpty(scheme)
                || TextUtils.isEmpty(authority)
                || domain == null) {
            result.policy = AccessLevel.DEFAULT;
            return result;
        }

        // This call may throw RulesNotLoadedException. A domain with no rules returns the DEFAULT
        // result without caching it.
        List<UrlRule> ruleList = getRules(domain);
        if (ruleList == null) {
            return result;
        }

        for (UrlRule rule : ruleList) {
            Matcher matcher = rule.pattern.matcher(url);
            // find searches anywhere in the URL, so a pattern needs anchors to match the whole
            // string.
            if (matcher.find()) {
                // compareTo uses enum declaration order, so the result ends at the latest-declared
                // level among DEFAULT and every matching rule's level, whatever order the rules
                // come in.
                if (rule.policy.compareTo(result.policy) >= 0) {
                    result.policy = rule.policy;
                }
                // Names from every matching rule are unioned; duplicates collapse in the sets.
                result.includes.addAll(rule.includes);
                result.excludes.addAll(rule.excludes);
            }
        }

        // update cache
        cache.put(url, result);
        return result;
    }

    private List<UrlRule> getRules(String domain) throws RulesNotLoadedException {
        // Guards all rule lookups until loadRules has run at least once.
        if (!loaded) {
            throw new RulesNotLoadedException(decode("").intern());
        }

        return rules.get(domain);
    }

    /**
     * Keeps the last two separator pieces of the authority. Three pieces p1, p2, p3 give p2 +
     * separator + p3, exactly two pieces return the authority unchanged, and zero or one piece
     * gives null.
     */
    private static String rootDomain(String authority) {
        if (authority == null) {
            return null;
        }

        String[] list = authority.split(decode("").intern());
        final int len = list.length;
        if (len < 2) {
            return null;
        }
        if (len == 2) {
            return authority;
        }

        return list[len - 2] + decode("").intern() + list[len - 1];
    }

    // String decoder: XOR with a per-position key, every fourth char inverted
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x2d30b));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56cb6da2));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe0e00487));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
