/*
 * Declares the two HTTP calls of the search task for Retrofit. getTaskInfo returns the reward,
 * progress and a list of SearchWord entries to search. completePage posts a CompleteReq with a
 * word, a page title and a URL, and gets back whether the task is done.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the search task: the words to search and reporting a page read.
 */
public interface SearchTaskServiceBackend {

    /**
     * refresh is a primitive int, so it is always sent.
     */
    @GET("/search-tasks/info")
    Call<TaskInfo> getTaskInfo(@Query("refresh") int refresh);

    @POST("/search-tasks/complete-page")
    Call<CompleteRes> completePage(@Body CompleteReq req);

    final class SearchWord {
        public String word;
        public String url;
        public String note;
        /**
         * interval and flag are numbers given by the server; nothing in this interface reads them.
         */
        public int interval;
        public int flag;
    }

    final class TaskInfo {
        public String reward;
        public String desc;
        public int progress;
        public String progressText;
        public List<SearchWord> words;
    }

    final class CompleteReq {
        public String word;
        public String title;
        public String url;
    }

    final class CompleteRes {
        public String desc;
        public boolean done;
        public String message;
        public String reward;
    }
}
