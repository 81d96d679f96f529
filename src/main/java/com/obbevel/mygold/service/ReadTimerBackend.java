/*
 * Declares the HTTP calls for the read timer, dramas and stories, together with the request and
 * reply shapes they use. Retrofit builds the implementation, and each method returns a Call that
 * the caller must execute or enqueue. The four timer calls post no data or a ReadRequest. Three of
 * them answer with a ReadTimerState, which a later ReadRequest carries back in its state field.
 * Drama and story lists page with offset and limit. Unlocking pairs a GET that reports what the
 * unlock needs with a POST that carries an UnlockDramaReq body.
 */
package com.obbevel.mygold.service;

import com.obbevel.mygold.drama.DramaFeedModel;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.HotDramaModel;
import com.obbevel.mygold.drama.model.DramaGroupModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the reading/watching timer and for dramas and stories: lists, likes,
 * history, unlocking episodes and the reward cover's home info.
 */
public interface ReadTimerBackend {

    /**
     * The ReadRequest goes as the JSON body, written by whichever converter the Retrofit instance
     * was built with.
     */
    @POST("/read-timer/read")
    Call<ReadTimerState> read(@Body ReadRequest request);

    @POST("/read-timer/report")
    Call<ReadTimerState> report(@Body ReadRequest request);

    /**
     * Takes the same body and gives the same reply as read and report; only the path differs.
     */
    @POST("/read-timer/report-reward-ad-complete")
    Call<ReadTimerState> reportRewardAdComplete(@Body ReadRequest request);

    /**
     * Sends no body or parameters, and the reply holds only an amount.
     */
    @POST("/read-timer/report-egg-reward")
    Call<EggRewardResponse> reportEggReward();

