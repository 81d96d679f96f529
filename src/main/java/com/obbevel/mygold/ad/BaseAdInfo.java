package com.obbevel.mygold.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The last bid result of one ad position, kept in MMKV (hence Parcelable). timestamp is in seconds.
 */
public class BaseAdInfo implements Parcelable {
    public String sdkName;
    public String slotId;
    public String ecpm;
    public int position;
    public int biddingType;
    public boolean failed;
    public boolean dropped;
    public long timestamp;
    public String traceId;

    public BaseAdInfo() {
    }

    protected BaseAdInfo(Parcel in) {
        sdkName = in.readString();
        slotId = in.readString();
        ecpm = in.readString();
        position = in.readInt();
        biddingType = in.readInt();
        failed = in.readByte() != 0;
        dropped = in.readByte() != 0;
        timestamp = in.readLong();
        traceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sdkName);
        dest.writeString(slotId);
        dest.writeString(ecpm);
        dest.writeInt(position);
        dest.writeInt(biddingType);
        dest.writeByte((byte) (failed ? 1 : 0));
        dest.writeByte((byte) (dropped ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(traceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseAdInfo> CREATOR = new Creator<BaseAdInfo>() {
        @Override
        public BaseAdInfo createFromParcel(Parcel in) {
            return new BaseAdInfo(in);
        }

        @Override
        public BaseAdInfo[] newArray(int size) {
            return new BaseAdInfo[size];
        }
    };
}
