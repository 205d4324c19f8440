/*
 * Persists session records in a private SharedPreferences file, one entry per record. Each key is
 * the record's start time as a decimal string, and each value is the record's JSON text. Saves and
 * removals run on the ExecutorManager background executor and end with apply, so they return
 * before the data reaches disk. loadMessages reads synchronously on the caller's thread and
 * rebuilds a map keyed by start time. A single instance is created lazily through the holder
 * class.
 */
package com.umeng.download.pro;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PreferenceStore {
    /**
     * Wraps one record in a list so that it takes the same background batch path as saveMessages.
     */
    public void saveMessage(SessionInfo2 msg) {
        List<SessionInfo2> list = new ArrayList<>();
        list.add(msg);
        saveMessages(list);
    }

    /**
     * The lock covers only submitting the task. The caller's collection is read later, when the
     * task runs on another thread, and is not copied here.
     */
    public synchronized void saveMessages(final Collection<SessionInfo2> messages) {
        if (messages != null && !messages.isEmpty()) {
            ExecutorManager.getInstance().executeInBackground(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    SharedPreferences.Editor editor = PreferenceStore.this.getPrefs().edit();
                    for (SessionInfo2 info : messages) {
                        if (info != null) {
                            long mid = info.getStartTime();
                            // Records with start time 0 are skipped. A record with the same start
                            // time as a stored one overwrites it because the key is the same.
                            if (mid != 0) {
                                editor.putString(String.valueOf(mid), info.toJson().toString());
                            }
                        }
                    }
                    editor.apply();
                }
            }, true);
        }
    }

    /**
     * An entry is kept only if its key parses as a long greater than 0, its value parses as JSON
     * and fromJson returns non-null. Any exception skips just that entry. Example: key "42" with
     * valid JSON becomes map key 42, while key "abc" is dropped.
     */
    ConcurrentHashMap<Long, SessionInfo2> loadMessages() {
        ConcurrentHashMap<Long, SessionInfo2> result = new ConcurrentHashMap<>();
        SharedPreferences prefs = getPrefs();
        Map<String, ?> all = prefs.getAll();
        if (all == null) {
            return result;
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getValue() != null) {
                try {
                    long key = Long.valueOf(entry.getKey()).longValue();
                    // String.valueOf turns a non-string stored value into its text before parsing.
                    String json = String.valueOf(entry.getValue());
                    JSONObject object = new JSONObject(json);
                    SessionInfo2 msg = SessionInfo2.fromJson(object);
                    if (key > 0 && msg != null) {
                        result.put(Long.valueOf(key), msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Removes all given keys in one editor batch, off the calling thread.
     */
    public void removeKeys(final List<String> keys) {
        if (keys != null && !keys.isEmpty()) {
            ExecutorManager.getInstance().executeInBackground(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    SharedPreferences.Editor editor = PreferenceStore.this.getPrefs().edit();
                    for (String key : keys) {
                        editor.remove(key);
                    }
                    editor.apply();
                }
            }, true);
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE. AdConfig must already hold a context, or the call fails.
     */
    private SharedPreferences getPrefs() {
        return AdConfig.getContext().getSharedPreferences(decode("").intern(), 0);
    }

    /**
     * Holder idiom: the JVM builds the instance on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static PreferenceStore instance = new PreferenceStore();

        private InstanceHolder() {
        }
    }

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return InstanceHolder.instance;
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
                    sb.append((char) (charArray[i] ^ 0x275f5));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x56ad7449));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x78686d94));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