    /**
     * Retrofit leaves a null keyword or type out of the query string, while offset and limit are
     * primitives and so are always sent.
     */
    @GET("/dramas/v4")
    Call<GetDramasResV4> getDramasV4(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    /**
     * Same parameters as getDramasV4, but the items come back as DramaGroupModel groups instead of
     * flat DramaItem entries.
     */
    @GET("/dramas/v5")
    Call<GetDramasResV5> getDramasV5(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    /**
     * The reply is a bare JSON array of items, with no wrapper object.
     */
    @GET("/dramas/history-v4")
    Call<List<DramaItem>> getDramasHistoryV4(@Query("from") String from, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/dramas/leaderboard")
    Call<HotDramaModel> getDramaLeaderboard(@Query("type") String type);

    @GET("/dramas/feed")
    Call<DramaFeedModel> getDramaFeedList(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/stories/list")
    Call<StoryHomeModel> getStoryList(@Query("from") String from, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    /**
     * Everything travels as query parameters even though this is a POST; Call<Void> means the
     * reply body is not parsed.
     */
    @POST("/dramas/like")
    Call<Void> like(@Query("src") String src, @Query("id") String id, @Query("pos") String pos, @Query("title") String title);

    @POST("/dramas/unlike")
    Call<Void> unLike(@Query("src") String src, @Query("id") String id, @Query("pos") String pos, @Query("title") String title);

    @POST("/dramas/comment")
    Call<Void> commentDrama(@Query("id") String id, @Query("src") String src, @Query("reason") String reason);

    /**
     * The ints pos and total are always sent, unlike the String pos of like and tryUnlockDrama,
     * and any null string is dropped from the query.
     */
    @POST("/dramas/video-completed")
    Call<Void> dramaVideoCompleted(@Query("src") String src, @Query("id") String id, @Query("pos") int pos, @Query("total") int total, @Query("title") String title, @Query("type") String type, @Query("from") String from, @Query("scene") String scene);

    /**
     * The reply body is parsed as a single Integer.
     */
    @POST("/dramas/report-sex")
    Call<Integer> reportDramaSex(@Query("sex") String sex);

    @GET("/dramas/video-home-info")
    Call<VideoHomeInfoRes> getVideoHomeInfo(@Query("scene") String scene);

    /**
     * Takes the same src, id and pos strings as like, as query parameters on a GET.
     */
    @GET("/dramas/try-unlock")
    Call<TryUnlockDramaRes> tryUnlockDrama(@Query("src") String src, @Query("id") String id, @Query("pos") String pos, @Query("scene") String scene, @Query("refer") String refer);

    /**
     * Unlike tryUnlockDrama, this sends its data as a JSON body built from an UnlockDramaReq.
     */
    @POST("/dramas/unlock")
    Call<UnlockDramaRes> unlockDrama(@Body UnlockDramaReq req);

    /**
     * One timer report: which page is read, for how long (seconds) and the state the last reply
     * gave.
     */
    final class ReadRequest {
        /**
         * Public fields with no accessors, so the body's JSON keys follow these field names.
         */
        public String type;
        public String source;
        public int duration;
        public ReadTimerState state;

        /**
         * Copies the four arguments as given, without checks; a null state is simply passed on in
         * the body.
         */
        public static ReadRequest create(String type, String source, int duration, ReadTimerState state) {
            ReadRequest request = new ReadRequest();
            request.type = type;
            request.source = source;
            request.duration = duration;
            request.state = state;
            return request;
        }
    }

    final class EggRewardResponse {
        public int amount;
    }

    /**
     * One page of the flat drama list together with its tab names and the search box hint.
     */
    final class GetDramasResV4 {
        public List<String> types;
        public List<DramaItem> all;
        public List<DramaItem> cardItems;
        public int gapNum;
        public String searchPlaceHold;
        public String rewardPd;
        public List<String> commentOptions;
    }

    /**
     * The V4 shape without cardItems, gapNum and rewardPd, and with grouped entries in all.
     */
    final class GetDramasResV5 {
        public List<String> types;
        public List<DramaGroupModel> all;
        public String searchPlaceHold;
        public List<String> commentOptions;
    }

    /**
     * Holds the same three kinds of data as the V5 reply, but with flat DramaItem entries.
     */
    final class StoryHomeModel {
        public List<String> types;
        public List<DramaItem> all;
        public String searchPlaceHold;
    }

    /**
     * dramaSrc, dramaId and dramaPos are strings, matching the src, id and pos query values of
     * tryUnlockDrama; adCompleted and ad describe the ad shown first.
     */
    final class UnlockDramaReq {
        public String dramaSrc;
        public String dramaId;
        public String dramaPos;
        public String name;
        public String image;
        public String refer;
        public int action;
        public boolean adCompleted;
        public String ad;
    }

    /**
     * exp and rmb come as strings, so the client shows or parses them itself.
     */
    final class UnlockDramaRes {
        public int unlockCount;
        public String exp;
        public String rmb;
        public String message;
        public String preloadAd;
        public int preloadTADV;
        public int preloadAdType;
    }

    /**
     * Besides the login and ad flags, this holds a whole prompt: style, title, desc, icon, two
     * button labels and a countdown for the button.
     */
    final class TryUnlockDramaRes {
        public boolean requireLogin;
        public boolean showAd;
        public int adType;
        public String adCode;
        public int likes;
        public int unlockCount;
        public int style;
        public String title;
        public String desc;
        public int icon;
        public String button;
        public String button2;
        public int btCountDownTime;
        public int action;
    }

    /**
     * Made of seven entry blocks (auto, wd, sign, task, cat, vip and saving); each block ends in
     * an action string and two parameter strings.
     */
    final class VideoHomeInfoRes {
        public boolean unlockAll;
        public boolean useV3;
        public String avatar;
        public int level;
        public String balance;
        public int playStyle;
        public String autoAction;
        public String autoParam0;
        public String autoParam1;

        /**
         * In this block and those below, the show flag, hot flag and finger flag are separate
         * booleans, so each can be set without the others.
         */
        public boolean showWithdraw;
        public String wdTip;
        public boolean finger1;
        public String wdAction;
        public String wdParam0;
        public String wdParam1;

        public boolean showSign;
        public boolean signHot;
        public String signTitle;
        public String signDesc;
        public String sgTip;
        public boolean finger2;
        public String signAction;
        public String signParam0;
        public String signParam1;

        public boolean showTasks;
        public boolean taskHot;
        public String taskName;
        public String taskDesc;
        public boolean finger3;
        public String taskAction;
        public String taskParam0;
        public String taskParam1;

        public boolean showCat;
        public boolean catHot;
        public String catTips;
        public String catDesc;
        public String catAction;
        public String catParam0;
        public String catParam1;

        public boolean vipShow;
        public String vipTitle;
        public boolean vipFinger;
        public boolean vipHot;
        public String vipAction;
        public String vipParam0;
        public String vipParam1;

        /**
         * The saving block has no show flag, unlike the sign, task and cat blocks.
         */
        public boolean savingHot;
        public String savingTitle;
        public String savingDesc;
        public boolean finger4;
        public String savingAction;
        public String savingParam0;
        public String savingParam1;
    }
}
