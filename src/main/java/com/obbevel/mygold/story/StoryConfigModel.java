/*
 * Holds the story lock settings (the prompt shown on a locked chapter, the chapter where unlocking
 * starts, the gap between locked chapters and a countdown) and carries them between Android
 * components as a Parcelable.
 */
package com.obbevel.mygold.story;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class StoryConfigModel implements Parcelable {
    public String storyLockText;
    public int unlockStartPosition; // 起始解锁章节
    public int unlockInterval; // 章节间隔
    public int countDownTime; // 倒计时时间

    public StoryConfigModel() {
    }

    /**
     * Fills fallback values: unlocking from chapter 1, an interval of 0 and a countdown of 3. The
     * no-arg constructor leaves the fields at null and 0 until this is called.
     */
    public void defaultConfig() {
        storyLockText = "点击观看视频解锁当前章节";
        unlockStartPosition = 1;
        unlockInterval = 0;
        countDownTime = 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly, or values land
        // in the wrong fields.
        dest.writeString(this.storyLockText);
        dest.writeInt(this.unlockStartPosition);
        dest.writeInt(this.unlockInterval);
        dest.writeInt(this.countDownTime);
    }


    public StoryConfigModel(Parcel in) {
        this.storyLockText = in.readString();
        this.unlockStartPosition = in.readInt();
        this.unlockInterval = in.readInt();
        this.countDownTime = in.readInt();
    }

    public static final Parcelable.Creator<StoryConfigModel> CREATOR = new Parcelable.Creator<StoryConfigModel>() {
        @Override
        public StoryConfigModel createFromParcel(Parcel source) {
            return new StoryConfigModel(source);
        }

        @Override
        public StoryConfigModel[] newArray(int size) {
            return new StoryConfigModel[size];
        }
    };
}
