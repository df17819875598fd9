package org.ixratec.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra "download" of the MESSAGE_PROGRESS broadcast. The receiver only reads it back and uses
 * none of its content, so it carries no fields.
 */
public class Download implements Parcelable {

    public Download() {
    }

    protected Download(Parcel in) {
    }

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
