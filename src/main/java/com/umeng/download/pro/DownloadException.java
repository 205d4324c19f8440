/*
 * Carries a download failure as an int error code and a message, and passes between processes in a
 * Parcel as just those two values. The constructor that takes a Throwable turns the cause into
 * text through DownloadUtils2 and records it with initCause, but only the code and the message
 * survive parceling.
 */
package com.umeng.download.pro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download's failure: an error code and its message. It crosses processes in a Parcel.
 */
public class DownloadException extends Exception implements Parcelable {

    public static final Parcelable.Creator<DownloadException> CREATOR = new Parcelable.Creator<DownloadException>() {
        @Override
        public DownloadException createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes, code first and then message, so the two
            // methods must change together.
            return new DownloadException(in.readInt(), in.readString());
        }

        @Override
        public DownloadException[] newArray(int size) {
            return new DownloadException[size];
        }
    };

    private final int errorCode;
    /**
     * This is not final, so setErrorMessage can replace the text that getMessage and toString
     * report, while the message passed to super stays as it was.
     */
    private String errorMessage;

    public DownloadException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public DownloadException(int errorCode, Throwable cause) {
        this(errorCode, DownloadUtils2.getThrowableText(cause));
        initCause(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }
}
