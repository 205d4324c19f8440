/*
 * Base for objects that build a launch Intent from a Context and a payload string. Subclasses
 * supply buildIntent, and isAvailable asks the PackageManager whether any activity resolves that
 * Intent. A null context means unavailable. An exception thrown while resolving is logged only
 * when DownloadLogger debug is on, and is then also reported as unavailable.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class BaseIntentHandler implements IntentFactory {
    protected final Context context;
    /**
     * Subclasses pass what the Intent needs here: a package name, a file or directory path, or
     * null when only the context matters.
     */
    protected final String payload;

    public BaseIntentHandler(Context context, String payload) {
        this.context = context;
        this.payload = payload;
    }

    public boolean isAvailable() {
        if(this.context == null) {
            return false;
        } else {
            // Built fresh on every check, so a subclass's current state is always what gets
            // resolved.
            Intent intent = this.buildIntent();
            try {
                // resolveActivity returns null when no installed activity matches the Intent; that
                // falls through to false.
                if (intent.resolveActivity(this.context.getPackageManager()) != null) {
                    return true;
                }
            } catch (Throwable ignored) {
                if(DownloadLogger.isDebugEnabled()) {
                    Log.e(decode("").intern(), decode("").intern(), ignored);
                }
            }

            return false;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String a) {
        // Each character is mapped by its index modulo 4: three positions are XORed with a
        // constant, and the fourth is bit-inverted. Casting back to char keeps only the low 16
        // bits of the XOR result.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 1:
                    b.append((char) (c ^ 0x58115a96));
                    break;
                case 0:
                    b.append((char) (c ^ 0x33069));
                    break;
                case 2:
                    b.append((char) (c ^ 0xec2399c1));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }
}
