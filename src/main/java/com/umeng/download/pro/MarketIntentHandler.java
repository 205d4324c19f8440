/*
 * Builds an Intent whose data URI is a fixed prefix followed by this app's own package name. There
 * is no payload, since the context provides everything needed.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketIntentHandler extends BaseIntentHandler {
    public MarketIntentHandler(Context context) {
        super(context, (String) null);
    }

    @Override
    public Intent buildIntent() {
        // Reads the package name from the context, which isAvailable has already checked is
        // non-null.
        Intent intent = new Intent(decode("").intern(), Uri.parse(decode("").intern() + this.context.getPackageName()));
        // 0x40000000 is FLAG_ACTIVITY_NO_HISTORY, 0x800000 is FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        // and 0x10000000 is FLAG_ACTIVITY_NEW_TASK. NEW_TASK lets the Intent be started from a
        // non-activity context.
        intent.addFlags(1073741824);
        intent.addFlags(8388608);
        intent.addFlags(268435456);
        return intent;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 1:
                    b.append((char) (c ^ 0x5683a202));
                    break;
                case 0:
                    b.append((char) (c ^ 0x2049f));
                    break;
                case 2:
                    b.append((char) (c ^ 0xdd738d1c));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }
}
