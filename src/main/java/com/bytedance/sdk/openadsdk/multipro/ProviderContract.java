package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * One part of the ad SDK's content provider. AdProvider hands each call to the part whose authority begins the
 * uri's path.
 */
public interface ProviderContract {

    String getAuthority();

    void attachContext(Context context);

    void onCreate();

    String getType(Uri uri);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(Uri uri, ContentValues values);

    int delete(Uri uri, String selection, String[] selectionArgs);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
