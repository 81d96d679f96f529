package com.obbevel.mygold.my;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The phone number a verification code was last requested for and when (milliseconds), kept in
 * MMKV (hence Parcelable) so a reopened dialog can resume the 60 s wait.
 */
public class BindPhoneModel implements Parcelable {
    public String phoneString;
    public long lastStartTime;

    public BindPhoneModel() {
    }

    protected BindPhoneModel(Parcel in) {
        phoneString = in.readString();
        lastStartTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneString);
        dest.writeLong(lastStartTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindPhoneModel> CREATOR = new Creator<BindPhoneModel>() {
        @Override
        public BindPhoneModel createFromParcel(Parcel in) {
            return new BindPhoneModel(in);
        }

        @Override
        public BindPhoneModel[] newArray(int size) {
            return new BindPhoneModel[size];
        }
    };
}
