/*
 * Collects app, display, locale, ROM, network, carrier and host-defined values into one JSON
 * object used for crash reports. create builds an instance and fills that object in a fixed order;
 * mergeParams, putAppId and putChannel then add caller values to the same object and return it.
 * Most collectors catch their own exceptions, so a failure keeps the entries written so far and
 * skips the rest of that collector.
 */
package com.umeng.download.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    /**
     * Per-char XOR mapping keyed on index mod 4; -1 here flips every bit just as ~0 does.
     */
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x42009));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x586ff389));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x83d529a6));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ -1));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Shared output that every put method and mergeParams write into; getJson returns it directly,
     * so callers see later changes.
     */
    private JSONObject data = new JSONObject();

    private Context context;
    /**
     * Keys whose caller-supplied values mergeParams tries to store as integers.
     */
    private static final String[] intKeys = {
            decode("").intern(),
            decode("").intern(), decode("").intern(),
            decode("")
                    .intern()};

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public JSONObject getJson() {
        return data;
    }

    /**
     * On API 21+ with at least one supported ABI, joins them all in the platform's preference
     * order with a separator; older devices use the single CPU_ABI. An empty result or any
     * exception yields a fixed fallback string.
     */
    private String getCpuAbi() {
        try {
            StringBuilder sb = new StringBuilder();
            if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS.length > 0) {
                for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                    sb.append(Build.SUPPORTED_ABIS[i]);
                    if (i != Build.SUPPORTED_ABIS.length - 1) {
                        sb.append(decode("").intern());
                    }
                }
            } else {
                sb = new StringBuilder(Build.CPU_ABI);
            }
            if (TextUtils.isEmpty(sb.toString())) {
                return decode("").intern();
            } else {
                return sb.toString();
            }
        } catch (Exception e) {
            DebugLog.logWarning(e);
            return decode("").intern();
        }
    }

    /**
     * Labels the density bucket: low, high and xhigh each get their own label, while medium and
     * any other value, such as 480 dpi, take the default. Stores the raw dpi, that label and the
     * resolution as height, separator, width; an exception drops whatever is not yet written.
     */
    private void putDisplayInfo(JSONObject map) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            String density;
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    density = decode("").intern();
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    density = decode("").intern();
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    density = decode("").intern();
                    break;
                default:
                    density = decode("").intern();
                    break;
            }
            map.put(decode("").intern(), metrics.densityDpi);
            map.put(decode("").intern(), density);
            map.put(decode("").intern(), metrics.heightPixels
                    + decode("").intern() + metrics.widthPixels);
        } catch (Exception e) {
        }
    }

    /**
     * Adds the app label only when the manifest gives a string resource for it (labelRes above 0),
     * then fixed values, OS version, SDK level, model, brand, manufacturer and CPU ABI; a failed
     * package lookup or label read skips every later field.
     */
    @SuppressLint("MissingPermission")
    private void putAppInfo(JSONObject map) {
        try {
            String packageName = context.getPackageName();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            if (pinfo.applicationInfo != null
                    && pinfo.applicationInfo.labelRes > 0) {
                map.put(decode("").intern(),
                        context.getString(pinfo.applicationInfo.labelRes));
            }
            map.put(decode("").intern(), 22130);
            map.put(decode("").intern(),
                    decode("").intern());
            map.put(decode("").intern(),
                    decode("").intern());
            map.put(decode("").intern(), getOsVersion());
            map.put(decode("").intern(), Build.VERSION.SDK_INT);
            map.put(decode("").intern(),
                    Build.MODEL);
            map.put(decode("").intern(),
                    Build.BRAND);
            map.put(decode("").intern(), Build.MANUFACTURER);
            map.put(decode("").intern(), getCpuAbi());
        } catch (Exception e) {
        }
    }

    /**
     * Adds the resource locale's language and the default locale's country, each only when
     * non-empty, then the time zone in whole hours.
     */
    private void putLocaleInfo(JSONObject map) {
        try {
            String localeLang = context.getResources().getConfiguration().locale
                    .getLanguage();
            if (!TextUtils.isEmpty(localeLang)) {
                map
                        .put(decode("").intern(),
                                localeLang);
            }
            String country = Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(country)) {
                map.put(decode("").intern(), country);
            }
            // Raw offset ignores daylight saving, and integer division truncates: UTC+5:30 is
            // 19,800,000 ms, giving 5, and UTC-3:30 gives -3. Results are clamped to -12..12, so
            // UTC+14 is stored as 12.
            int timezone = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
            if (timezone < -12) {
                timezone = -12;
            } else if (timezone > 12) {
                timezone = 12;
            }
            map.put(decode("").intern(), timezone);
        } catch (Exception e) {
        }
    }

    /**
     * Merges caller params into data and returns it; null params leave data unchanged, and any
     * failure still returns what was merged so far.
     */
    public JSONObject mergeParams(Map<String, Object> params) {
        try {
            if (params == null) {
                return data;
            }
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Keys already present, for example from create, keep their collected value; this
                // first pass only fills gaps.
                if (!data.has(entry.getKey())) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
            // For integer keys the caller's value replaces any existing one: a String like "42"
            // becomes 42, while "4x" or a non-String value, which fails the cast, is stored as
            // given.
            for (String key : intKeys) {
                if (params.containsKey(key)) {
                    try {
                        int v = Integer.parseInt((String) params.get(key));
                        data.put(key, v);
                    } catch (Exception e) {
                        data.put(key, params.get(key));
                    }
                }
            }
            // Only when one key is given and another is not, a String value is parsed to an int
            // and stored; a parse failure here is not caught locally, so the outer catch ends the
            // merge and the block below is skipped.
            if (params.containsKey(decode("").intern())
                    && !params.containsKey(decode("").intern())) {
                int vc = Integer.parseInt((String) params.get(decode("").intern()));
                data.put(decode("").intern(), vc);
            }
            // When this key is given, its value is copied under another key and a key is removed
            // from data.
            if (params.containsKey(decode("").intern())) {
                data.put(decode("").intern(), params.get(decode("").intern()));
                data.remove(decode("").intern());
            }
        } catch (Throwable e) {
        }
        return data;
    }

    /**
     * Takes the first detector check that matches; only when neither matches is the system
     * property read, prefixed when it is the target ROM and followed by a separator when
     * non-empty. The build's incremental version is appended in every case, and a ROM version from
     * DeviceInfo2 is stored under its own key.
     */
    private void putRomInfo(JSONObject sb) {
        StringBuilder rom = new StringBuilder();
        try {
            if (RomDetector.checkClassPresent()) {
                rom.append(decode("").intern());
            } else if (RomDetector.checkDisplayOrUser()) {
                rom.append(decode("").intern());
            } else {
                String prop = RomDetector.getSystemProperty();
                if (RomDetector.isTargetRom(prop)) {
                    rom.append(decode("").intern());
                }
                if (!TextUtils.isEmpty(prop)) {
                    rom.append(prop);
                    rom.append(decode("").intern());
                }
            }
            rom.append(Build.VERSION.INCREMENTAL);
            if (rom.length() > 0) {
                sb.put(decode("").intern(), rom.toString());
            }
            sb.put(decode("").intern(), DeviceInfo2.getRomVersion());
        } catch (Throwable e) {
        }
    }

    /**
     * Fills data in this order; because JSONObject.put replaces values, a later collector writing
     * an existing key wins, and custom params go last.
     */
    public static DeviceInfo create(Context context) {
        DeviceInfo di = new DeviceInfo(context);
        JSONObject json = di.getJson();
        di.putAppInfo(json);
        di.putDisplayInfo(json);
        di.putLocaleInfo(json);
        di.putRomInfo(json);
        di.putDeviceId(json);
        di.putCarrierInfo(json);
        di.putCustomParams(json);
        return di;
    }

    /**
     * Returns the release string unchanged when it contains a marker, otherwise with a suffix
     * appended.
     */
    private String getOsVersion() {
        String releaseStr = Build.VERSION.RELEASE;
        if (releaseStr.contains(decode("")
                .intern())) {
            return releaseStr;
        }
        return releaseStr + decode("").intern();
    }

    /**
     * Adds the network operator's name and its numeric MCC+MNC code, each only when non-empty; a
     * null TelephonyManager adds neither.
     */
    private void putCarrierInfo(JSONObject map) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(decode("")
                            .intern());
            if (tm != null) {
                String carrierName = tm.getNetworkOperatorName();
                if (!TextUtils.isEmpty(carrierName)) {
                    map.put(decode("").intern(),
                            carrierName);
                }
                String carrierCode = tm.getNetworkOperator();
                if (!TextUtils.isEmpty(carrierCode)) {
                    map.put(decode("").intern(),
                            carrierCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any app id from create or mergeParams; with a null appId, org.json's put removes
     * the key instead.
     */
    public JSONObject putAppId(String appId) {

        try {
            data.put(decode("").intern(), appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * An empty or null channel is skipped, so a channel already in data stays.
     */
    public JSONObject putChannel(String channel) {

        try {
            if (!TextUtils.isEmpty(channel))
                data.put(decode("").intern(), channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Copies the session's config map into a nested object under one key, skipping empty keys and
     * null values; a missing session or map adds nothing. The parameter shadows the field, and
     * create passes the field itself.
     */
    private void putCustomParams(JSONObject data) {
        AppInfoProvider session = GlobalContext.getSession();
        if (session == null || data == null)
            return;
        Map<String, Object> customParams = session.getConfigMap();
        if (customParams == null)
            return;
        try {
            JSONObject params = new JSONObject();
            for (String key : customParams.keySet()) {
                if (TextUtils.isEmpty(key))
                    continue;
                Object value = customParams.get(key);
                if (value != null) {
                    params.put(key, value);
                }
            }
            data.put(decode("").intern(), params);
        } catch (Exception e) {
            DebugLog.logWarning(e);
        }
    }

    /**
     * Stores only the network type name from NetworkUtils; no device identifier is read here.
     */
    private void putDeviceId(JSONObject data) {
        try {

            data.put(decode("").intern(),
                    NetworkUtils.getNetworkTypeName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
