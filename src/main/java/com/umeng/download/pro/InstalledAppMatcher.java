/*
 * Tracks recently added packages and matches them against a download session to pick the installed
 * app that the session most likely produced. addPackage queries PackageManager and appends an
 * AppEntry stamped with the current time, so the list stays ordered by time. evictExpired drops
 * entries older than 30 minutes from the head, and the lookup and update methods call it before
 * they do their work. findMatch ranks candidates by label, package name and version, and returns
 * the best one with its code from keywordCodes. The list is changed and iterated only while
 * holding a lock on the list itself.
 */
package com.umeng.download.pro;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Iterator;
import java.util.LinkedList;

public class InstalledAppMatcher {
    /**
     * Segments that matchesPackage steps over instead of counting as matches.
     */
    private static final String[] keywords = new String[]{
        decodeString("").intern(), decodeString("").intern(),
            decodeString("").intern()
    };

    /**
     * Result codes by rank: findMatch returns the entry in entries[i] together with
     * keywordCodes[i], so this array's length also sets the number of ranks.
     */
    private static final int[] keywordCodes = new int[]{
            3101, 3102, 3103, 3201, 3202, 3203
    };
    /**
     * Oldest entries come first because addPackage appends with the current time; evictExpired
     * relies on this order to stop at the first fresh entry.
     */
    private final LinkedList<AppEntry> cache;

    private volatile static InstalledAppMatcher instance;

