package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the push token and the push-opening reward page.
 */
public interface PushServiceBackend {

    @POST("/push/update-token")
    Call<Void> updatePushToken(@Body UpdatePushTokenRequest request);

    @GET("/push/init")
    Call<info> init();

    @POST("/push/reward")
    Call<info> reward(@Query("mode") int mode);

    final class UpdatePushTokenRequest {
        public String token;

        public UpdatePushTokenRequest(String token) {
            this.token = token;
        }
    }

    /**
     * code 0 means success; gold is the reward just given, balance the user's gold.
     */
    final class info {
        public int code;
        public String message;
        public int gold;
        public long balance;
    }
}
