/*
 * Declares three Retrofit POST endpoints that each send the current step count as a query
 * parameter. All three decode into the same Walk response, which carries totals plus a per-step
 * reward list and a step-to-gold configuration list.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WalkServiceBackend {
    @POST("/walk/begin")
    Call<Walk> begin(@Query("step") int step);

    @POST("/walk/reward")
    Call<Walk> reward(@Query("step") int step);

    @POST("/walk/rewardv2")
    Call<Walk> rewardv2(@Query("step") int step);


    public class Walk {
        public int code;
        public int amount;
        public int numbers;
        public int todaystep;
        public int walkdaysamount;
        public int showamount;
        public int nextamount;
        public int needstep;
        public List<WalkList> steplist;
        public List<WalkGold> config;
    }

    class WalkList {
        public int step; //步数
        public int gold; //金币
        public int used;
    }

    class WalkGold {
        public int step; //步数
        public int gold; //金币
    }
}