    /**
     * Returns null when getPackageInfo throws for a package that is not installed, or when
     * anything else throws, including a label that fails the String cast.
     */
    private AppEntry queryPackage(String packageName) {
        try {
            PackageManager pm = AdConfig.getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return new AppEntry(packageName, packageInfo.versionCode, packageInfo.versionName,
                        (String)pm.getApplicationLabel(packageInfo.applicationInfo),
                        System.currentTimeMillis());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Expiry runs even for an empty name. A package added twice gets two entries, because nothing
     * removes duplicates.
     */
    public void addPackage(String packageName) {
        evictExpired();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        AppEntry entry = queryPackage(packageName);
        if (entry != null) {
            synchronized (cache) {
                cache.add(entry);
            }
        }
    }

    private static boolean matchesPackage(String packageName, String source) {
        // splits both names into segments; true once two segments are found in the other name
        try {
            String[] splits = packageName.split(decodeString("").intern());
            String[] splits2 = source.split(decodeString("").intern());
            // String.split drops trailing empty strings, so an array is empty only when a name
            // consists entirely of separators.
            if (splits.length == 0 || splits2.length == 0) {
                return false;
            }

            // matched counts equal segments; pos is how far the in-order alignment with the other
            // name has got, and each scan starts there. Example with no keyword segments, splits
            // [a,b,c] and splits2 [x,b,c]: a matches nothing; b matches at i=1, which is past pos
            // 0, so matched becomes 1 and pos stays; c matches at i=2, matched reaches 2, and the
            // method returns true.
            int matched = 0, pos = 0;
            for (String s : splits) {
                boolean keyword = false;
                for (String s2 : keywords) {
                    if (!s2.equals(s)) {
                        continue;
                    }

                    // keyword segments are not counted; the position moves on when the other name has the same keyword there
                    if (pos < splits2.length && s2.equals(splits2[pos])) {
                        ++pos;
                    }
                    keyword = true;
                    break;
                }
                if (keyword) {
                    continue;
                }

                // Every equal segment from pos onward counts, so a segment repeated in the other
                // name can reach two on its own: splits [a] with splits2 [a,a] returns true.
                for (int i = pos; i < splits2.length; ++i) {
                    if (!s.equals(splits2[i])) {
                        continue;
                    }
                    if (i == pos) {
                        ++pos;
                    }
                    if (++matched >= 2) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception, such as one from a null argument, ends in false.
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Returns null when the session is null, when the cache is empty after expiry, when nothing
     * matches, or when anything throws.
     */
    public Pair<AppEntry, Integer> findMatch(SessionInfo2 session) {
        if (session == null) {
            return null;
        }
        try {
            evictExpired();
            if (cache.isEmpty()) {
                return null;
            }
            // An empty value, or a versionCode of 0 or below, is filled from
            // PackageUtils.getDownloadedPackageInfo, which is fetched lazily and reused once it is
            // non-null; a filled value stays for the later entries.
            String sessionName = session.getSessionName();
            String packageName = session.getAppVersion();
            String versionName = session.getChannel();
            int versionCode = session.getReportPolicy();
            PackageInfo downloadedPackageInfo = null;

            // Slot i keeps an entry for rank i: 0 exact label, 1 label containment, 2 package-name
            // containment, 3 a segment match from matchesPackage, 4 equal version name, 5 equal
            // version code.
            AppEntry[] entries = new AppEntry[keywordCodes.length];

            synchronized (cache) {
                for (AppEntry entry : cache) {
                    // An entry stamped exactly at the session's last event time still counts here,
                    // while findCachedApp needs a strictly later time.
                    if (entry.lastSeen < session.getLastEventTime()) { // recorded before the session's last event
                        continue;
                    }

                    if (TextUtils.isEmpty(sessionName)) {
                        if (downloadedPackageInfo == null) {
                            downloadedPackageInfo = PackageUtils.getDownloadedPackageInfo(session);
                        }

                        if (downloadedPackageInfo != null) {
                            try {

                                PackageManager pm = AdConfig.getContext().getPackageManager();
                                sessionName = (String)pm.getApplicationLabel(downloadedPackageInfo.applicationInfo);
                            } catch (Throwable e) {

                            }
                        }
                    }


                    if (!TextUtils.isEmpty(sessionName) && !TextUtils.isEmpty(entry.appLabel)) {
                        // label match: exact first, then containment
                        sessionName = sessionName.toLowerCase();
                        // AppEntry lowercases its label, so both label tests are case-insensitive.
                        // An exact or contained label ends the scan at once, so a later entry with
                        // an exact label cannot replace a containment match.
                        if (sessionName.equals(entry.appLabel)) {
                            entries[0] = entry;
                            break;
                        } else if (sessionName.contains(entry.appLabel) ||
                                entry.appLabel.contains(sessionName)) {
                            entries[1] = entry;
                            break;
                        }
                    }

                    if (TextUtils.isEmpty(packageName)) {
                        if (downloadedPackageInfo == null) {
                            downloadedPackageInfo = PackageUtils.getDownloadedPackageInfo(session);
                        }

                        if (downloadedPackageInfo != null) {
                            packageName = downloadedPackageInfo.packageName;
                        }
                    }

                    if (TextUtils.isEmpty(packageName)
                            || TextUtils.isEmpty(entry.packageName)) {
                        // ignore
                    } else {
                        // package name contains or is contained
                        packageName = packageName.toLowerCase();
                        // Containment in either direction ends the scan with rank 2; it compares
                        // the lowercased session name with the entry's package name as stored.
                        if (packageName.contains(entry.packageName)
                                || entry.packageName.contains(packageName)) {
                            entries[2] = entry;
                            break;
                        }

                        // Once a rank-3 entry is kept, later entries whose package names are both
                        // present skip straight to the next entry, so their versions are never
                        // checked; an entry that itself gets rank 3 skips the version checks too.
                        if (entries[3] != null) {
                            continue;
                        }
                        if (matchesPackage(packageName, entry.packageName)) {
                            entries[3] = entry;
                            continue;
                        }
                    }

                    // Ranks 4 and 5 keep the first entry found but do not stop the scan, so a
                    // better-ranked entry later in the list can still win.
                    if (entries[4] != null) {
                        continue;
                    }

                    if (TextUtils.isEmpty(versionName)) {
                        if (downloadedPackageInfo == null) {
                            downloadedPackageInfo = PackageUtils.getDownloadedPackageInfo(session);
                        }

                        if (downloadedPackageInfo != null) {
                            versionName = downloadedPackageInfo.versionName;
                        }
                    }

                    if (TextUtils.isEmpty(versionName)
                            || TextUtils.isEmpty(entry.versionName)) {
                        // ignore
                    } else {
                        versionName = versionName.toLowerCase();
                        if (versionName.equals(entry.versionName)) {
                            entries[4] = entry;
                            continue;
                        }
                    }

                    if (entries[5] != null) {
                        continue;
                    }

                    // A non-positive versionCode is treated as unknown and replaced from the
                    // downloaded package when that can be read.
                    if (versionCode <= 0) {
                        if (downloadedPackageInfo == null) {
                            downloadedPackageInfo = PackageUtils.getDownloadedPackageInfo(session);
                        }

                        if (downloadedPackageInfo != null) {
                            versionCode = downloadedPackageInfo.versionCode;
                        }
                    }

                    if (versionCode == entry.versionCode) {
                        entries[5] = entry;
                    }
                }
            }

            // The lowest filled slot wins: if entries[3] and entries[5] are both set, the result
            // is entries[3] paired with 3201.
            for (int i = 0; i < entries.length; ++i) {
                if (entries[i] != null) {
                    return new Pair<AppEntry, Integer>(entries[i], keywordCodes[i]);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes only the oldest entry with exactly this package name; later duplicates stay until
     * they expire or another call removes them.
     */
    public void removePackage(String packageName) {
        evictExpired();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        synchronized (cache) {
            Iterator<AppEntry> iterator = cache.iterator();
            while (iterator.hasNext()) {
                AppEntry entry = iterator.next();
                if (packageName.equals(entry.packageName)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public static InstalledAppMatcher getInstance() {
        if (instance == null) {
            synchronized (InstalledAppMatcher.class) {
                if (instance == null) {
                    instance = new InstalledAppMatcher();
                }
            }
        }
        return instance;
    }

    private InstalledAppMatcher() {
        cache = new LinkedList<>();
    }

    private void evictExpired() {
        long now = System.currentTimeMillis();
        // 1000*60*30 is 1,800,000 ms, which fits in an int before it is widened to long.
        long period = 1000*60*30; // 30 mins

        synchronized (cache) {
            Iterator<AppEntry> iterator = cache.iterator();
            while (iterator.hasNext()) {
                AppEntry entry = iterator.next();
                // Example: with now at 10,000,000, an entry with lastSeen 8,000,000 has age
                // 2,000,000, over the period, so it is removed; a next lastSeen of 8,500,000 has
                // age 1,500,000, so the loop stops and keeps it and every entry after it.
                if ((now - entry.lastSeen) > period) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Returns the oldest cached entry stamped strictly after the session's last event time, or
     * null; it compares no other field.
     */
    public AppEntry findCachedApp(SessionInfo2 downloadInfo) {
        if (downloadInfo == null) {
            return null;
        }
        evictExpired();
        synchronized (cache) {
            for (AppEntry appEntry : cache) {
                if (appEntry.lastSeen > downloadInfo.getLastEventTime()) {
                    return appEntry;
                }
            }
        }
        return null;
    }

    /**
     * Snapshot of an installed package at the time it was queried; versionName and appLabel are
     * lowercased here, and findMatch relies on that for its case-insensitive comparisons.
     */
    public static class AppEntry {
        public final String packageName;
        public final int versionCode;
        public final String versionName;
        public final String appLabel;
        public final long lastSeen;

        private AppEntry(String packageName, int versionCode, String versionName,
                         String appLabel, long lastSeen) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName == null ? null : versionName.toLowerCase();
            this.appLabel = appLabel == null ? null : appLabel.toLowerCase();
            this.lastSeen = lastSeen;
        }



        /**
         * Uses the same index-modulo-4 XOR and complement scheme as the outer decodeString, with
         * its own keys.
         */
        private static String decodeString(String encodeStr) {
            StringBuilder decodeStr = new StringBuilder();
            char[] chars = encodeStr.toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                switch(i % 4) {
                    case 0:
                        decodeStr.append((char)(chars[i] ^ 0x46B7F));
                        break;
                    case 1:
                        decodeStr.append((char)(chars[i] ^ 0x58822DE0));
                        break;
                    case 2:
                        decodeStr.append((char)(chars[i] ^ 0xBC193555));
                        break;
                    default:
                        decodeStr.append((char) ~chars[i]);
                }
            }
            return decodeStr.toString();
        }
    }



    /**
     * XORs each char with a key picked by its index modulo 4 and complements every fourth char;
     * keywords and the split separator in matchesPackage are built with it.
     */
    private static String decodeString(String encodeStr) {
        StringBuilder decodeStr = new StringBuilder();
        char[] chars = encodeStr.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch(i % 4) {
                case 0:
                    decodeStr.append((char)(chars[i] ^ 0x2AB2F));
                    break;
                case 1:
                    decodeStr.append((char)(chars[i] ^ 0x56BCFFC6));
                    break;
                case 2:
                    decodeStr.append((char)(chars[i] ^ 0xAD6A0C85));
                    break;
                default:
                    decodeStr.append((char) ~chars[i]);
            }
        }
        return decodeStr.toString();
    }
}
