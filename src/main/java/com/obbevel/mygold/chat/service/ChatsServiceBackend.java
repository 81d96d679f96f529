package com.obbevel.mygold.chat.service;

import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for chat rooms, friends, red packets, sign-in, gold logs and withdrawals.
 * Replies are plain JSON objects; most carry error (0 means success) and message.
 */
public interface ChatsServiceBackend {

    @GET("/chats/get-tasks")
    Call<GetChatEntersRes> getTasks(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/chats/get-chat-enters")
    Call<GetChatEntersRes> getChatEnters(@Query("offset") int offset, @Query("limit") int limit);

    @POST("/chats/del-chat")
    Call<BaseRes> delChat(@Body DeleteChatReq req);

    @GET("/chats/get-reward")
    Call<GetRewardRes> getReward(@Query("type") String type, @Query("from") String from);

    @GET("/chats/get-select-sign-info")
    Call<GetSelectSignInfoRes> getSelectSignInfo();

    @GET("/chats/get-sign-v3-info")
    Call<GetSignV3Info> getSignV3Info(@Query("type") String type);

    @GET("/chats/get-user-info")
    Call<GetUserInfoRes> getUserInfo();

    @GET("/chats/get-user-info-vip")
    Call<UsersServiceBackend.LoginResponse> getUserInfoVip();

    @POST("/chats/send-redpacket")
    Call<SendRedpacketRes> sendRedpacket(@Body SendRedpacketReq req);

    @GET("/chats/get-redpacket")
    Call<GetRedpacketRes> getRedpacket(@Query("id") String id, @Query("opened") boolean opened, @Query("rewardAd") String rewardAd, @Query("param0") String param0, @Query("param1") String param1);

    @POST("/chats/open-redpacket")
    Call<OpenRedpacketRes> openRedpacket(@Query("id") String id, @Query("rewardAd") String rewardAd, @Query("openType") int openType);

    @GET("/chats/get-room-types")
    Call<GetRoomTypesRes> getRoomTypes();

    @GET("/chats/get-create-room-info")
    Call<CreateRoomInfo> getCreateRoomInfo();

    @POST("/chats/create-room")
    Call<CreateRoomRes> createRoom(@Body CreateRoomReq req);

    @GET("/chats/get-room-info")
    Call<GetInfoRes> getRoomInfo(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("detail") boolean detail);

    @POST("/chats/update-room")
    Call<BaseRes> updateRoom(@Body UpdateRoomReq req);

    @POST("/chats/delete-room")
    Call<DeleteRoomRes> deleteRoom(@Body DeleteRoomReq req);

    @POST("/chats/keep-silent")
    Call<Void> keepSilent(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("silent") boolean silent);

    @POST("/chats/join-room")
    Call<JoinRoomRes> joinRoom(@Body RequestRoomReq req);

    @GET("/chats/find-rooms")
    Call<FindRoomsRes> findRooms(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/chats/list-my-rooms")
    Call<FindRoomsRes> listMyRooms(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/chats/get-my-room-jbq")
    Call<FindRoomsRes> getMyRoomJbq(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/chats/get-members")
    Call<GetMembersReq> getMembers(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("search") String search, @Query("offset") int offset, @Query("limit") int limit);

    @POST("/chats/allow-members")
    Call<BaseRes> allowMembers(@Body AllowMembersReq req);

    @POST("/chats/delete-members")
    Call<BaseRes> deleteMembers(@Body DeleteMembersReq req);

    @GET("/chats/get-friends")
    Call<GetFriendsRes> getFriends(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/chats/get-friend-info")
    Call<GetFriendInfoRes> getFriendInfo(@Query("uid") String uid);

    @POST("/chats/delete-friend")
    Call<BaseRes> deleteFriend(@Query("uid") String uid);

    @GET("/chats/get-money-logs")
    Call<GetMoneyLogsRes> getMoneyLogs(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/chats/get-withdraw-info-v3")
    Call<GetMoneyInfoRes> geWithdrawInfoV3(@Query("from") String from);

    @POST("/chats/withdraw-v2")
    Call<WithdrawRes> withdrawV2(@Body WithdrawReq req);

    @POST("/chats/task-reward")
    Call<TaskRewardRes> taskReward(@Body TaskRewardReq req);

    @GET("/chats/get-goods")
    Call<List<Good>> getGoods(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @POST("/chats/score-exchange")
    Call<BaseRes> scoreExchange(@Query("id") int id);

    class BaseRes {
        public int error;
        public String message;
    }

    class ChatEnter {
        public String action;
        public String param0;
        public String param1;
        public String time;
        public String desc;
        public String count;
        public String image;
        public String title;
        public String type;
        public boolean owner;
        public int style;
        public int progress;
        public List<TasksServiceBackend.PacketInfo> packets;
    }

    class GetChatEntersRes {
        public String abortText;
        public String action;
        public String param0;
        public String param1;
        public List<ChatEnter> items;
        public String name;
        public String avatar;
        public String uid;
        public String scoreText;
        public int progress;
        public String level;
        public String money;
    }

    class DeleteChatReq {
        public String roomId;
        public String roomType;
    }

    class ConfirmDialogConfig {
        public String title;
        public String desc;
        public String button;
        public String cancel;
        public String action;
        public String param0;
        public String param1;
    }

    class GetRewardRes {
        public int error;
        public String message;
        public String action;
        public String param0;
        public String param1;
        public String title;
        public String desc;
        public String button;
        public int style;
    }

    class ReportRewardRes {
        public String wddlg;
        public String rewardNum;
        public String username;
        public String lvFlag;
    }

    class SignInfoItem {
        public String type;
        public String title;
        public String desc;
        public String button;
    }

    class GetSelectSignInfoRes {
        public int error;
        public String message;
        public String amount;
        public String name;
        public List<SignInfoItem> items;
    }

    class SignV3Item {
        public String name;
        public boolean done;
        public boolean today;
        public String title;
        public String desc;
        public String note;
        public int progress;
    }

    class GetSignV3Info {
        public int error;
        public String message;
        public int type;
        public String title;
        public String button;
        public String tip;
        public String action;
        public String param0;
        public String param1;
        public List<SignV3Item> items;
    }

    class GetUserInfoRes {
        public String name;
        public String uid;
        public String money;
        public boolean showMoney;
        public boolean showFollow;
        public boolean showLike;
        public String avatar;
    }

    class SendRedpacketReq {
        public String roomType;
        public String roomId;
        public String amount;
        public String count;
        public String message;
        public String orderId;
    }

    class SendRedpacketRes {
        public int state;
        public String message;
    }

    class Message {
        public long offset;
        public String roomType;
        public String roomId;
        public String from;
        public String param0;
    }

    class RedPacketRecode {
        public String avatar;
        public String name;
        public String time;
        public String reward;
        public String uid;
    }

    class GetRedpacketRes {
        public String id;
        public int state;
        public String action;
        public String dismissAction;
        public String dismissParam0;
        public String dismissParam1;
        public String avatar;
        public String title;
        public String desc;
        public String more;
        public int style;
        public String button2;
        public String message;
        public boolean nologin;
        public boolean requireAd;
        public String requireAdTitle;
        public String requireAdMessage;
        public String requireAdCancel;
        public String requireAdOk;
        public String useHpTitle;
        public String useHpMessage;
        public String useHpCancel;
        public String useHpOk;
        public String reward;
        public String unit;
        public String balance;
        public List<RedPacketRecode> recodes;
        public String resBt1;
        public String resBt1Act;
        public String resBt1P0;
        public String resBt1P1;
        public String resBt2;
        public String resBt2Flag;
        public String resBt2Act;
        public String resBt2P0;
        public String resBt2P1;
    }

    /**
     * The open result carries the packet as getRedpacket returns it (state, message, style,
     * title, desc, more, reward, ...), so an opened packet can be shown by RedPacketOpenedDialog.
     */
    class OpenRedpacketRes extends GetRedpacketRes {
    }

    class RoomType {
        public String group;
        public String icon;
        public String name;
        public String id;
    }

    class GetRoomTypesRes {
        public int error;
        public List<RoomType> types;
    }

    class CreateRoomInfo {
        public String title;
        public String name;
        public String button;
        public String avatar;
        public String readme;
    }

    class CreateRoomReq {
        public String avatar;
        public String name;
        public String desc;
        public String type;
        public String param0;
    }

    class CreateRoomRes {
        public int error;
        public String message;
        public String roomType;
        public String roomId;
    }

    class GetInfoRes {
        public boolean owner;
        public int status;
        public String shareText;
        public String avatar;
        public String name;
        public String tag;
        public String desc;
        public String todayIncome;
        public String totalIncome;
        public String newMembers;
        public int members;
        public int maxMembers;
    }

    class UpdateRoomReq {
        public String roomId;
        public String roomType;
        public String tag;
        public String name;
        public String avatar;
        public String desc;
    }

    class DeleteRoomReq {
        public String roomId;
        public String roomType;
    }

    class DeleteRoomRes {
        public int status;
        public String message;
    }

    class RequestRoomReq {
        public String roomId;
        public String roomType;
    }

    class JoinRoomRes {
        public int error;
        public String message;
        public boolean hasJoin;
    }

    class RoomItem {
        public String avatar;
        public String name;
        public String desc;
        public List<String> tags;
        public int status;
        public String roomType;
        public String roomId;
        public String members;
        public String score;
        public String tag1;
        public String tag2;
    }

    class FindRoomsRes {
        public List<RoomItem> items;
    }

    class Member {
        public String uid;
        public int status;
        public String avatar;
        public String name;
        public boolean self;
    }

    /**
     * The reply of getMembers: the members page and whether the caller owns the room.
     */
    class GetMembersReq {
        public boolean owner;
        public List<Member> items;
    }

    class AllowMembersReq {
        public String roomType;
        public String roomId;
        public String member;
    }

    class DeleteMembersReq {
        public String roomType;
        public String roomId;
        public String member;
    }

    class Friend {
        public String avatar;
        public String name;
        public String uid;
    }

    class GetFriendsRes {
        public List<Friend> items;
    }

    class GetFriendInfoRes {
        public String name;
        public String avatar;
        public boolean isFriend;
    }

    class MoneyLog {
        public String title;
        public String amountText;
        public int amount;
        public String desc;
        public boolean remind;
        public String time;
    }

    class GetMoneyLogsRes {
        public List<MoneyLog> items;
    }

    class WithdrawConfigItem {
        public String rmbText;
        public String title;
        public boolean enable;
        public String flagText;
        public int flag;
        public int progress;
        public String rmb;
        public String privilege;
        public String rmbText3;
        public String unit;
        public String flag1;
        public String flag2;
        public boolean used;
        public boolean big;
        public int colorflag;
        public String speed;
        public String note1;
        public String button;
        public boolean requireAd;
        /** The speed options offered when this amount is chosen; each type becomes the speed. */
        public List<SignInfoItem> items;
        public String action;
        public String param0;
    }

    class GetMoneyInfoRes {
        public int error;
        public String message;
        public String moreNote;
        public String button;
        public String moreNote2;
        public String money;
        public String note;
        public List<WithdrawConfigItem> items;
        public String amount;
        public String name;
        public String noteAction;
        public String noteParam0;
        public String noteParam1;
        public String dismissAction;
        public String dismissParam0;
        public String dismissParam1;
        public String title0;
        public String title1;
        public String title2;
        public String title3;
        public String title4;
        public String desc;
        public boolean hot;
        public String action;
        public String param0;
        public String param1;
        public boolean descIcon;
    }

    class WithdrawReq {
        public String deviceToken;
        public String amount;
        public String privilege;
        public String speed;
    }

    class WithdrawRes {
        public int error;
        public String message;
        public String button;
        public String url;
        public String action;
        public String title1;
        public String title2;
        public String param0;
        public String title3;
        public String title4;
        public String rmb;
        public String userName;
        public String lvFlag;
        public String noticeTitle;
        public String noticeDesc;
        public String noticeAction;
        public String noticeParam0;
        public String noticeParam1;
    }

    class TaskRewardReq {
        public String key;
        public String ad;
    }

    class TaskRewardRes {
        public int error;
        public String message;
        public String reward;
        public String desc;
    }

    class Good {
        public int id;
        public String icon;
        public String title;
        public String desc;
        public String counts;
        public String date;
    }
}
