/*
 * Declares Retrofit calls that load the simple task list and the story reader config, and that
 * report a calendar update. SimpleTasksResponse nests a list of SimpleTask, and each task carries
 * its labels, a progress value and an action string with one parameter.
 */
package com.obbevel.mygold.service;

import com.obbevel.mygold.story.StoryConfigModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the simple task dialog, the story reader config and the calendar
 * reminder.
 */
public interface TasksServiceBackend {

    @GET("/tasks/simple-tasks")
    Call<SimpleTasksResponse> getSimpleTasks();

    @GET("/tasks/story-config")
    Call<StoryConfigModel> getStoryConfig();

    /**
     * A null type is left out of the query, and Call<Void> skips parsing the reply.
     */
    @POST("/tasks/update-calendar")
    Call<Void> updateCalendar(@Query("type") String type);

    /**
     * state is a plain int that the server sets and that no call here sends back.
     */
    final class PacketInfo {
        public int state;
        public String reward;
        public String button;
        public String title;
        public String desc;
    }

    final class SimpleTask {
        public String title;
        public String desc;
        public int progress;
        public String button;
        public String coin;
        public String money;
        public String action;
        /**
         * Unlike the seven blocks of VideoHomeInfoRes, a task carries only one action parameter.
         */
        public String param0;
    }

    final class SimpleTasksResponse {
        public String title;
        public String button;
        public List<SimpleTask> tasks;
    }

    final class TaskRewardRes {
        public int error;
        public String message;
    }
}
