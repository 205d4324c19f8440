/*
 * Answers cross-process state queries in a ContentProvider style and provides static helpers that
 * issue those queries. getType reads one path segment and reports state from the FrequencyLimiter
 * singleton: whether a key named in a query parameter is limited, whether requests are blocked, or
 * the most frequent key. The static helpers build a URI under AuthorityConfig.uriPrefix, call
 * ContentResolver.getType and compare the answer with a fixed string. They return false or null
 * when there is no app context or anything throws.
 */
package com.bytedance.sdk.openadsdk.multipro.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.limit.FrequencyLimiter;
import com.bytedance.sdk.openadsdk.multipro.AuthorityConfig;
import com.bytedance.sdk.openadsdk.multipro.ProviderContract;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

public class CrossProcessProvider implements ProviderContract {
    private Context context;

    @Override
    public String getType(Uri uri) {
        LogUtils.debug(xorDecode("").intern(), xorDecode("").intern() + uri);

        // the third path segment selects which state is queried
        String[] pathSegments = uri.getPath().split(xorDecode("").intern());
        // This method has no try block. A path that splits into fewer than three parts throws
        // ArrayIndexOutOfBoundsException back to the caller.
        String type = pathSegments[2];

        if (xorDecode("").intern().equals(type)) {
            // If the query parameter is missing, null is passed to isLimited.
            String canRequestInsertKey = uri.getQueryParameter(xorDecode("").intern());
            if (FrequencyLimiter.getInstance().isLimited(canRequestInsertKey)) {
                return xorDecode("").intern();
            } else {
                return xorDecode("").intern();
            }
        } else if (xorDecode("").intern().equals(type)) {
            if (FrequencyLimiter.getInstance().isBlocked()) {
                return xorDecode("").intern();
            } else {
                return xorDecode("").intern();
            }
        } else if (xorDecode("").intern().equals(type)) {
            // The limiter's answer is returned directly as the type string instead of being mapped
            // to one of the fixed replies.
            return FrequencyLimiter.getInstance().getMostFrequentKey();
        }

        // Unrecognised types answer null. isEnabled and isKeyEnabled turn null into false, and
        // queryBaseType passes it through.
        return null;
    }


    @Override
    public void attachContext(Context context) {
        this.context = context;
    }


    @Override
    public String getAuthority() {
        return xorDecode("").intern();
    }

    @Override
    public void onCreate() {
    }

    /**
     * This provider exposes no rows and accepts no changes. query and insert return null, and
     * update and delete report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Returns true only when getType answers with one fixed string. No context, a null resolver or
     * any throwable gives false.
     */
    public static boolean isEnabled() {
        if (AppContext2.getContext() == null) {
            return false;
        }

        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String type = resolver.getType(Uri.parse(buildBaseUri() + xorDecode("").intern()));
                return xorDecode("").intern().equals(type);
            }
        } catch (Throwable e) {
        }

        return false;
    }

    private static String buildBaseUri() {
        return AuthorityConfig.uriPrefix + xorDecode("").intern() + xorDecode("").intern() + xorDecode("").intern();
    }

    private static ContentResolver getResolver() {
        try {
            if (AppContext2.getContext() != null) {
                return AppContext2.getContext().getContentResolver();
            }

        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Same check as isEnabled, but with two fixed segments and then the key appended. The key is
     * concatenated without escaping.
     */
    public static boolean isKeyEnabled(String key) {
        if (AppContext2.getContext() == null) {
            return false;
        }

        try {
            ContentResolver resolver = getResolver();

            if (resolver != null) {
                String type = resolver.getType(Uri.parse(buildBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key));
                return xorDecode("").intern().equals(type);
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Returns the raw getType answer for the base URI plus one fixed segment, with no comparison.
     * Returns null when there is no context or on any error.
     */
    public static String queryBaseType() {
        if (AppContext2.getContext() == null) {
            return null;
        }

        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                return resolver.getType(Uri.parse(buildBaseUri() + xorDecode("").intern()));
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Same character transform as the prefs class, but with its own three keys.
     */
    private static String xorDecode(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        int i, slot, keyIndex, value;
        int[] keys = {
                0x36bc0,
                0x582b4896,
                0x50d11d90,
        };
        for (i = 0; i < chars.length; i++) {
            slot = i % 4;
            if (slot == 3) {
                value = ~chars[i];
            } else {
                value = chars[i];
                for (keyIndex = slot; keyIndex < keys.length; keyIndex++) {
                    value ^= keys[keyIndex];
                    break;
                }
            }
            decoded.append((char) value);
        }
        return decoded.toString();
    }
}
