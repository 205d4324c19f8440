/*
 * Package-private class whose only member is a private static helper that rebuilds a string
 * character by character, using the index modulo 4 to pick a fixed XOR mask or a bitwise
 * complement.
 */
package com.bytedance.sdk.openadsdk.cache.request;

class CacheManagerHelper 
{
    private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x57b0a)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x5a0cad5b)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0xa2849782)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
}
