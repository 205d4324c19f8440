/*
 * Resolves cache directories and reads streams for the network layer. Storage checks come first:
 * getOrCreateFile() and getAppCacheDir() return null unless both isStorageAvailable() and
 * isExternalStorageReady() pass, and otherwise they create the directory they return. Default
 * locations come from the context stored by setContext(), so that call must happen before any
 * method that uses the default cache directory.
 */
package com.bytedance.sdk.openadsdk.netutil;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils 
{
    /**
     * Set only through setContext(). It stays null until that call.
     */
    static Context appContext;

    /**
     * Prefers the external cache directory and falls back to the internal one when the external
     * one is unavailable.
     */
    public static File getCacheDirectory(Context context) 
    {
        File file = context.getExternalCacheDir();

        if (file == null) {
            file = context.getCacheDir();
        }

        return file;
    }

    /**
     * Joins the lines without their line terminators, so "a\nb" is read as "ab". Returns null
     * after any failure, and always tries to close both the reader and the stream.
     */
    public static String readStream(InputStream inputStream) {
        String ret = null;
        BufferedReader bufferedReader = null;
        try {
            StringBuilder result = new StringBuilder();

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            ret = result.toString();
        } catch (Throwable e) {
            LogUtils.error(decodeString("").intern(), decodeString("").intern(), e);
            ret = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e2) {
                    LogUtils.error(decodeString("").intern(), decodeString("").intern(), e2);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e3) {
                    LogUtils.error(decodeString("").intern(), decodeString("").intern(), e3);
                }
            }
        }
        return ret;
    }

    /**
     * Uses appContext, so it requires a prior setContext() call.
     */
    @Deprecated
    public static File getDefaultCacheDir() 
    {
        return getCacheDirectory(appContext);
    }

    /**
     * Rejects null eagerly, so appContext is never set to null.
     */
    public static void setContext(Context context) 
    {
        if (context == null) {
            throw new NullPointerException();
        }
        appContext = context;
    }

    /**
     * Compares the external storage state against two constants. StorageHelper is consulted only
     * when reading the state throws.
     */
    public static boolean isStorageAvailable() 
    {
        boolean ret = false;
        try {
            String state = Environment.getExternalStorageState();
            if (decodeString("").intern().equals(state)
                    || decodeString("").intern().equals(state)) {
                ret = true;
            }
        } catch (Exception e) {
            ret = StorageHelper.getInstance().checkVolumes();
        }
        return ret;
    }

    public static boolean isExternalStorageReady() 
    {
        boolean ret = false;
        try {
            ret = decodeString("").intern().equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public static void ensureDir(File cacheDir) 
    {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * ensureDir() is applied to the resulting path itself, so fileName becomes a directory. A null
     * cacheDir means the default cache directory. Returns null when either storage check fails or
     * fileName is empty.
     */
    public static File getOrCreateFile(File cacheDir, String fileName) 
    {
        File file = null;
        if (isStorageAvailable() && isExternalStorageReady() && !TextUtils.isEmpty(fileName)) {
            file = new File(cacheDir == null ? getDefaultCacheDir() : cacheDir, fileName);
            ensureDir(file);
        }
        return file;
    }

    /**
     * Returns a subdirectory of the default cache directory, creating it if needed, or null when
     * either storage check fails.
     */
    public static File getAppCacheDir() 
    {
        File file = null;
        if (isStorageAvailable() && isExternalStorageReady()) {
            file = new File(getDefaultCacheDir(), decodeString("").intern() );
            ensureDir(file);
        }
        return file;
    }

    private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x53d8d)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x59fbe666)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0x1506b9f4)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
}
