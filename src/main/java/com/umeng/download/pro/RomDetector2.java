/*
 * Works out which system ROM the device runs and caches the result in static fields for the life
 * of the process. matchesRomType does the detection. On its first call it runs a series of
 * property queries through execAndReadLine and takes the first non-empty answer. If none answers,
 * it falls back to checks on Build.MANUFACTURER and Build.DISPLAY, then stores romType, romVersion
 * and romInfo. Every getter and matchesX helper goes through it, so the first call fixes the
 * answer whatever its argument.
 */
package com.umeng.download.pro;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;

public class RomDetector2 {

    /**
     * Holds the raw text that decided the type: the first non-empty command output, Build.DISPLAY,
     * or a decoded fallback.
     */
    private static String romInfo;
    private static String romType;
    public static String romVersion;
    /**
     * Public and writable from outside; initBuildProps fills these only while buildProp is empty.
     */
    public static String buildProp;
    public static String buildPropValue = "";
    private static String propValue = "";
    private static String romProp;


    /**
     * The final fallback branch of matchesRomType never sets romVersion, and once romType is
     * cached the retry returns at once, so this can still return null.
     */
    public static String getRomVersion() {
        if (romVersion == null) {
            matchesRomType("");
        }
        return romVersion;
    }

    private static void initBuildProps() {
        // Runs once per process unless buildProp is set back to empty. Each composite value joins
        // two decoded parts with AppInfo.separator.
        if (TextUtils.isEmpty(buildProp)) {
            buildProp = AppInfo.baseProp;
            propValue = decryptText("").intern() + AppInfo.separator + decryptText("").intern();
            buildPropValue = decryptText("").intern() + AppInfo.separator + decryptText("").intern();
        }
    }

    // Decodes strings obfuscated with a position-dependent XOR.
    private static String decryptText(String text) {
        StringBuilder decryptedText = new StringBuilder();
        char[] chars = text.toCharArray();
        // Same four-way per-index transform as the other classes, with this class's own constants.
        for (int i = 0; i < chars.length; i++) {
            int tmp = i % 4;
            switch (tmp) {
                case 0:
                    decryptedText.append((char) (chars[i] ^ 278348));
                    break;
                case 1:
                    decryptedText.append((char) (chars[i] ^ 1483970180));
                    break;
                case 2:
                    decryptedText.append((char) (chars[i] ^ -2022266187));
                    break;
                default:
                    decryptedText.append((char) (~chars[i]));
            }

        }

        return decryptedText.toString();
    }


    /**
     * Compares the detected type with buildProp, which is the type assigned when the propValue
     * query answers.
     */
    public static boolean matchesDefaultRom() {
        initBuildProps();
        return matchesRomType(buildProp);
    }


    public static String getRomType() {
        if (romType == null) {
            matchesRomType("");
        }
        return romType;
    }

    private static void loadPropCache() {
        // If the command throws, romProp stays null and is then stored as empty, so later calls
        // skip the command.
        if (romProp == null) {
            try {
                romProp = execAndReadLine(decryptText("").intern());
            } catch (Exception e) {
                e.printStackTrace();
            }
            romProp = romProp == null ? "" : romProp;
        }
    }


    /**
     * Gives the trimmed manufacturer, or empty when Build.MANUFACTURER is null, so the contains
     * checks in matchesRomType never get null.
     */
    public final static String getManufacturer() {
        return (Build.MANUFACTURER == null) ? "" : Build.MANUFACTURER.trim();
    }


    public static boolean matchesRomC() {
        return matchesRomType(decryptText("").intern());
    }

    public static boolean matchesRomA() {
        return matchesRomType(decryptText("").intern());
    }

    public static boolean matchesAlternateRom() {
        return matchesRomType(decryptText("").intern());
    }


    public static boolean matchesRomE() {
        return matchesRomType(decryptText("").intern());
    }

    public static boolean isPropertyMatchedAgain() {
        loadPropCache();
        // The decoded constant is the receiver of equals, and loadPropCache has already made
        // romProp non-null.
        return decryptText("").intern().equals(romProp);
    }

    public static boolean isPropertyMatched() {
        loadPropCache();
        return decryptText("").intern().equals(romProp);
    }


    public static String getRomInfo() {
        if (romInfo == null) {
            matchesRomType("");
        }
        return romInfo;
    }


    // Detects the ROM type once, caches it and compares it with targetRom.
    public static boolean matchesRomType(String targetRom) {
        initBuildProps();
        // Once romType is cached, later calls only compare against it and run no commands.
        if (romType != null) return romType.equals(targetRom);
        // Each condition also assigns romInfo, so after a miss it keeps the empty or null answer
        // until a later branch overwrites it.
        if (!TextUtils.isEmpty(romInfo = execAndReadLine(decryptText("").intern()))) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (!TextUtils.isEmpty(romInfo = execAndReadLine(decryptText("").intern()))) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (!TextUtils.isEmpty(romInfo = execAndReadLine(propValue))) {
            romType = buildProp;
            romVersion = buildPropValue;
        } else if (!TextUtils.isEmpty(romInfo = execAndReadLine(decryptText("").intern()))) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (!TextUtils.isEmpty(romInfo = execAndReadLine(decryptText("").intern()))) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (!TextUtils.isEmpty(romInfo = execAndReadLine(decryptText("").intern()))) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (!TextUtils.isEmpty(romInfo = execAndReadLine(decryptText("").intern()))) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (getManufacturer().toUpperCase().contains(decryptText("").intern())) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (getManufacturer().toUpperCase().contains(decryptText("").intern())) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else if (getManufacturer().toLowerCase().contains(decryptText("").intern())) {
            romType = decryptText("").intern();
            romVersion = decryptText("").intern();
        } else {
            romInfo = Build.DISPLAY;
            if (romInfo.toUpperCase().contains(decryptText("").intern())) {
                romType = decryptText("").intern();
                romVersion = decryptText("").intern();
            } else {
                romInfo = decryptText("").intern();
                // romType becomes the upper-cased raw manufacturer, so targetRom must be upper
                // case to match, and romVersion keeps its earlier value.
                romType = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romType.equals(targetRom);
    }

    /**
     * Runs the decoded command prefix joined with info as one process and returns only the first
     * line of its standard output. It returns null when there is no output or when any Throwable
     * occurs.
     */
    public static String execAndReadLine(String info) {
        String property = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec(decryptText("").intern() + info);
            input = new BufferedReader(new InputStreamReader(
                    p.getInputStream()), 1024);
            property = input.readLine();
            // The reader is closed here and closed again by closeQuietly in finally, which also
            // covers the exception path.
            input.close();
        } catch (Throwable ex) {
            return null;
        } finally{
            DownloadUtils2.closeQuietly(new Closeable[]{input});
        }
        return property;
    }
}
