/*
 * Retrofit interface for ad endpoints. One GET fetches the ad for the reward dialog, and two POSTs
 * send the same ShipDoubleRewardReq to different paths. Each POST gets its own response type.
 */
package com.obbevel.mygold.service;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AdServiceBackend {

    @GET("/ads/reward-dialog")
    Call<AdInfo> getRewardDialogAd();

    @POST("/ads/ship-double-reward")
    Call<ShipDoubleRewardRes> shipDoubleReward(@Body ShipDoubleRewardReq data);

    @POST("/mychat/kdvideos/ship-double-reward")
    Call<ShipDoubleRewardRes2> shipDoubleRewardNew(@Body ShipDoubleRewardReq data);

    final class AdInfo {
        public String type;

        public String showReportUrl;

        public String code;

        /**
         * Report URLs come both as single strings and as arrays, for showing and for clicking.
         */
        public String[] showReportUrls;

        public String image;

        public String clickReportUrl;

        public String title;

        public String url;

        public String[] clickReportUrls;
    }

    final class ShipDoubleRewardReq {
        public double amount;

        public String scene;

        public String ad;
    }

    /**
     * Holds amount and balance as ints, while ShipDoubleRewardRes2 below holds the same fields as
     * Strings for the newer path.
     */
    final class ShipDoubleRewardRes {
        public int amount;

        public int balance;
    }
    final class ShipDoubleRewardRes2 {
        public String amount;

        public String balance;
    }
}
