/*
 * Declares the message-centre GETs. getall returns one object holding a count per category. Four
 * list calls page likes, follows, comments and system messages by offset and limit, and all of
 * them return the same MessageRes shape.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the message centre: unread counts and the four message lists.
 */
public interface MessageServiceBackend {

    @GET("/messages/counts")
    Call<info> getall();

    @GET("/messages/likes")
    Call<List<MessageRes>> getlikelist(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/messages/follows")
    Call<List<MessageRes>> getfollowlist(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/messages/comments")
    Call<List<MessageRes>> getcommentlist(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/messages/system")
    Call<List<MessageRes>> getsystemlist(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Holds one counter for each list endpoint below, matched by name: likes, follows, comments
     * and system.
     */
    final class info {
        public int likecount;
        public int followcount;
        public int commentcount;
        public int systemcount;
    }

    /**
     * One row type serves all four lists. The toauthor, toavatar and touid fields form a second
     * person's set alongside author, avatar and uid.
     */
    final class MessageRes {
        public int type;
        public int state;
        public String date;
        public String uid;
        public String avatar;
        public String author;
        public String content;
        public String toauthor;
        public String toavatar;
        public String touid;
        public String comment;
        public String duration;
        public String key;
        public String rid;
        public String img;
        public String sImg;
        public String stars;
        public int follow;
        public int like;
        public String video;
        public String title;
    }
}
