package com.obbevel.kdvideo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A per-day counter kept in MMKV (hence Parcelable): num is how many times it counted, lastTime
 * (milliseconds) the last count, which tells whether num still belongs to today.
 */
public class CacheDayNumModel implements Parcelable {
    public int num;
    public long lastTime;

    public CacheDayNumModel() {
    }

    protected CacheDayNumModel(Parcel in) {
        num = in.readInt();
        lastTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num);
        dest.writeLong(lastTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CacheDayNumModel> CREATOR = new Creator<CacheDayNumModel>() {
        @Override
        public CacheDayNumModel createFromParcel(Parcel in) {
            return new CacheDayNumModel(in);
        }

        @Override
        public CacheDayNumModel[] newArray(int size) {
            return new CacheDayNumModel[size];
        }
    };
}
