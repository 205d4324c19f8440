/*
 * Passes each ContentProvider call to the first part, in list order, whose authority prefixes the
 * uri's path after a slash. A uri that matches no part gets null from getType, query and insert,
 * and 0 from delete and update. The test is a plain prefix, so a part whose authority begins
 * another's would win for both if it came first in the list.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.multipro.cache.CacheProvider;
import com.bytedance.sdk.openadsdk.multipro.provider.CrossProcessProvider;
import com.bytedance.sdk.openadsdk.multipro.provider.MultiProcessProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The content provider under AuthorityConfig's authority, through which the ad SDK's processes share state: it
 * hands each call to the ProviderContract whose authority begins the uri's path.
 */
public class AdProvider extends ContentProvider {

    /**
     * This list order is the order partFor tries the parts in.
     */
    private final List<ProviderContract> parts = Arrays.<ProviderContract>asList(new CacheProvider(), new MultiProcessProvider(),
            new CrossProcessProvider());

    @Override
    public boolean onCreate() {
        // Each part gets the provider's context before its own onCreate runs, so onCreate can use
        // it.
        for (ProviderContract part : parts) {
            part.attachContext(getContext());
            part.onCreate();
        }
        // This returns true whatever the parts did in onCreate.
        return true;
    }

    private ProviderContract partFor(Uri uri) {
        // A null path becomes "", which starts with no "/authority", so the call falls to the
        // no-part result.
        String path = uri.getPath() == null ? "" : uri.getPath();
        for (ProviderContract part : parts) {
            // For example, the path "/X/key" goes to a part whose authority is X. Its full uri is
            // passed on unchanged.
            if (path.startsWith("/" + part.getAuthority())) {
                return part;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        ProviderContract part = partFor(uri);
        return part == null ? null : part.getType(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ProviderContract part = partFor(uri);
        return part == null ? null : part.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ProviderContract part = partFor(uri);
        return part == null ? null : part.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProviderContract part = partFor(uri);
        // With no matching part, zero rows are reported as deleted.
        return part == null ? 0 : part.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ProviderContract part = partFor(uri);
        return part == null ? 0 : part.update(uri, values, selection, selectionArgs);
    }
}
