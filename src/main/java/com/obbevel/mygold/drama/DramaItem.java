package com.obbevel.mygold.drama;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.obbevel.mygold.drama.model.DramaNextModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One drama (or story) as the server's lists give it, filled in further from the drama SDK and
 * the novel SDK. It travels to the player activities as the "drama" intent extra.
 */
public class DramaItem implements Parcelable {
    /** Source: "tt", "ks", "baidu" or "api". */
    public String src;
    public String id;
    public String title;
    public String introduce;
    public String coverImgUrl;
    /** 0 when all episodes are out; otherwise still updating. */
    public int status;
    public String statusDesc;
    public int totalOfEpisodes;
    public String type;
    public String classifyId;
    public String scriptName;
    public String scriptAuthor;
    /** Episode the user is at (or the SDK's index). */
    public int pos;
    /** Episode shown by the player. */
    public int current;
    public String scene;
    public String style;
    public String col3Desc;
    public String lookNum;
    /** Seconds, as text. */
    public String duration;
    public String originalVideoUrl;
    public String videoProgress;
    /** Liked. */
    public boolean history;
    public boolean isCard;
    /** A blank filler cell, not a drama. */
    public boolean itemFilling;
    /** Set on a group's title row: the title to show. */
    public String itemType;
    /** A group of dramas shown as one row. */
    public List<DramaItem> list;
    public DramaNextModel next;
    public boolean hasLoadSuccessFromSdk;
    /** Story items: the novel SDK's story and its cover image type. Not parcelled. */
    public NovStory novStory;
    public int storyCoverImgType;

    public DramaItem() {
    }

    /** A "tt" drama from the drama SDK. */
    public DramaItem(DJXDrama d) {
        src = "tt";
        id = "" + d.id;
        title = d.title;
        introduce = d.desc;
        pos = d.index;
        coverImgUrl = d.coverImage;
        status = d.status;
        totalOfEpisodes = d.total;
        type = d.type;
        scriptName = d.scriptName;
        scriptAuthor = d.scriptAuthor;
        hasLoadSuccessFromSdk = true;
    }

    /** The item's report fields (a HashMap of strings). */
    public Map toMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("src", src);
        map.put("id", id);
        map.put("title", title);
        map.put("pos", "" + pos);
        map.put("type", type);
        map.put("scene", scene);
        return map;
    }

    protected DramaItem(Parcel in) {
        src = in.readString();
        id = in.readString();
        title = in.readString();
        introduce = in.readString();
        coverImgUrl = in.readString();
        status = in.readInt();
        statusDesc = in.readString();
        totalOfEpisodes = in.readInt();
        type = in.readString();
        classifyId = in.readString();
        scriptName = in.readString();
        scriptAuthor = in.readString();
        pos = in.readInt();
        current = in.readInt();
        scene = in.readString();
        style = in.readString();
        col3Desc = in.readString();
        lookNum = in.readString();
        duration = in.readString();
        originalVideoUrl = in.readString();
        videoProgress = in.readString();
        history = in.readInt() != 0;
        isCard = in.readInt() != 0;
        itemFilling = in.readInt() != 0;
        itemType = in.readString();
        list = in.createTypedArrayList(CREATOR);
        if (in.readInt() != 0) {
            next = new DramaNextModel();
            next.action = in.readString();
            next.param = in.readString();
        }
        hasLoadSuccessFromSdk = in.readInt() != 0;
        storyCoverImgType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(introduce);
        dest.writeString(coverImgUrl);
        dest.writeInt(status);
        dest.writeString(statusDesc);
        dest.writeInt(totalOfEpisodes);
        dest.writeString(type);
        dest.writeString(classifyId);
        dest.writeString(scriptName);
        dest.writeString(scriptAuthor);
        dest.writeInt(pos);
        dest.writeInt(current);
        dest.writeString(scene);
        dest.writeString(style);
        dest.writeString(col3Desc);
        dest.writeString(lookNum);
        dest.writeString(duration);
        dest.writeString(originalVideoUrl);
        dest.writeString(videoProgress);
        dest.writeInt(history ? 1 : 0);
        dest.writeInt(isCard ? 1 : 0);
        dest.writeInt(itemFilling ? 1 : 0);
        dest.writeString(itemType);
        dest.writeTypedList(list);
        dest.writeInt(next != null ? 1 : 0);
        if (next != null) {
            dest.writeString(next.action);
            dest.writeString(next.param);
        }
        dest.writeInt(hasLoadSuccessFromSdk ? 1 : 0);
        dest.writeInt(storyCoverImgType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DramaItem> CREATOR = new Creator<DramaItem>() {
        @Override
        public DramaItem createFromParcel(Parcel in) {
            return new DramaItem(in);
        }

        @Override
        public DramaItem[] newArray(int size) {
            return new DramaItem[size];
        }
    };
}
