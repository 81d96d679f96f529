/*
 * Declares two GET endpoints on an external ad-list service, using absolute URLs so that the
 * client's base URL is ignored. Both send the same platform, device identity, app id, media user
 * id and sign parameters. Both decode into GetListRes, whose data list holds AdItem entries.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YuwanServiceBackend {
    @GET("https://yuwanapi.xinliangxiang.com/v2/advert-list/recommend")
    Call<GetListRes> getList(@Query("platform") int platform,
                              @Query("deviceIdentity") String deviceIdentity,
                              @Query("appId") int appId,
                              @Query("mediaUserId") int mediaUserId,
                              @Query("sign") String sign);

    /**
     * Takes the same parameters and returns the same response type as getList; only the path
     * differs.
     */
    @GET("https://yuwanapi.xinliangxiang.com/v2/advert-list/playing")
    Call<GetListRes> atends(@Query("platform") int platform,
                             @Query("deviceIdentity") String deviceIdentity,
                             @Query("appId") int appId,
                             @Query("mediaUserId") int mediaUserId,
                             @Query("sign") String sign);

    class GetListRes {
        public int code;
        public String msg;
        public List<AdItem> data;
    }

    /**
     * isPlaying is the only boolean; rewards, times and sizes stay Strings, so any arithmetic on
     * them needs parsing first.
     */
    class AdItem {
        public boolean isPlaying;
        public int stageId;
        public int advertCateId;
        public int supportAndroidTen;
        public int stageNum;
        public String adName;
        public String mediaCurrencyName;
        public String userReceivedReward;
        public String avgReward;
        public String endTime;
        public String startTime;
        public String portraitPic;
        public String packageSize;
        public String appIcon;
        public String promoteTitle;
        public String promotePic;
        public String taskTotalReward;
    }
}
