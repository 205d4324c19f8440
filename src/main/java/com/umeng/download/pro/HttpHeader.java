/*
 * Holds one immutable HTTP header name and value that can cross process boundaries as a Parcelable
 * and can be sorted by name. Equality and hashing use both fields while ordering uses the name
 * only, so headers Accept=a and Accept=b compare as 0 yet are not equal.
 */
package com.umeng.download.pro;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HttpHeader implements Parcelable, Comparable {

    /**
     * Rebuilds headers through the Parcel constructor, which reads name then value in the order
     * writeToParcel writes them; changing one side requires changing the other.
     */
    public static final Creator<HttpHeader> CREATOR = new Creator<HttpHeader>() {
        public HttpHeader createFromParcel(Parcel source) {
            return new HttpHeader(source);
        }

        public HttpHeader[] newArray(int size) {
            return new HttpHeader[size];
        }
    };
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    protected HttpHeader(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    // orders by name only; a null name sorts first
    @Override
    public int compareTo(Object obj) {
        // Returns only -1, 0 or 1. Names equal by TextUtils.equals, including both null, give 0;
        // otherwise the sign of String.compareTo is used, so Accept against Host yields -1. A
        // non-HttpHeader argument makes this header sort after it.
        if (obj instanceof HttpHeader) {
            if (TextUtils.equals(name, ((HttpHeader) obj).getName())) {
                return 0;
            } else if (name == null) {
                return -1;
            }
            int result = name.compareTo(((HttpHeader) obj).getName());
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
            return 0;
        }
        return 1;
    }

    /**
     * Same index-modulo-4 scheme as in ChunkFileWriter, with its own constants.
     */
    private static String unscrambleText(String input) {
        StringBuilder result = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x53943));
                    break;
                case 1:
                    result.append((char) (c ^ 0x59fb6e48));
                    break;
                case 2:
                    result.append((char) (c ^ 0x14d27b64));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so a subclass instance is never equal to a plain
        // HttpHeader.
        if (o == null || getClass() != o.getClass()) return false;
        HttpHeader that = (HttpHeader) o;
        if (TextUtils.equals(this.name, that.name) && TextUtils.equals(this.value, that.value)) {
            return true;
        }
        return false;
    }

    /**
     * Combines both fields as equals does, with null counting as 0, so equal headers hash alike; a
     * header with both fields null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = this.name == null ? 0 : this.name.hashCode();
        return (31 * result) + (this.value != null ? this.value.hashCode() : 0);
    }
}
