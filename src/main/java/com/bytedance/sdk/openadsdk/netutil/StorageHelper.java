/*
 * Lazily created singleton that looks up a system service and two of its methods by reflection
 * when it is constructed. checkVolumes() later calls these methods to enumerate items and query
 * each flagged one. Any failure during the lookup leaves a field null, and checkVolumes() then
 * answers false.
 */
package com.bytedance.sdk.openadsdk.netutil;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.AppContext2;

import java.lang.reflect.Method;

public class StorageHelper 
{

    private static StorageHelper instance;

    private Object service = null;

    private Method listMethod = null;

    private Method queryMethod = null;

    private Context context = null;

    /**
     * Takes its context from AppContext2. With no context, every reflective field stays null.
     */
    private StorageHelper() 
    {
        this.context = AppContext2.getContext();
        if (context != null) {
            service = context.getSystemService(decodeString("").intern());
            try {
                listMethod = service.getClass().getMethod(decodeString("").intern());
                queryMethod = service.getClass().getMethod(decodeString("").intern(), String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static StorageHelper getInstance() 
    {
        if (instance == null) {
            synchronized (StorageHelper.class) {
                if (instance == null) {
                    instance = new StorageHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Walks the items listed by the system service via reflection and returns true
     * as soon as a flagged item's queried value matches the expected one.
     */
    public boolean checkVolumes() 
    {
        // Every exit path returns false except a match inside the loop.
        boolean result = false;
        if (service != null && listMethod != null && queryMethod != null) {
            try {
                Object[] items = (Object[]) listMethod.invoke(service);
                if (items == null || items.length == 0) {
                    return false;
                }
                // Both methods are resolved on the class of the first item and then invoked on
                // every item.
                Method keyMethod = items[0].getClass().getMethod(decodeString("").intern());
                Method flagMethod = items[0].getClass().getMethod(decodeString("").intern());
                if (keyMethod == null || flagMethod == null) {
                    return false;
                }
                for (Object obj : items) {
                    // A null flag makes the unboxing throw, and the catch below then ends the walk
                    // with false.
                    boolean flag = (Boolean) flagMethod.invoke(obj);
                    if (flag) {
                        String key = (String) keyMethod.invoke(obj);
                        Object value = queryMethod.invoke(service, key);
                        // A null value throws here and also ends in false through the catch.
                        if (value.equals(decodeString("").intern())) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // A reflection failure partway through stops the walk, so items after the failing
                // one are never checked.
                e.printStackTrace();
            }
        }
        return false;
    }

    private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x20373)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x568347ea)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0xdd56003f)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
}
