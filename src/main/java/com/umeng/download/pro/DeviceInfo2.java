/*
 * Builds a version string describing the device's system build, combining fields from
 * android.os.Build with first lines read from shell commands. getRomVersion is the entry point: it
 * tries a fixed series of detectors (RomDetector checks, manufacturer, a system property, command
 * output, the display string, manufacturer plus brand) and returns the builder paired with the
 * first one that matches. If none match, it falls back to Build.DISPLAY. Every literal the code
 * compares or emits comes from decode, and every command goes through runShellCommand.
 */
package com.umeng.download.pro;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceInfo2 {

    /**
     * Decoded once at class load and interned, so the match checks reuse the same instances
     * instead of decoding on every call.
     */
    private static final CharSequence unknownPrefix;
    private static final CharSequence displayMarker;
    private static final CharSequence vendorMarker;

    static {
        unknownPrefix = decode("").intern();
        displayMarker = decode("").intern();
        vendorMarker = decode("").intern();
    }

    /**
     * The first command is only a probe. Only when it prints a non-empty first line is the
     * prefixed string built from a second command plus Build.DISPLAY; otherwise "" tells
     * getRomVersion to use the raw display.
     */
    public static String getRomInfo() {
        if (hasExecResult()) {
            String stringBuilder = decode("").intern() + runShellCommand(
                    decode("").intern()) + decode("").intern() + Build.DISPLAY;
            return stringBuilder;
        }
        return "";
    }

    /**
     * Returns false for a null or empty manufacturer instead of throwing; otherwise it lower-cases
     * with the default locale before the substring test.
     */
    public static boolean isVendorMatch() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        return manufacturer.toLowerCase(Locale.getDefault()).contains(decode("").intern());
    }

    /**
     * Has no guard of its own; getRomVersion calls it only after isDisplayMatch succeeded.
     */
    public static String getDisplayVersion() {
        String stringBuilder = Build.DISPLAY + decode("").intern() + runShellCommand(
                decode("").intern());
        return stringBuilder;

    }

    /**
     * The first matching check wins, so a device that satisfies several detectors reports only the
     * earliest. getPropVersion runs once, and its result serves as both the test and the answer.
     * Example: if every check fails and getRomInfo returns "", the result is plain Build.DISPLAY.
     */
    public static String getRomVersion() {
        if (RomDetector.checkClassPresent()) {
            return getIncrementalInfo();
        } else if (RomDetector.checkDisplayOrUser()) {
            return getDisplayIfMatch();
        } else if (isVendorMatch()) {
            return getVendorInfo();
        } else {
            String prop = getPropVersion();
            if (!TextUtils.isEmpty(prop)) {
                return prop;
            } else if (hasPropMatch()) {
                return getEmuiInfo();
            } else if (isDisplayMatch()) {
                return getDisplayVersion();
            } else if (isBrandMatch()) {
                return getRomInfoAlt();
            } else {
                String romInfo = getRomInfo();
                return TextUtils.isEmpty(romInfo) ? Build.DISPLAY : romInfo;
            }
        }
    }

    // Runs the given command and returns the first line of its output.
    private static String runShellCommand(String command) {
        String result = "";
        BufferedReader reader = null;
        try {
            // A decoded prefix is joined to the command before exec; only the first output line is
            // read, and the process is destroyed without waiting for it to finish.
            Process process = Runtime.getRuntime().exec(decode("").intern() + command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // readLine gives null when the command prints nothing, while an exec failure leaves
            // result as "". Callers test with TextUtils.isEmpty, which treats both the same.
            result = reader.readLine();
            process.destroy();
        } catch (Throwable th) {
        } finally {
            DownloadUtils2.closeQuietly(reader);
        }
        return result;
    }

    public static String getRomInfoAlt() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(runShellCommand(decode("").intern()));
        stringBuilder.append(decode("").intern());
        stringBuilder.append(Build.DISPLAY);
        return stringBuilder.toString();
    }

    public static boolean isDisplayMatch() {
        return !TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.toLowerCase(Locale.getDefault()).contains(displayMarker);
    }

    /**
     * Manufacturer and brand are joined so that one lower-cased string can be searched for either
     * of two markers.
     */
    public static boolean isBrandMatch() {
        String combined = Build.MANUFACTURER + Build.BRAND;
        if (TextUtils.isEmpty(combined)) {
            return false;
        }
        String lower = combined.toLowerCase(Locale.getDefault());
        return lower.contains(decode("").intern())
                || lower.contains(decode("").intern());
    }

    /**
     * Returns the display string with its case kept when it contains the marker; null or no match
     * gives "".
     */
    public static String getDisplayIfMatch() {
        String display = Build.DISPLAY;
        if (display != null && display.toLowerCase(Locale.getDefault()).contains(decode("").intern())) {
            return display;
        } else {
            return "";
        }
    }

    /**
     * Reads one command line and searches it case-insensitively for vendorMarker; empty or null
     * output gives false.
     */
    public static boolean hasPropMatch() {
        String prop = runShellCommand(decode("").intern());
        return !TextUtils.isEmpty(prop) && prop.toLowerCase(Locale.getDefault()).contains(vendorMarker);
    }

    public static boolean hasExecResult() {
        String result = runShellCommand(decode("").intern());
        return !TextUtils.isEmpty(result);
    }

    /**
     * RomDetector.getSystemProperty may return null; that, or no match, yields "", which
     * getRomVersion reads as "try the next detector".
     */
    public static String getPropVersion() {
        String sysProp = RomDetector.getSystemProperty();
        if (sysProp != null && sysProp.toLowerCase(Locale.getDefault()).contains(decode("").intern())) {
            String stringBuilder = sysProp + decode("").intern() + Build.DISPLAY;
            return stringBuilder;
        } else {
            return "";
        }
    }

    /**
     * Re-checks isVendorMatch, so a direct call on a non-matching device returns "" rather than
     * running the command.
     */
    public static String getVendorInfo() {
        if (isVendorMatch()) {
            String stringBuilder = decode("").intern()
                    + runShellCommand(decode("").intern())
                    + decode("").intern() + Build.DISPLAY;
            return stringBuilder;
        } else {
            return "";
        }

    }

    /**
     * Same pattern as getVendorInfo, but it appends Build.VERSION.INCREMENTAL instead of
     * Build.DISPLAY.
     */
    public static String getIncrementalInfo() {
        if (RomDetector.checkClassPresent()) {
            String stringBuilder = decode("").intern() + runShellCommand(
                    decode("").intern()) + decode("").intern() + Build.VERSION.INCREMENTAL;
            return stringBuilder;
        } else {
            return "";
        }

    }

    /**
     * Joins the output of two separate commands around a decoded separator, with no guard;
     * getRomVersion calls it only after hasPropMatch.
     */
    public static String getEmuiInfo() {
        String stringBuilder = runShellCommand(
                decode("").intern())
                + decode("").intern()
                + runShellCommand(decode("").intern());
        return stringBuilder;

    }


    // Decodes an obfuscated string constant.
    private static String decode(String input) {
        // Each char is XORed with a key chosen by its index modulo four, or bit-inverted at
        // positions 3, 7, 11 and so on. The cast to char keeps only the low 16 bits of each key,
        // and empty input returns an empty string.
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x41d57));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x5865fec1));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x781f2bba));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
