/*
 * Builds a launch Intent entirely from a JSON description. The JSON supplies the action, an
 * optional category, flags, a data URI template and an extra key. The payload path is formatted
 * into the URI and also stored under that extra key. Typed extras are copied from two parallel
 * JSON objects, one holding values and one holding type names. buildIntent returns null when no
 * action is given.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonIntentHandler extends BaseIntentHandler {
    /**
     * Supplies every Intent field; only the payload comes from the base class.
     */
    private final JSONObject intentJson;

    public JsonIntentHandler(Context ctx, String pkg, JSONObject json) {
        super(ctx, pkg);
        this.intentJson = json;
    }

    @Override
    public Intent buildIntent() {
        String act = this.intentJson.optString(decode("").intern(), "");
        String cat = this.intentJson.optString(decode("").intern(), "");
        // The default 1342210048 is 0x50010000, which combines FLAG_ACTIVITY_NO_HISTORY,
        // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_NO_ANIMATION.
        int flag = this.intentJson.optInt(decode("").intern(), 1342210048);
        String pkgKey = this.intentJson.optString(decode("").intern(), "");
        String uri = this.intentJson.optString(decode("").intern(), "");

        JSONObject extras = this.intentJson.optJSONObject(decode("").intern());
        JSONObject extraTypes = this.intentJson.optJSONObject(decode("").intern());
        // Without an action there is nothing to resolve, so null is returned.
        if(TextUtils.isEmpty(act)) {
            return null;
        } else {
            Intent intent = new Intent(act);
            if(!TextUtils.isEmpty(cat)) {
                intent.addCategory(cat);
            }

            if(!TextUtils.isEmpty(uri)) {
                try {
                    // The URI string is a format template, and the payload fills its placeholder.
                    // A malformed template throws; that is caught, and the Intent is simply left
                    // without data.
                    intent.setData(Uri.parse(String.format(uri, payload)));
                } catch (Throwable ignored) {
                }
            }

            // setFlags replaces any existing flags instead of adding to them.
            intent.setFlags(flag);
            if(!TextUtils.isEmpty(pkgKey)) {
                intent.putExtra(pkgKey, payload);
            }

            applyExtras(intent, extras, extraTypes);
            return intent;
        }
    }

    /**
     * Runs only when both objects exist and hold the same number of keys. Key names are not
     * compared, so a values key absent from types gives an empty type name from optString, which
     * matches no type and is skipped.
     */
    private static void applyExtras(Intent intent, JSONObject extras, JSONObject types) {
        if(extras != null && types != null && extras.length() == types.length() && intent != null) {
            Iterator keys = extras.keys();
            if(keys != null) {
                while(keys.hasNext()) {
                    String key = (String) keys.next();
                    String type = types.optString(key);
                    if(type != null) {
                        putTypedExtra(extras, key, type, intent);
                    }
                }
            }
        }
    }

    // Maps the declared type name of an extra to the matching JSON getter.
    private static void putTypedExtra(JSONObject src, String key, String type, Intent intent) {
        int typeIndex;
        switch(type.hashCode()) {
            case -1325958191:
                if(type.equals(decode("").intern())) {
                    typeIndex = 3;
                    break;
                }
                typeIndex = -1;
                break;
            case -891985903:
                if(type.equals(decode("").intern())) {
                    typeIndex = 4;
                    break;
                }
                typeIndex = -1;
                break;
            case 104431:
                if(type.equals(decode("").intern())) {
                    typeIndex = 0;
                    break;
                }
                typeIndex = -1;
                break;
            case 3327612:
                if(type.equals(decode("").intern())) {
                    typeIndex = 2;
                    break;
                }
                typeIndex = -1;
                break;
            case 64711720:
                if(type.equals(decode("").intern())) {
                    typeIndex = 1;
                    break;
                }
                typeIndex = -1;
                break;
            default:
                typeIndex = -1;
                break;
        }
        switch(typeIndex) {
            case 0:
                // The opt getters fall back to 0, false, NaN or an empty string when a value is
                // missing or cannot be converted, so an extra is still added in that case.
                intent.putExtra(key, src.optInt(key));
                break;
            case 1:
                intent.putExtra(key, src.optBoolean(key));
                break;
            case 2:
                intent.putExtra(key, src.optLong(key));
                break;
            case 3:
                intent.putExtra(key, src.optDouble(key));
                break;
            case 4:
                intent.putExtra(key, src.optString(key));
                break;
            default:
                break;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 1:
                    b.append((char) (c ^ 0x56afbd9f));
                    break;
                case 0:
                    b.append((char) (c ^ 0x289c5));
                    break;
                case 2:
                    b.append((char) (c ^ 0x7a63686e));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }

}
