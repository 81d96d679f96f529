/*
 * Declares the Retrofit endpoints for account operations, with the request and response bodies
 * they carry. The operations are device and code-based login, account rebinding and deletion,
 * mobile binding, identity checks, contract signing and a message list. Each method returns an
 * unexecuted Call, so nothing is sent until the caller runs execute or enqueue on it. The paths
 * start with a slash, so Retrofit resolves them against the host of the base URL. Three response
 * types are shared: LoginResponse by the three login-style calls, BindMobileResponse by the code
 * and binding calls, and RealNameResponse by both identity calls.
 */
package com.obbevel.mygold.service;

import com.obbevel.mygold.my.MessageModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UsersServiceBackend {
    /**
     * Takes no arguments and returns Call<Void>, so the response body is discarded and the caller
     * can only inspect the HTTP status.
     */
    @POST("/users/delete")
    Call<Void> deleteUser();

    @POST("/users/login-with-device")
    Call<LoginResponse> loginWithDevice();

    @POST("/users/login-with-wechat-v3")
    Call<LoginResponse> loginWithWechat(@Body LoginRequest loginRequest);

    @POST("/users/update-wechat")
    Call<LoginResponse> changeWx(@Body LoginRequest loginRequest);

    @POST("/editprofile/idcard-info")
    Call<RealNameResponse> realNameRequest(@Body RealNameRequest realNameRequest);

    /**
     * The mobile number is sent as a query parameter even though the method is POST, so it travels
     * in the request URL rather than in a body.
     */
    @POST("/gongmao/send-codeV2")
    Call<BindMobileResponse> sendGongmaoCode(@Query("mobile") String mobile);

    @POST("/users/ali-yunceng")
    Call<Void> updateAliYunceng(@Body UpdateAliYuncengRequest updateAliYuncengRequest);

    /**
     * All five inputs go into the URL query string with no request body, and the reply is read as
     * the same RealNameResponse that realNameRequest uses.
     */
    @POST("/gongmao/employee/signContract")
    Call<RealNameResponse> realNameGongmaoRequest(@Query("captcha") String captcha, @Query("templateId") String templateId, @Query("identity") String identity, @Query("name") String name, @Query("mobile") String mobile);


    @POST("/users/send-code")
    Call<BindMobileResponse> sendCode(@Body SendCodeRequest sCodeeRequest);

    @POST("/users/bind-mobile")
    Call<BindMobileResponse> bindMobile(@Body BindMobileRequest loginRequest);

    final class UpdateAliYuncengRequest {
        public String deviceToken;
    }

    @GET("/payment/autopay_message/public")
    Call<ArrayList<MessageModel>> getMessageList();

    /**
     * Used as the body of both loginWithWechat and changeWx, so both endpoints receive the same
     * four fields.
     */
    final class LoginRequest {
        public String code;
        public String ver; // android 版本号
        public boolean force; //强制
        public String wxAppId; // 哪个 微信app 登录的
        public LoginRequest(String code, String ver, boolean force,String wxAppId) {
            this.code = code;
            this.ver = ver;
            this.force = force;
            this.wxAppId = wxAppId;
        }
    }

    final class Faq {
        public String action;
        public String answer;
        public int groupNum;
        public String icon;
        public int iconId;
        public String isShowRed;
        public String param0;
        public String param1;
        public String question;
        /**
         * Starts at -1 when created with new, unlike the other int fields, which start at 0.
         */
        public int itemViewType = -1;

    }

    final class LoginResponse {
        public String uid;
        public String rmb;
        public String exp;
        public String token;
        public String error;
        public String cmGameAccount;
        public String mobile;
        public String button;
        public String vipTime;
        public String defaultTab;
        public String avatar;
        public String wechat;
        public String wxOpenId;
        public String loginType;
        public boolean success;
        public boolean isVip;
        public boolean isNew;
        public String accountType;
        public List<Faq> list;
        public boolean export_need_vip;
        public String vipTips;

        public String action;
        public String title;
        public String desc;
        public String param0;
        public String param1;
        public boolean show;
        public String message;
        public ArrayList<String> subTitleList;
        public List<String> tabs;
        public String fromPage; // 来源页面


        public String author;
    }

    final class BindMobileRequest {
        public String code;
        public String mobile;
        /**
         * The arguments are taken as (mobile, code) while the fields are declared code first. For
         * example, new BindMobileRequest(phone, smsCode) sets mobile to phone and code to smsCode,
         * so swapping the arguments silently swaps the fields.
         */
        public BindMobileRequest(String mobile, String code) {
            this.code = code;
            this.mobile = mobile;
        }
    }

    final class SendCodeRequest {
        public String mobile;

        public SendCodeRequest(String mobile) {
            this.mobile = mobile;
        }
    }

    final class BindMobileResponse {
        public String message;
        public String error;
        public boolean success;
    }

    final class RealNameRequest {
        public String name;
        public String cardno;
        public String mobile;
        public String code;

        public RealNameRequest(String name, String cardno, String mobile, String code) {
            this.name = name;
            this.cardno = cardno;
            this.mobile = mobile;
            this.code = code;
        }
    }

    /**
     * Shared by realNameRequest and realNameGongmaoRequest, so callers read the same two validity
     * flags, message and status whichever endpoint performed the check.
     */
    final class RealNameResponse {
        public boolean idcard_valid;
        public boolean mobile_valid;
        public String message;
        public int status;
    }
}
