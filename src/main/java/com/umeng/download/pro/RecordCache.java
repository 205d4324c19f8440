/*
 * Keeps download records and session records in memory, each keyed by a long. The entries, configs
 * and states maps share one id, are filled by separate put methods and are read together by
 * getSnapshot. The messages map is keyed by start time and mirrored to PreferenceStore on put and
 * remove. loadFromStore fills it from storage once. The find methods scan messages linearly and
 * return the first match, in ConcurrentHashMap iteration order, which is unspecified. A single
 * instance comes from the holder class.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RecordCache {
    /**
     * Set once by loadFromStore so that the stored messages are read at most one time.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private final ConcurrentHashMap<Long, DownloadError> entries = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, ActionCallback> configs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadCallback> states = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, SessionInfo2> messages = new ConcurrentHashMap<>();

    private RecordCache() {
    }

    public static RecordCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Also stamps the entry's session with the entry id and ext value, so the session carries them
     * when it is later used on its own.
     */
    public void putEntry(DownloadError entry) {
        if (entry != null) {
            this.entries.put(Long.valueOf(entry.getId()), entry);
            if (entry.getSession() != null) {
                entry.getSession().setTimestamp(entry.getId());
                entry.getSession().setExtValue(entry.getExtValue());
            }
        }
    }

    /**
     * Null is ignored; a later config for the same id replaces the earlier one.
     */
    public void putConfig(long id, ActionCallback config) {
        if (config != null) {
            this.configs.put(Long.valueOf(id), config);
        }
    }

    /**
     * Null is ignored; a later state for the same id replaces the earlier one.
     */
    public void putState(long id, DownloadCallback state) {
        if (state != null) {
            this.states.put(Long.valueOf(id), state);
        }
    }

    public DownloadError getEntry(long id) {
        return this.entries.get(Long.valueOf(id));
    }

    public ActionCallback getConfig(long id) {
        return this.configs.get(Long.valueOf(id));
    }

    public DownloadCallback getState(long id) {
        return this.states.get(Long.valueOf(id));
    }

    public static class RecordSnapshot {
        public ActionCallback config;
        public DownloadCallback state;
        public long id = 0;
        public DownloadError entry = null;

        /**
         * True when the id is not positive or when any of the three parts is missing.
         */
        public boolean isIncomplete() {
            return this.id <= 0 || this.entry == null || this.config == null || this.state == null;
        }

        public RecordSnapshot(long id, DownloadError entry, ActionCallback config, DownloadCallback state) {
            this.id = 0L;
            this.entry = null;
            this.entry = entry;
            this.id = id;
            this.config = config;
            this.state = state;
        }

        public RecordSnapshot() {
        }
    }

    /**
     * A missing state is replaced by a DefaultDownloadCallback, so the snapshot's state is never
     * null. entry and config may still be null, and isIncomplete reveals that.
     */
    public RecordSnapshot getSnapshot(long id) {
        RecordSnapshot recordSnapshot = new RecordSnapshot();
        recordSnapshot.id = id;
        recordSnapshot.entry = (DownloadError) this.entries.get(Long.valueOf(id));
        recordSnapshot.config = (ActionCallback) this.configs.get(Long.valueOf(id));
        recordSnapshot.state = (DownloadCallback) this.states.get(Long.valueOf(id));
        if (recordSnapshot.state == null) {
            recordSnapshot.state = new DefaultDownloadCallback();
        }
        return recordSnapshot;
    }

    /**
     * Removes the records from memory and from storage. Ids become decimal strings so they match
     * PreferenceStore's keys, and the list itself must be non-null.
     */
    public synchronized void removeByIds(List<Long> ids) {
        List<String> keys = new ArrayList<>();
        for (Long key : ids) {
            keys.add(String.valueOf(key));
            this.messages.remove(key);
        }
        PreferenceStore.getInstance().removeKeys(keys);
    }

    /**
     * Clears only the three download maps; messages under the same number stay.
     */
    public void removeById(long id) {
        this.entries.remove(Long.valueOf(id));
        this.configs.remove(Long.valueOf(id));
        this.states.remove(Long.valueOf(id));
    }

    /**
     * Keyed by start time, so a message with an equal start time replaces the old one both in
     * memory and in storage. The storage write finishes later, in the background.
     */
    public synchronized void putMessage(SessionInfo2 msg) {
        if (msg == null) {
            return;
        }
        this.messages.put(Long.valueOf(msg.getStartTime()), msg);
        PreferenceStore.getInstance().saveMessage(msg);
    }

    private static class InstanceHolder {
        private static RecordCache instance = new RecordCache();

        private InstanceHolder() {
        }
    }

    /**
     * compareAndSet lets only the first call load, and later calls do nothing. putAll overwrites
     * any in-memory message whose key is also in storage.
     */
    public void loadFromStore() {
        ExecutorManager.getInstance().executeInBackground(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (RecordCache.this.loaded.compareAndSet(false, true)) {
                    RecordCache.this.messages.putAll(PreferenceStore.getInstance().loadMessages());
                }
            }
        }, true);
    }

    /**
     * Returns the first message whose device id equals the argument. Null or empty input returns
     * null.
     */
    public SessionInfo2 findByKey(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            Iterator for_len = this.messages.values().iterator();
            while (for_len.hasNext()) {
                SessionInfo2 msg = (SessionInfo2) for_len.next();
                boolean eq = msg != null && deviceId.equals(msg.getDeviceId());
                if (eq) {
                    return msg;
                }
            }
            return null;
        }
        return null;
    }

    public ConcurrentHashMap<Long, SessionInfo2> getMessages() {
        return this.messages;
    }

    public SessionInfo2 getMessage(long startTime) {
        return this.messages.get(Long.valueOf(startTime));
    }

    /**
     * Compares the first argument with each entry's download URL and sets the second as the
     * package name on matching MutableDownloadError entries. Other entry types are left unchanged,
     * and empty input does nothing.
     */
    public void updateItemByKey(String deviceId, String appVersion) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(appVersion)) {
            return;
        }
        Iterator it = this.entries.values().iterator();
        while (it.hasNext()) {
            DownloadError entry = (DownloadError) it.next();
            boolean matched = entry instanceof MutableDownloadError;
            if (matched && TextUtils.equals(entry.getDownloadUrl(), deviceId)) {
                ((MutableDownloadError) entry).setPackageName(appVersion);
            }
        }
    }

    /**
     * Sets the app version on every message whose device id equals the first argument. It returns
     * those messages keyed by start time and does not persist them. Empty input returns an empty
     * map.
     */
    public Map<Long, SessionInfo2> updateByKey(String oldVersion, String newVersion) {
        Map<Long, SessionInfo2> toSave = new HashMap<>();
        if (!TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(newVersion)) {
            Iterator it = this.messages.values().iterator();
            while (it.hasNext()) {
                SessionInfo2 msg = (SessionInfo2) it.next();
                if (msg != null && TextUtils.equals(msg.getDeviceId(), oldVersion)) {
                    msg.setAppVersion(newVersion);
                    toSave.put(Long.valueOf(msg.getStartTime()), msg);
                }
            }
            return toSave;
        }
        return toSave;
    }

    /**
     * Returns the first message with that source type, or null when none matches.
     */
    public SessionInfo2 findByType(int sourceType) {
        SessionInfo2 info = null;
        Iterator it = this.messages.values().iterator();
        while (true) {
            if (it.hasNext()) {
                SessionInfo2 i = (SessionInfo2) it.next();
                if (i != null && i.getSourceType() == sourceType) {
                    info = i;
                    break;
                }
            } else {
                break;
            }
        }
        return info;
    }

    /**
     * Tries three matches in order. First, the md5 text is parsed as JSON and a number is read
     * from it; that number is matched against start time. Second, source type is matched against
     * getId. Third, device id is matched against the URL. A parse failure falls through to the
     * later checks. Example: if the JSON yields 42 and a message has start time 42, that message
     * is returned at once.
     */
    public SessionInfo2 findMessageFor(DownloadInfo parcelData) {
        if (parcelData == null) {
            return null;
        }
        if (!TextUtils.isEmpty(parcelData.getMd5())) {
            try {
                long messageId = PackageUtils.getLongValue(new JSONObject(parcelData.getMd5()), decode("").intern());
                if (messageId > 0) {
                    for (SessionInfo2 sessionInfo2 : this.messages.values()) {
                        boolean match = sessionInfo2 != null && sessionInfo2.getStartTime() == messageId;
                        if (match) {
                            return sessionInfo2;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (SessionInfo2 sessionInfo22 : this.messages.values()) {
            boolean match2 = sessionInfo22 != null && sessionInfo22.getSourceType() == parcelData.getId();
            if (match2) {
                return sessionInfo22;
            }
        }
        for (SessionInfo2 sessionInfo23 : this.messages.values()) {
            boolean match3 = sessionInfo23 != null && TextUtils.equals(sessionInfo23.getDeviceId(), parcelData.getUrl());
            if (match3) {
                return sessionInfo23;
            }
        }
        return null;
    }

    /**
     * Returns the first message whose app version equals the argument. Null or empty input returns
     * null.
     */
    public SessionInfo2 findByName(String appVersion) {
        if (TextUtils.isEmpty(appVersion)) {
            return null;
        }
        Iterator for_len = this.messages.values().iterator();
        while (for_len.hasNext()) {
            SessionInfo2 msg = (SessionInfo2) for_len.next();
            boolean eq = msg != null && appVersion.equals(msg.getAppVersion());
            if (eq) {
                return msg;
            }
        }
        return null;
    }

    // Decodes an encoded string literal.
    private static String decode(String str) {
        // Each char is transformed according to its position modulo 4: XOR with a constant
        // truncated to 16 bits for the first three positions, and complement for the fourth.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x4b117));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59c55a5c));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x6d5d5e71));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
