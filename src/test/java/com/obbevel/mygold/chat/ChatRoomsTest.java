package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import events.ActionEvent;
import stubserver.StubServer;

/** Chat rooms: create, the chat list, search and join, settings and members. */
@RunWith(AppRunner.class)
public class ChatRoomsTest {

    /** The app's device user stays the same from test to test; let it own more rooms than the default 3. */
    @Before
    public void allowManyRooms() {
        StubServer.get().section("chat").addProperty("maxOwnRooms", 1000);
    }

    /** A room made on the server by the given user (token); returns its id. */
    static String roomOf(String token, String type, String name) {
        JsonObject res = AppDriver.server("POST", "/chats/create-room", token,
                "{\"type\":\"" + type + "\",\"name\":\"" + name + "\"}");
        return res.get("roomId").getAsString();
    }

    static String newUser() {
        return AppDriver.server("POST", "/users/login-with-device", null, "{}").get("token").getAsString();
    }

    static JsonObject roomInfo(String token, String type, String id) {
        return AppDriver.server("GET", "/chats/get-room-info?roomType=" + type + "&roomId=" + id, token, null);
    }

    @Test
    public void createRoomActionCreatesTheRoomAndOpensIt() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("create_room"));
        CreateRoomActivity create = AppDriver.follow(main, CreateRoomActivity.class);
        SelectRoomTypeActivity select = AppDriver.follow(create, SelectRoomTypeActivity.class);
        AppDriver.tap((View) AppDriver.text(select.recyclerView, "短剧交流").getParent());
        assertTrue(select.isFinishing());
        AppDriver.returnResult(create, select);

        ((CheckBox) create.findViewById(R.id.checkbox_1)).setChecked(true);
        EditText name = create.findViewById(R.id.name);
        AppDriver.waitUntil("the room info", () -> create.roomInfo != null);
        name.setText("追剧小组");
        AppDriver.tap(create.findViewById(R.id.button));

        AppDriver.waitUntil("the room to open", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        assertEquals("drama", room.roomType);
        AppDriver.waitUntil("the room title", () -> room.titleView.getText().toString().equals("追剧小组(1)"));
        assertEquals(0, roomInfo(AppServer.getToken(), "drama", room.roomId).get("status").getAsInt());
    }

    @Test
    public void chatListShowsMyRoomsAndOpensOne() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "剧迷之家");
        EventBus.getDefault().post(new ActionEvent("mychat"));

        View root = main.getWindow().getDecorView();
        AppDriver.text(root, AppServer.getUid());
        androidx.recyclerview.widget.RecyclerView list = AppDriver.find(root, androidx.recyclerview.widget.RecyclerView.class, null);
        AppDriver.tap((View) AppDriver.scrollTo(list, "剧迷之家").getParent());
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        assertEquals(id, room.roomId);
    }

    @Test
    public void joiningARoomThatNeedsApprovalWaitsForTheOwner() {
        String id = roomOf(newUser(), "earn", "互助群");
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("room_setting", "earn", id));
        RoomSettingActivity setting = AppDriver.follow(main, RoomSettingActivity.class);
        AppDriver.waitUntil("the join button", () -> "加入群聊".equals(((TextView) setting.findViewById(R.id.delete_text)).getText().toString()));
        AppDriver.tap(setting.findViewById(R.id.delete));
        AppDriver.waitUntil("the application", () -> "取消申请".equals(((TextView) setting.findViewById(R.id.delete_text)).getText().toString()));
        assertEquals(2, roomInfo(AppServer.getToken(), "earn", id).get("status").getAsInt());
    }

    @Test
    public void ownerAllowsAWaitingMemberFromTheRoomsMembers() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "earn", "审核群");
        String member = newUser();
        AppDriver.server("POST", "/chats/join-room", member, "{\"roomType\":\"earn\",\"roomId\":\"" + id + "\"}");

        EventBus.getDefault().post(new ActionEvent("chat", "earn", id));
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        AppDriver.tap(AppDriver.text(room.titleView.getRootView(), "···"));
        RoomSettingActivity setting = AppDriver.follow(room, RoomSettingActivity.class);
        AppDriver.waitUntil("the owner's view", () -> setting.findViewById(R.id.income_box).getVisibility() == View.VISIBLE);
        AppDriver.tap(setting.findViewById(R.id.manage_members));
        RoomMembersActivity members = AppDriver.follow(main, RoomMembersActivity.class);
        AppDriver.tap(AppDriver.scrollTo(members.recyclerView, "允许加入"));
        AppDriver.waitUntil("the member let in", () -> roomInfo(member, "earn", id).get("status").getAsInt() == 0);
    }

    @Test
    public void ownerDissolvesTheRoomFromItsSettings() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "临时群");
        EventBus.getDefault().post(new ActionEvent("room_setting", "drama", id));
        RoomSettingActivity setting = AppDriver.follow(main, RoomSettingActivity.class);
        AppDriver.waitUntil("the room's name", () -> "临时群".equals(((TextView) setting.findViewById(R.id.name)).getText().toString()));
        assertEquals("解散群聊", ((TextView) setting.findViewById(R.id.delete_text)).getText().toString());
        AppDriver.tap(setting.findViewById(R.id.delete));
        AppDriver.tap(AppDriver.text(AppDriver.latestDialog().getWindow().getDecorView(), "确定解散群聊"));
        AppDriver.waitUntil("the room gone", () -> roomInfo(AppServer.getToken(), "drama", id).has("error"));
        AppDriver.waitUntil("the settings closed", setting::isFinishing);
    }
}
