/*
 * Reports total device memory from an ActivityManager.MemoryInfo that the caller supplies. A
 * static initializer picks the reader once, by platform level. On API 16 and above a subclass
 * reads the totalMem field, and on older platforms the base reader answers 0. Callers go through
 * getTotalMemory, which dispatches to the chosen reader and only reads the MemoryInfo.
 */
package com.umeng.download.pro;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public class MemoryUtils {

    /**
     * Assigned once when the class loads, in the static block below. getTotalMemory always
     * dispatches through this field.
     */
    static LegacyMemoryReader memoryReader;
    static {
        // The subclass is chosen only on JELLY_BEAN or later, so code that touches totalMem never
        // runs on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //16 API
            memoryReader = new TotalMemoryReader();
        } else {
            memoryReader = new LegacyMemoryReader();
        }
    }

    /**
     * On pre-16 platforms this returns 0 for any argument, so 0 means unknown, not a real size. On
     * newer platforms a null memoryInfo throws NullPointerException.
     */
    public static long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
        return memoryReader.getTotalMemory(memoryInfo);
    }

    /**
     * TargetApi only silences the lint check for the field access. The real guard is the SDK check
     * in the static initializer.
     */
    private static @TargetApi(Build.VERSION_CODES.JELLY_BEAN) class TotalMemoryReader extends
            LegacyMemoryReader {

        /**
         * This private constructor can still be called by the enclosing class, because Java lets
         * an outer class reach the private members of its nested classes.
         */
        private TotalMemoryReader() {
        }

        @Override
        public long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
            // totalMem holds the total memory the kernel can reach, in bytes, as filled in by
            // ActivityManager.getMemoryInfo.
            return memoryInfo.totalMem;
        }

        // Decodes an XOR-obfuscated string.
        private static String decodeString(String str) {
            StringBuilder sb = new StringBuilder();
            char[] charArray = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                // Same per-position transform: XOR at positions 0 to 2 and complement at position
                // 3, with this class's constants.
                switch (i % 4) {
                    case 0:
                        sb.append((char) (charArray[i] ^ 0x24e6f));
                        break;
                    case 1:
                        sb.append((char) (charArray[i] ^ 0x569f58e0));
                        break;
                    case 2:
                        sb.append((char) (charArray[i] ^ 0x43f0bb06));
                        break;
                    default:
                        sb.append((char) (~charArray[i]));
                        break;
                }
            }
            return sb.toString();
        }
    }

    // Before API 16 the total memory is not available.
    private static class LegacyMemoryReader {

        public long getTotalMemory(ActivityManager.MemoryInfo memoryInfo) {
            // The argument is ignored, so a null memoryInfo is accepted here.
            return 0;
        }

        // Decodes an XOR-obfuscated string.
        private static String decodeString(String str) {
            StringBuilder sb = new StringBuilder();
            char[] charArray = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                // Same per-position transform as the other decoders, with its own three XOR
                // constants.
                switch (i % 4) {
                    case 0:
                        sb.append((char) (charArray[i] ^ 0x324a3));
                        break;
                    case 1:
                        sb.append((char) (charArray[i] ^ 0x580fabe1));
                        break;
                    case 2:
                        sb.append((char) (charArray[i] ^ 0xea609ec4));
                        break;
                    default:
                        sb.append((char) (~charArray[i]));
                        break;
                }
            }
            return sb.toString();
        }
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Same per-position transform as the other decoders, with the outer class's own
            // constants.
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3f1f2));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x58576f02));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x44a576bc));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
