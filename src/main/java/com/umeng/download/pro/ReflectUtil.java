/*
 * Reflection helpers that look up classes, constructors, methods and public fields by name and
 * call them. PackageInfoReader uses them in a fixed order: createPackageParser, then parseApkFile
 * on its result, then parsePackage or getFieldValue on the parsed object. createPackageParser,
 * parseApkFile and parsePackage catch exceptions and return null, so a failure at one step shows
 * up as null at the next. newInstance2, invokeMethod and getFieldValue throw instead.
 */
package com.umeng.download.pro;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Set;

public class ReflectUtil {

    /**
     * The file path goes to the constructor only below API 21. From 21 on, the no-argument
     * constructor is used and the path is supplied later to parseApkFile. Any reflective failure
     * yields null.
     */
    public static Object createPackageParser(String filePath) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                return newInstance2(decodeString("").intern(), null);
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                return newInstance2(decodeString("").intern(), new Object[]{filePath});
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Constructor lookup uses each argument's exact runtime class, so a constructor declared with
     * a supertype, interface or primitive parameter is not matched. With args null, paramTypes
     * stays null, which getConstructor treats as no parameters.
     */
    public static Object newInstance2(String className, Object[] args) throws Exception {
        Class<?> clazz = Class.forName(className);
        Class[] paramTypes = null;
        if (args != null) {
            paramTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                paramTypes[i] = args[i].getClass();
            }
        }
        return clazz.getConstructor(paramTypes).newInstance(args);
    }

    /**
     * The argument list differs by release. API 21 and above pass the File and the flag, while
     * older releases also pass the path and a DisplayMetrics reset to defaults. The boxed flag is
     * matched as int by invokeMethod.
     */
    public static Object parseApkFile(Object packageParser, String filePath, int flag) {
        try {
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= 21) {
                return invokeMethod(packageParser, decodeString("").intern(), new Object[]{file, flag});
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            return invokeMethod(packageParser, decodeString("").intern(), new Object[]{file, filePath, displayMetrics, flag});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds a public method, inherited ones included, by exact parameter types taken from the
     * arguments. Integer and Boolean are mapped to int and boolean so primitive-typed methods
     * resolve. A null obj or a null argument throws NullPointerException at getClass.
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] args) throws Exception {
        Class clazz = obj.getClass();
        Class[] paramTypes = new Class[args.length];
        for (int i = 0; i < paramTypes.length; i++) {
            paramTypes[i] = args[i].getClass();
            if (paramTypes[i] == Integer.class) {
                paramTypes[i] = Integer.TYPE;
            } else if (paramTypes[i] == Boolean.class) {
                paramTypes[i] = Boolean.TYPE;
            }
        }
        return clazz.getMethod(methodName, paramTypes).invoke(obj, args);
    }

    /**
     * Reads a public field, inherited ones included, from the object's runtime class; primitive
     * values come back boxed.
     */
    public static Object getFieldValue(Object obj, String fieldName) throws Exception {
        return obj.getClass().getField(fieldName).get(obj);
    }

    /**
     * Invokes a method with a null target, so it must be static. The arguments are the parsed
     * package, a null int array, the flag, two zero longs and a null Set, and API 17 and above add
     * a newly constructed options object last. Any failure returns null, which sends
     * getPackageInfoReflect to its field-copy fallback.
     */
    public static PackageInfo parsePackage(Object packageParser, Object packageObj, int flag) {
        Object optionInstance;
        PackageInfo packageInfo;
        try {
            Class parserClass = packageParser.getClass();
            parserClass.getMethods();
            if (Build.VERSION.SDK_INT >= 17) {
                Class optionClass = Class.forName(decodeString("").intern());
                optionInstance = optionClass.getConstructor(new Class[0]).newInstance(new Object[0]);
                packageInfo = (PackageInfo) parserClass.getMethod(decodeString("").intern(), new Class[]{packageObj.getClass(), int[].class, Integer.TYPE, Long.TYPE, Long.TYPE, Set.class, optionClass}).invoke(null, new Object[]{packageObj, null, Integer.valueOf(flag), 0L, 0L, null, optionInstance});
            } else {
                packageInfo = (PackageInfo) parserClass.getMethod(decodeString("").intern(), new Class[]{packageObj.getClass(), int[].class, Integer.TYPE, Long.TYPE, Long.TYPE, Set.class}).invoke(null, new Object[]{packageObj, null, Integer.valueOf(flag), 0L, 0L, null});
            }
            return packageInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the same index-modulo-4 XOR transform as PackageInfoReader.decodeString, but with a
     * different set of keys.
     */
    private static String decodeString(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = str.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (chars[i] ^ 0x38795));
                    break;
                case 1:
                    stringBuilder.append((char) (chars[i] ^ 0x58380989));
                    break;
                case 2:
                    stringBuilder.append((char) (chars[i] ^ 0xd95d7d7d));
                    break;
                default:
                    stringBuilder.append((char) (chars[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
