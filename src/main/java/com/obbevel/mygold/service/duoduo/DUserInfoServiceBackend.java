/*
 * Declares the invite endpoints, one binding an invite code and one reading the invite activity
 * page, plus a paged goods list, along with their payload types. bind sends the code as a query
 * parameter on a POST and reads back only an int status. getGoods reuses the Good type from the
 * chat service interface instead of defining its own.
 */
package com.obbevel.mygold.service.duoduo;

import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DUserInfoServiceBackend {
    @POST("/invite-v3/bind")
    Call<bindres> bind(@Query("inviteCode") String invite);


    @GET("/invite-v3/info")
    Call<InviteActivityInfoModel> inviteInfo();

    public class InviteActivityInfoModel {
        public String head_image; // 头图
        public String left_time; // 活动倒计时
        public String rules; //  活动规则
        public String share_text; // 点击分享文案
        public String invite_code; // 邀请码 个人码
        public String status_desc; // 邀请成功和失败提示
        public String share_img_bg; // 分享悬浮窗图片
        public String skills; // 技巧文案
        public String skill_image; // 技巧图
        public List<MarqueeModel> marquee; // 跑马灯 数据集合

    }

    public class MarqueeModel {
        public String avatar; // 头像
        public String message; // 邀请成功文案
    }


    class ImageItem {
        public float width;
        public float height;
        public String url;
    }

    class VideoItem {
        public String rid;
        public String uid;
        public String avatar;

        public String img;
        public String video;
        public String comment;
        public String date;
        public String stars;
        public String author;
        public int follow;
        public int like;
        public String sImg;
        public String duration;
        public String key;
        public String title;
    }

    /**
     * The Java parameter is named from but is sent as keyword; start and limit are passed through
     * unchanged as ints chosen by the caller.
     */
    @GET("/mychat/reward/score-exchange-list")
    Call<List<ChatsServiceBackend.Good>> getGoods(@Query("keyword") String from,
                                                   @Query("start") int start,
                                                   @Query("limit") int limit);


    class bindres {
        public int status;
    }
}
