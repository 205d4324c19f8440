/*
 * Builds the download tuning policies the downloader library consults: a ProgressCalculator that
 * maps a file's size in megabytes to a level from configured size ranges, and a
 * DownloadInterceptor that raises, lowers or sets the thread count by network quality. Both read
 * an integer mode from their JSON, where 1 turns on only the size policy, 2 only the thread policy
 * and 3 both. Policies built from the global settings are created on first use and kept in static
 * fields, while the parse methods build fresh policies from per-task JSON unless it lacks its key
 * or SettingsProvider forces the global value.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadInterceptor;
import com.ss.android.socialbase.downloader.downloader.ProgressCalculator;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpeedPolicyFactory {
    /**
     * Both fields are built from AdConfig.getSettings() on first request and then reused, so later
     * changes to the settings are not reread.
     */
    static private RangeSpeedPolicy sizePolicy;
    static private ThreadCountPolicy threadPolicy;

    /**
     * Wraps the shared range policy built from the global settings; it only applies to keys
     * accepted by {@link PackageUtils#hasKnownPrefixOrUrl(String)}.
     */
    public static ProgressCalculator createDownloadPolicy(String url) {
        if (sizePolicy == null) {
        	sizePolicy = new RangeSpeedPolicy(AdConfig.getSettings());
        }
        // Each call returns a new wrapper bound to url, but all wrappers share the one cached
        // delegate.
        return new KeyedSpeedPolicy(sizePolicy, url);
    }

    /**
     * Unlike createDownloadPolicy, every call returns the same cached instance with no per-key
     * filter.
     */
    public static DownloadInterceptor getThreadPolicy() {
        if (threadPolicy == null) {
        	threadPolicy = new ThreadCountPolicy(AdConfig.getSettings());
        }
        return threadPolicy;
    }

    /**
     * Builds a new, uncached policy from the given config on every call; createSizePolicy below
     * does the same for sizes.
     */
    public static DownloadInterceptor createThreadPolicy(JSONObject config) {
        return new ThreadCountPolicy(config);
    }

    public static ProgressCalculator createSizePolicy(JSONObject config) {
        return new RangeSpeedPolicy(config);
    }
    
    /**
     * Returns null rather than the global policy when json is null, lacks the policy key, or
     * SettingsProvider marks that key as forced.
     */
    public static DownloadInterceptor parseThreadPolicy(JSONObject json) {
    	if (json == null || !json.has((decode("").intern()))
                || SettingsProvider.isForced(decode("").intern())) {
    		return null;
    	}
    	return SpeedPolicyFactory.createThreadPolicy(json);
    }

    /**
     * Falls back to the shared global policy wrapped for key under the same three conditions as
     * parseThreadPolicy; a policy built from json is returned unwrapped, so it applies whether or
     * not PackageUtils.hasKnownPrefixOrUrl accepts the key.
     */
    public static ProgressCalculator parseDownloadPolicy(String key, JSONObject json) {
        if (json == null || !json.has((decode("").intern()))
                || SettingsProvider.isForced(decode("").intern())) {
            return SpeedPolicyFactory.createDownloadPolicy(key);
        } else {
            return SpeedPolicyFactory.createSizePolicy(json);
        }
    }

    // Decodes the obfuscated string constants of this class.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        // Same per-position scheme as the other decoders: XOR with one of three constants for
        // positions 0 to 2 modulo 4, bitwise inversion for the fourth.
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (chars[index] ^ 0x2cbd4));
                    break;
                case 1:
                    builder.append((char) (chars[index] ^ 0x56ca8be3));
                    break;
                case 2:
                    builder.append((char) (chars[index] ^ 0xe08c67ca));
                    break;
                default:
                    builder.append((char) ~chars[index]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Gates the shared range policy by key: the delegate is consulted only when
     * PackageUtils.hasKnownPrefixOrUrl(key) holds and the delegate is present, and otherwise the
     * result is 1, the same default RangeSpeedPolicy gives when no range matches.
     */
    static class KeyedSpeedPolicy implements ProgressCalculator {

        private RangeSpeedPolicy delegate;
		private final String key;

        public KeyedSpeedPolicy(RangeSpeedPolicy delegate, String key) {
            this.delegate = delegate;
            this.key = key;
        }

        @Override
        public int computeProgress(long fileSize) {
            if (PackageUtils.hasKnownPrefixOrUrl(key) && delegate != null) {
                return delegate.computeProgress(fileSize);
            } else {
                return 1;
            }
        }

        // Decodes the obfuscated string constants of this class.
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (chars[index] ^ 0x4f316));
                        break;
                    case 1:
                        builder.append((char) (chars[index] ^ 0x59e0287b));
                        break;
                    case 2:
                        builder.append((char) (chars[index] ^ 0xae88aac9));
                        break;
                    default:
                        builder.append((char) ~chars[index]);
                        break;
                }
            }
            return builder.toString();
        }

    }
    /**
     * Each entry of ranges is {level, from, to}, where level 1 to 4 is set by which of four config
     * strings produced it and from and to are whole megabytes.
     */
    static class RangeSpeedPolicy implements ProgressCalculator {
        private int mode;
        private ArrayList<int[]> ranges = new ArrayList<int[]>();
		public RangeSpeedPolicy(JSONObject json) {
			loadConfig(json);
		}

        @Override
        public int computeProgress(long fileSize) {
            // Any mode but 1 or 3, including the default 0, yields level 1 without looking at
            // ranges.
            if (!isEnabled() || !isAllowed(fileSize)) {
                return 1;
            }

            // Bytes become whole megabytes by integer division, so 15,728,639 bytes is 14 and
            // anything under 1 MB is 0.
            return findLevel((int) (fileSize / (1024 * 1024)));

        }

        /**
         * Returns the level of the first half-open range [from, to) holding size, in insertion
         * order; with {2, 10, 50}, sizes 10 to 49 give 2 while 50 falls through to 1. Levels are
         * added from 1 upward, so overlapping ranges resolve to the lower level.
         */
        private int findLevel(int size) {
            for (int i = 0; i < ranges.size(); i++) {
                int[] range = ranges.get(i);
                if (size >= range[1] && size < range[2]) {
                    return range[0];
                }
            }
            return 1;
        }

        /**
         * Always true here; a subclass may override it to exclude sizes.
         */
        protected boolean isAllowed(long fileSize) {
            return true;
        }
        
        private void loadConfig(JSONObject json) {
    		// A missing mode reads as 0, which keeps the policy disabled even when ranges parse.
    		mode = json.optInt(decode("").intern(), 0);
    		parseRanges(json);
    	}
        public boolean isEnabled() {
            return mode == 1 || mode == 3;
        }
        private void parseRanges(JSONObject val) {
            if (val == null || !val.has((decode("").intern()))) {
                return;
            }
            // The value may be a JSON string or an object; converting it to a string and parsing
            // again accepts both. A parse failure is printed and leaves ranges empty.
            Object jsonObj = val.opt(decode("").intern());
            String jsonStr = jsonObj.toString();
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            JSONObject json = null;
            try {
                json = new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (json == null) {
                return;
            }
            // Index 0 stays unused so each array index equals the level recorded in its entries.
            String[] valueStr = new String[5];
            String[][] splitValues = new String[5][];
            valueStr[1] = json.optString(decode("").intern());
            valueStr[2] = json.optString(decode("").intern());
            valueStr[3] = json.optString(decode("").intern());
            valueStr[4] = json.optString(decode("").intern());
            for (int i = 1; i < 5; i++) {
                if (TextUtils.isEmpty(valueStr[i])) {
                    continue;
                }
                try {
                    splitValues[i] = valueStr[i].split(decode("").intern());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Tokens are read as consecutive (from, to) pairs and an odd last token is
                // ignored: five tokens give pairs 0-1 and 2-3. A pair that fails to parse is
                // skipped and the other pairs are kept.
                for (int j = 0; j < splitValues[i].length - 1; j += 2) {

                    try {
                        int from = Integer.parseInt(splitValues[i][j]);
                        int to = Integer.parseInt(splitValues[i][j + 1]);
                        ranges.add(new int[] {
                                i,
                                from,
                                to
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }


                }
            }
        }

        // Decodes the obfuscated string constants of this class.
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (chars[index] ^ 0x3b529));
                        break;
                    case 1:
                        builder.append((char) (chars[index] ^ 0x5846acc6));
                        break;
                    case 2:
                        builder.append((char) (chars[index] ^ 0xe0af182));
                        break;
                    default:
                        builder.append((char) ~chars[index]);
                        break;
                }
            }
            return builder.toString();
        }

    }
    /**
     * ranges should hold five {operation, amount} entries, one per network quality in the order
     * POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN.
     */
    static class ThreadCountPolicy implements DownloadInterceptor {

        private int mode;
        private ArrayList<int[]> ranges = new ArrayList<int[]>();


        public ThreadCountPolicy(JSONObject json) {
            loadConfig(json);
        }
         boolean isEnabled() {
            return mode == 2 || mode == 3;
        }

        private void loadConfig(JSONObject json) {
            mode = json.optInt(decode("").intern(), 0);
            parseRanges(json);
        }

        private void parseRanges(JSONObject val) {

            if (val == null || !val.has((decode("").intern()))) {
                return;
            }
            Object jsonObj = val.opt(decode("").intern());
            String jsonStr = jsonObj.toString();

            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            JSONObject json = null;
            try {
                json = new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (json == null) {
                return;
            }
            // The two strings are read in parallel: the i-th token of the first is the operation
            // and the i-th token of the second its amount.
            String valueStr1 = json.optString(decode("").intern());
            String valueStr2 = json.optString(decode("").intern());
            if (TextUtils.isEmpty(valueStr1) || TextUtils.isEmpty(valueStr2)) {
                return;
            }
            try {
                String[] str1 = valueStr1.split(decode("").intern());
                String[] str2 = valueStr2.split(decode("").intern());
                // Fewer than five tokens in either string leaves ranges empty; tokens after the
                // fifth are ignored.
                if (str1.length < 5 || str2.length < 5) {
                    return;
                }
                for (int i = 0; i < 5; i++) {

                    // A parse failure ends the loop with only the entries added so far, fewer than
                    // five, so adjustThreads then leaves every count as given.
                    int value1 = Integer.parseInt(str1[i]);
                    int value2 = Integer.parseInt(str2[i]);
                    ranges.add(new int[] {
                            value1,
                            value2
                    });
                }
            } catch (Throwable e) {
            }

        }

        @Override
        public int intercept(int count, NetworkQuality quality) {
            // Any mode but 2 or 3 returns count unchanged.
            if (isEnabled()) {
                return adjustThreads(count, quality);
            }
            return count;
        }

        private int adjustThreads(int count, NetworkQuality quality) {
            // An incomplete table from parseRanges means no adjustment.
            if (ranges.size() < 5) {
                return count;
            }
            int[] threadAdjust = null;
            switch (quality) {
                case POOR:
                    threadAdjust = ranges.get(0);
                    break;
                case MODERATE:
                    threadAdjust = ranges.get(1);
                    break;
                case GOOD:
                    threadAdjust = ranges.get(2);
                    break;
                case EXCELLENT:
                    threadAdjust = ranges.get(3);
                    break;
                case UNKNOWN:
                    threadAdjust = ranges.get(4);
                    break;
            }
            if (threadAdjust == null || threadAdjust.length < 2) {
                return count;
            }
            // Operation 1 adds the amount, 2 subtracts it and 3 replaces count with it; any other
            // value leaves count as it is, though it is still clamped below.
            switch (threadAdjust[0]) {
                case 1:
                    count += threadAdjust[1];
                    break;
                case 2:
                    count -= threadAdjust[1];
                    break;
                case 3:
                    count = threadAdjust[1];
                    break;
            }
            // The result is never below 1: with count 3, entry {2, 5} gives 3 - 5 = -2, which
            // becomes 1, while {1, 2} turns 3 into 5.
            if (count <= 1) {
                count = 1;
            }

            return count;
        }

        // Decodes the obfuscated string constants of this class.
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (chars[index] ^ 0x5b01d));
                        break;
                    case 1:
                        builder.append((char) (chars[index] ^ 0x5a25c428));
                        break;
                    case 2:
                        builder.append((char) (chars[index] ^ 0x6dfd083));
                        break;
                    default:
                        builder.append((char) ~chars[index]);
                        break;
                }
            }
            return builder.toString();
        }

    }
}
