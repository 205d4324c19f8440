/*
 * Serializable description of one preload: the source URL, an optional alias that replaces the URL
 * as cache key, and a size limit. The setters return this so calls can be chained.
 */
package com.bytedance.sdk.openadsdk.cache.request;

import java.io.Serializable;

public class CacheRequest implements Serializable
{
    /**
     * used as cache key instead of the url when not empty
     */
    public String alias;

    /**
     * source url
     */
    public String url;

    /**
     * size limit handed on with the preload request
     */
    public int maxSize = 200 * 1024;

    /**
     * Concatenates fixed labels with url, maxSize and alias. A null field appears as "null".
     */
    @Override
    public String toString() 
    {
        return decodeString("").intern() + url +
                decodeString("").intern() + maxSize +
                decodeString("").intern() + alias;
    }

    public CacheRequest setAlias(String alias) 
    {
        this.alias = alias;
        return this;
    }

    public CacheRequest setUrl(String url) 
    {
        this.url = url;
        return this;
    }

    /**
     * Values of zero or less are ignored. setMaxSize(0) keeps the current value, which is the
     * default of 204,800 bytes unless it was changed before.
     */
    public CacheRequest setMaxSize(int maxSize) 
    {
        if (maxSize > 0) {
            this.maxSize = maxSize;
        }
        return this;
    }

    private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x366c2)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x582a7cea)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0x4f583f25)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
}
