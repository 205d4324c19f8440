/*
 * Tests whether device identifiers start with fixed prefixes: first a lowercased property value,
 * then Build.BRAND and Build.MANUFACTURER. getSystemProperty supplies the property by running a
 * command and reading its first output line. checkDisplayOrUser compares Build.DISPLAY and
 * Build.USER against fixed values. checkClassPresent probes once whether a class loads and records
 * a hit in the shared UploadFlags.classPresent.
 */
package com.umeng.download.pro;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public class RomDetector {

    /**
     * Set to true after the first probe whether or not the class was found, so later calls skip
     * Class.forName.
     */
    private static boolean classPresentStatus;

    /**
     * A null or empty argument makes it run the command to fetch the property itself. A prefix
     * match returns true at once; otherwise the brand and manufacturer check decides, whatever the
     * property held.
     */
    public static boolean isTargetRom(String propertyValue) {

        if (TextUtils.isEmpty(propertyValue)) {
            propertyValue = getSystemProperty();
        }
        if (!TextUtils.isEmpty(propertyValue)) {
            propertyValue = propertyValue.toLowerCase(Locale.getDefault());
            if (propertyValue.startsWith(qry("").intern())) {
                return true;
            }
        }
        return checkBrandOrManufacturer();
    }


    /**
     * Brand is checked before manufacturer, and any Throwable while reading them gives false.
     */
    public static boolean checkBrandOrManufacturer() {
        try {
            if (!TextUtils.isEmpty(Build.BRAND)) {
                if (Build.BRAND.toLowerCase(Locale.getDefault()).startsWith(qry("").intern())) {
                    return true;
                }
            }
            if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
                if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).startsWith(qry("").intern())) {
                    return true;
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }



    /**
     * DISPLAY only has to contain its value, while USER must equal its value exactly.
     */
    public static boolean checkDisplayOrUser() {
        return Build.DISPLAY.contains(qry("").intern()) || Build.USER.equals(qry("").intern());
    }

 
    public static String getSystemProperty() {
        final String qryName = qry("").intern();
        return execAndReadLine(qryName);
    }
    
    /**
     * Builds the command as a qry prefix followed by the argument. Runtime.exec(String) splits it
     * on whitespace and runs it without a shell. Returns the first line of standard output, or
     * null when exec fails or the output is empty.
     */
    private static String execAndReadLine(final String command) {
        BufferedReader bufferedReader = null;
        Process process;
        String line = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(qry("").intern());
            sb.append(command);
            process = Runtime.
                    getRuntime()
                    .exec(
                            sb.toString()
                    );
            bufferedReader = new BufferedReader(
                    new InputStreamReader(
                            process.getInputStream()),
                    1024);
            line = bufferedReader.readLine();
            bufferedReader.close();
            return line;
        } catch (final Throwable ignore) {
        } finally {
            DownloadUtils2.closeQuietly(bufferedReader);
        }
        return line;
    }

    // Checks once whether a class is available and records the result in the crash upload flag.
    public static boolean checkClassPresent() {
        // Only the first call probes. A failed lookup reaches the final return through the
        // exception, because Class.forName throws instead of returning null.
        if (!classPresentStatus) {
            try {
                if (Class.forName(qry("").intern()) != null) {
                    com.bytedance.tea.crash.upload.UploadFlags.classPresent = true;
                    classPresentStatus = true;
                    return com.bytedance.tea.crash.upload.UploadFlags.classPresent;
                }
            } catch (Exception ignore) {
            }
            // UploadFlags.classPresent is not set here, so after a miss callers get whatever value
            // that field already held.
            classPresentStatus = true;
        }
        return com.bytedance.tea.crash.upload.UploadFlags.classPresent;
    }

    
    // Decodes an obfuscated string constant.
    private static String qry(String cp) {
    	StringBuilder stringBuilder = new StringBuilder();
    	char[] value = cp.toCharArray();
    	
    	// Position-keyed transform with this class's own masks: XOR by index mod 4 and inversion
    	// of every fourth char, truncated to 16 bits by the char cast.
    	for(int i = 0; i < value.length;++i) {
    		switch(i%4) {
			case 0:
				stringBuilder.append((char)(value[i]^0x301b0));
				break;
			case 1:
				stringBuilder.append((char)(value[i]^0x56da6d3d));
				break;
			case 2:
				stringBuilder.append((char)(value[i]^0x15ab6a88));
				break;
			default:
				stringBuilder.append((char)(~value[i]));
				break;
    		}
    	}
    	
    	return stringBuilder.toString();
    }
}
