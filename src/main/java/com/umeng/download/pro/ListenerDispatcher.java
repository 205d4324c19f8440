/*
 * Routes one download status code to the matching callback on every listener held in a shared
 * SparseArray. dispatch copies the array while holding its lock, then walks the copy without the
 * lock, so listeners can be added or removed during delivery without disturbing the loop. Each
 * status picks a single DownloadListener method, two codes reach only listeners of a particular
 * subtype, and unmatched codes do nothing. A Throwable from any listener is caught once around the
 * whole loop, so it also stops delivery to the listeners after it.
 */
package com.umeng.download.pro;

import android.util.SparseArray;

public class ListenerDispatcher {

    // Notifies every registered listener of the given status; works on a copy so listeners may change the set.
    public static void dispatch(int status, SparseArray<DownloadListener> listeners, boolean enabled, DownloadInfo info, DownloadException exception) {
        try {
            // When enabled is false, or the array is null or empty, the method returns before
            // taking any lock.
            if (enabled && listeners != null && listeners.size() > 0) {
                SparseArray<DownloadListener> snapshot;
                // The lock is the array object itself, so code that changes the array has to lock
                // the same object for this clone to see a consistent state.
                synchronized (listeners) {
                    snapshot = listeners.clone();
                }

                // The loop runs by index over the snapshot, and keyAt plus get turns each index
                // back into its stored listener, skipping null slots.
                for (int index = 0; index < snapshot.size(); ++index) {
                    int key = snapshot.keyAt(index);
                    DownloadListener listener = snapshot.get(key);
                    if (listener != null) {
                        switch (status) {
                            // Status -7 reaches only LoggingDownloadListener instances, and any
                            // other listener is passed over.
                            case -7:
                                if (listener instanceof LoggingDownloadListener) {
                                    ((LoggingDownloadListener) listener).onResume(info);
                                }
                                break;
                            case -6:
                                listener.onCompleted(info);
                                break;
                            // Both -5 and -2 end in onPaused, so a listener cannot tell these two
                            // codes apart.
                            case -5:
                            case -2:
                                listener.onPaused(info);
                                break;
                            case -4:
                                listener.onCanceled(info);
                                break;
                            case -3:
                                listener.onSuccess(info);
                                break;
                            // The exception argument is forwarded only for -1, 5 and 7, and is
                            // ignored for every other status.
                            case -1:
                                listener.onFailure(info, exception);
                                break;
                            case 1:
                                listener.onReady(info);
                                break;
                            case 2:
                                listener.onStart(info);
                                break;
                            case 4:
                                listener.onProgress(info);
                                break;
                            case 5:
                                listener.onError(info, exception);
                                break;
                            case 6:
                                listener.onRemoved(info);
                                break;
                            case 7:
                                listener.onWarning(info, exception);
                                break;
                            // Status 11 reaches only ExtendedDownloadListener instances.
                            case 11:
                                if (listener instanceof ExtendedDownloadListener) {
                                    ((ExtendedDownloadListener) listener).onExtraEvent(info);
                                }
                                break;
                            // Codes with no case, such as 3, fall through here and reach no
                            // listener.
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Because the catch wraps the loop, a throw from the second of three listeners means
            // the third is never called.
            e.printStackTrace();
        }

    }

    // Reverses the per-position XOR obfuscation of embedded strings.
    private static String decode(String s) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArr = s.toCharArray();
        for (int i = 0; i < cArr.length; i++) {
            // The key is chosen by position modulo 4, so characters 0, 4, 8 and so on share one
            // constant; the cast to char keeps only the low 16 bits of each XOR.
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (cArr[i] ^ 0x46fdb));
                    break;
                case 1:
                    stringBuilder.append((char) (cArr[i] ^ 0x588c31f0));
                    break;
                case 2:
                    stringBuilder.append((char) (cArr[i] ^ 0xea7ed8a8));
                    break;
                default:
                    stringBuilder.append((char) (cArr[i] ^ 65535));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
