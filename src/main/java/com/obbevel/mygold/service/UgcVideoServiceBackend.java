/*
 * Declares Retrofit calls for user-made videos and posts. The upload endpoints return a
 * GetUploadPathRes that pairs a URL with a content type; the V2 endpoint returns a list of these
 * for one media type. Publishing follows through createVideo with a JSON body, or through
 * createVideoV2 with query parameters and an md5. Lists of videos, follows, likes and search
 * results page with offset and limit. The ID card calls reuse the avatar reply type.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for user videos and posts: upload URLs, publishing, profiles, follows,
 * search, comments, avatars and the ID card check.
 */
public interface UgcVideoServiceBackend {

    @GET("/ugc/upload-path")
    Call<GetUploadPathRes> getUploadPath(@Query("ext") String ext);

    /**
     * The reply is a JSON array, so one request can yield several upload targets.
     */
    @GET("/ugc/upload-path-v2")
    Call<List<GetUploadPathRes>> getUploadPathV2(@Query("mediaType") int mediaType, @Query("ext") String ext);

    @GET("/ugc/img-upload-path")
    Call<GetUploadPathRes> getImgUploadPath(@Query("ext") String ext);

    /**
     * side names which face of the card the upload is for; the same value goes to editidcard.
     */
    @GET("/ugc/upload-idcard")
    Call<GetUploadPathRes> getUploadIdcard(@Query("filename") String filename, @Query("side") String side);

    /**
     * The CreateVideoReq goes as the JSON body, and CreateVideoRes has no fields, so nothing from
     * the reply is kept.
     */
    @POST("/ugc/create-video")
    Call<CreateVideoRes> createVideo(@Body CreateVideoReq req);

    /**
     * Publishes through query parameters instead of a body, and answers with the created feed
     * item.
     */
    @POST("/ugc/create-video-v2")
    Call<FeedVideoItem> createVideoV2(@Query("mediaType") int mediaType, @Query("tag") String tag, @Query("content") String content, @Query("md5") String md5);

    @GET("/ugc/tags")
    Call<List<TagItem>> getTags(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/ugc/my-follow")
    Call<List<FeedVideoItem>> getMyFollow(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/ugc/profile")
    Call<GetProfileRes> getProfile(@Query("uid") String uid);

    @GET("/ugc/user-videos")
    Call<List<FeedVideoItem>> getUserVideos(@Query("uid") String uid, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/ugc/user-likes")
    Call<List<FeedVideoItem>> getUserLikes(@Query("uid") String uid, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * referReviewTime is a primitive long, so it is always sent; null strings are dropped from the
     * query.
     */
    @POST("/ugc/follow")
    Call<Void> follow(@Query("uid") String uid, @Query("referrerId") String referrerId, @Query("referrer") String referrer, @Query("referReviewTime") long referReviewTime);

    @POST("/ugc/unfollow")
    Call<Void> unFollow(@Query("uid") String uid, @Query("referrerId") String referrerId, @Query("referrer") String referrer, @Query("referReviewTime") long referReviewTime);

    @GET("/ugc/hot-list")
    Call<List<SearchRes>> hotList();

    @GET("/ugc/hot-video-list")
    Call<List<FeedVideoItem>> hotVideoList();

    /**
     * Same paging as searchvideoList, but this returns user entries, each with a follow state, not
     * videos.
     */
    @GET("/ugc/search-list")
    Call<List<SearchRes>> searchList(@Query("deviceId") String deviceId, @Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit, @Query("type") int type);

    @GET("/ugc/search-video-list")
    Call<List<FeedVideoItem>> searchvideoList(@Query("deviceId") String deviceId, @Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit, @Query("type") int type);

    /**
     * content goes in the query string, so Retrofit URL-encodes it; a null parentId or mentionId
     * is simply left out.
     */
    @POST("/ugc/create-comment")
    Call<CommentItem> createComment(@Query("content") String content, @Query("targetId") String targetId, @Query("parentId") String parentId, @Query("mentionId") String mentionId, @Query("sourceType") int sourceType, @Query("extraInfo") String extraInfo, @Query("beginTime") long beginTime, @Query("replyType") int replyType);

    @GET("/ugc/userinfo")
    Call<ProfileRes> userinfo();

    /**
     * Sends nothing, and the reply gives back a code and an avatar string.
     */
    @POST("/ugc/edit-avatar")
    Call<EditAvatarRes> editavatar();

    /**
     * Reuses EditAvatarRes as its reply, so only its code field fits an ID card result.
     */
    @POST("/ugc/edit-idcard")
    Call<EditAvatarRes> editidcard(@Query("side") String side);

    @POST("/ugc/commit-idcard")
    Call<EditAvatarRes> commitidcard();

    /**
     * A URL together with the content type that goes with it.
     */
    final class GetUploadPathRes {
        public String url;
        public String contentType;
    }

    /**
     * duration is a long and md5 a string, both sent in the body with the file name.
     */
    final class CreateVideoReq {
        public String title;
        public String filename;
        public long duration;
        public String md5;
    }

    final class CreateVideoRes {
    }

    /**
     * simage, width, height and isLong all describe the image entry alongside image.
     */
    final class ImageItem {
        public String image;
        public String simage;
        public int width;
        public int height;
        public boolean isLong;
    }

    final class TagItem {
        public String tag;
        public String count;
    }

    final class SearchRes {
        public String uid;
        public String avatar;
        public String author;
        public String followers;
        /**
         * follow is an int here, while GetProfileRes keeps follower and follow counts as strings.
         */
        public int follow;
    }

    final class GetProfileRes {
        public int state;
        public String avatar;
        public String nickname;
        public String desc;
        public String follower;
        public String follow;
        public String video;
        public String stars;
    }

    final class ProfileRes {
        public String uid;
        public String mobile;
        public String avatar;
        public String author;
        public String desc;
        public boolean idcard_checked;
    }

    final class EditAvatarRes {
        public int code;
        public String avatar;
    }

    final class EditAuthorRes {
        public int code;
        public String author;
    }
}
