/*
 * Declares two GET endpoints on an external ad-wall service; their absolute URLs make Retrofit
 * ignore the client's base URL. Both calls send the same eight identity and signature parameters,
 * followed by page and pagesize. attends also sends adtype just before the paging values. Both
 * decode into GetListRes, whose list holds AdItem entries.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface XianwanServiceBackend {
    /**
     * page and pagesize are plain ints, so the caller chooses the paging, while every other
     * parameter is passed through as a String exactly as given.
     */
    @GET("https://h5.17xianwan.com/adwall/api/quickEarnList")
    Call<GetListRes> getQuickEarnList(@Query("ptype") String ptype,
                                       @Query("deviceid") String deviceid,
                                       @Query("androidosv") String androidosv,
                                       @Query("msaoaid") String msaoaid,
                                       @Query("appid") String appid,
                                       @Query("appsign") String appsign,
                                       @Query("xwversion") String xwversion,
                                       @Query("keycode") String keycode,
                                       @Query("page") int page,
                                       @Query("pagesize") int pagesize);

    @GET("https://h5.17xianwan.com/adwall/api/myActionAdList")
    Call<GetListRes> attends(@Query("ptype") String ptype,
                              @Query("deviceid") String deviceid,
                              @Query("androidosv") String androidosv,
                              @Query("msaoaid") String msaoaid,
                              @Query("appid") String appid,
                              @Query("appsign") String appsign,
                              @Query("xwversion") String xwversion,
                              @Query("keycode") String keycode,
                              @Query("adtype") String adtype,
                              @Query("page") int page,
                              @Query("pagesize") int pagesize);


    /**
     * status and msg describe the outcome and list holds the entries; current_timestamp arrives as
     * a String rather than a number.
     */
    class GetListRes {
        public int ptype;
        public int status;
        public String msg;
        public String info;
        public String current_timestamp;
        public List<AdItem> list;
    }

    /**
     * Most amounts and times are kept as Strings; only adtype, longMoney and stoptimsec are ints,
     * so callers must parse the rest before doing arithmetic on them.
     */
    class AdItem {
        public String adid;
        public String ustatus;
        public String adnamecut;
        public String adname;
        public String intro;
        public String adlink;
        public int adtype;
        public String appsize;
        public String showmoney;
        public String earnmoney;
        public String imgurl;
        public String trialinfo;
        public String playinfo;
        public int longMoney;
        public String pagename;
        public int stoptimsec;
        public String stoptime;
        public String starttime;
        public String issue;
        public String unit;
        public String magnitude;
        public String first_des;
        public String regtime;
        public String playtime;
    }
}
