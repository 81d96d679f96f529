package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for the JD helper task: the task with its current step, and binding the
 * phone number the task runs with.
 */
public interface JdCpaServiceBackend {

    @GET("/jd-cpa/task")
    Call<Task> getTask();

    @POST("/jd-cpa/bind-mobile")
    Call<UsersServiceBackend.BindMobileResponse> bindMobile(@Body UsersServiceBackend.BindMobileRequest request);

    final class Task {
        public String title;
        public String readme;
        public String url;
        public String pkg;
        public String phone;
        public int curStep;
    }
}
