/*
 * Drives the app's chat features end to end against the stub server. Each test seeds users, rooms
 * and memberships through direct server calls, opens a screen by posting an ActionEvent on the
 * EventBus or by tapping a view, and follows the activity it starts. It then checks both what the
 * screen shows and what the server reports. The helpers poll with AppDriver.waitUntil and keep any
 * match in a one-element array, because the lambda cannot assign a local variable. Server state
 * outlives each test, so tests that need isolation use fresh users or time-suffixed names, and a
 * test that changes config restores it in a finally block.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import events.ActionEvent;
import stubserver.StubServer;

/** Chat rooms: create, the chat list, search and join, settings and members; contacts, friends and my chat profile. */
@RunWith(AppRunner.class)
public class ChatRoomsTest {

    /** The app's device user stays the same from test to test; let it own more rooms than the default 3. */
    @Before
    public void allowManyRooms() {
        // Runs before every test because rooms made by earlier tests count against the same device
        // user. The value is written into the stub's chat section and is never reset.
        StubServer.get().section("chat").addProperty("maxOwnRooms", 1000);
    }

    /** A device boot starts the chat service when the config enables it: the system hands the boot event to the receiver the manifest declares, as no process runs then. */
    @Test
    public void bootStartsTheChatServiceWhenTheConfigEnablesIt() throws Exception {
        // Turned on before startMain, so the setting is already in place when the app starts. The
        // finally block writes false rather than removing the property, so later tests see the
        // service disabled.
        StubServer.get().section("config").addProperty("enableService", true);
        try {
            AppDriver.startMain(true);
            com.obbevel.mygold.Application app = (com.obbevel.mygold.Application) AppDriver.context();
            // setPackage limits the query to this app's own receivers, so the size check of 1
            // means exactly one receiver here handles boot completion.
            Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
            assertEquals(1, receivers.size());
            ShadowApplication shadow = Shadows.shadowOf(app);
            // Drops services started during startMain, so getNextStartedService returns the one
            // the boot receiver starts.
            shadow.clearStartedServices();
            ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
            // The receiver is created by reflection from the resolved class name and its onReceive
            // is called directly, the way the system would call it on boot. The assertion checks
            // that it asked to start ChatService.
            assertEquals(ChatService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        } finally {
            // Restores the disabled setting even when an assertion above fails.
            StubServer.get().section("config").addProperty("enableService", false);
        }
    }

    /** A room made on the server by the given user (token); returns its id. */
    static String roomOf(String token, String type, String name) {
        // The body is built by string concatenation with no escaping, so type and name must not
        // contain quotes or backslashes.
        JsonObject res = AppDriver.server("POST", "/chats/create-room", token,
                "{\"type\":\"" + type + "\",\"name\":\"" + name + "\"}");
        // Fails with a NullPointerException if the reply has no roomId, because Gson's get returns
        // null for a missing member.
        return res.get("roomId").getAsString();
    }

    static String newUser() {
        // Each call logs in an empty-bodied device request and so adds one more user to the stub.
        // Only the token is returned; tests that also need the uid call the endpoint themselves.
        return AppDriver.server("POST", "/users/login-with-device", null, "{}").get("token").getAsString();
    }

    static JsonObject roomInfo(String token, String type, String id) {
        // The query string is not URL-encoded. Tests read status and name from the reply, and
        // ownerDissolvesTheRoomFromItsSettings waits for an "error" member once the room is gone.
        return AppDriver.server("GET", "/chats/get-room-info?roomType=" + type + "&roomId=" + id, token, null);
    }

    /** The row of a list that holds the view (a row's own click is set on the row). */
    private static View rowOf(RecyclerView list, View view) {
        // view must lie inside list. For any other view the walk runs past the root of the
        // hierarchy and fails on a null or non-View parent.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown dialog with a view of this text (other replies may open dialogs of their own). */
    private static Dialog dialogWith(String text) {
        // Holds the match found inside the polling lambda.
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("the dialog \"" + text + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned and the last match wins. When several showing
                // dialogs contain the text, the last one in getShownDialogs order is returned.
                if (d.isShowing() && AppDriver.withText(d.getWindow().getDecorView(), text) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The main screen's fragment of the type, once shown. */
    private static <T extends Fragment> T shown(MainActivityV2 main, Class<T> type) {
        // Same one-element-array pattern as dialogWith, typed as Object because the element type
        // is generic.
        Object[] found = new Object[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // isVisible skips fragments that are added but hidden behind another tab. The
                // method therefore waits until the requested tab is actually on screen.
                if (type.isInstance(f) && f.isVisible()) found[0] = f;
            }
            return found[0] != null;
        });
        // The match passed isInstance, so this cast cannot fail.
        return type.cast(found[0]);
    }

    private static boolean friends(String token, String uid) {
        // Asks the server whether token's user counts uid as a friend.
        // deletingAFriendFromTheirProfile calls it from both sides.
        return AppDriver.server("GET", "/chats/get-friend-info?uid=" + uid, token, null).get("isFriend").getAsBoolean();
    }

    @Test
    public void createRoomActionCreatesTheRoomAndOpensIt() {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("create_room"));
        CreateRoomActivity create = AppDriver.follow(main, CreateRoomActivity.class);
        SelectRoomTypeActivity select = AppDriver.follow(create, SelectRoomTypeActivity.class);
        // The row's click listener sits on the text's parent, so the parent is tapped rather than
        // the label.
        AppDriver.tap((View) AppDriver.text(select.recyclerView, "短剧交流").getParent());
        // Choosing a type finishes the selector at once.
        assertTrue(select.isFinishing());
        // Passes the selector's result back into the create screen so it learns the chosen type,
        // "drama" as the later assertion shows.
        AppDriver.returnResult(create, select);

        ((CheckBox) create.findViewById(R.id.checkbox_1)).setChecked(true);
        EditText name = create.findViewById(R.id.name);
        // The name is entered only after the create screen's room info has arrived.
        AppDriver.waitUntil("the room info", () -> create.roomInfo != null);
        name.setText("追剧小组");
        AppDriver.tap(create.findViewById(R.id.button));

        // The new room is started from the main screen, not from the create screen, so the test
        // watches main's started activities.
        AppDriver.waitUntil("the room to open", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        assertEquals("drama", room.roomType);
        // The expected title is the entered name followed by "(1)" for a room whose only member is
        // its creator.
        AppDriver.waitUntil("the room title", () -> room.titleView.getText().toString().equals("追剧小组(1)"));
        // The creator's own status is 0, the same value the join tests wait for.
        assertEquals(0, roomInfo(AppServer.getToken(), "drama", room.roomId).get("status").getAsInt());
    }

    @Test
    public void chatListShowsMyRoomsAndOpensOne() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "剧迷之家");
        EventBus.getDefault().post(new ActionEvent("mychat"));

        View root = main.getWindow().getDecorView();
        // Waits until the list screen shows the user's uid before the list is used.
        AppDriver.text(root, AppServer.getUid());
        androidx.recyclerview.widget.RecyclerView list = AppDriver.find(root, androidx.recyclerview.widget.RecyclerView.class, null);
        // scrollTo brings the room's row into view, and its parent is tapped for the same reason
        // as in the create test.
        AppDriver.tap((View) AppDriver.scrollTo(list, "剧迷之家").getParent());
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        assertEquals(id, room.roomId);
    }

    @Test
    public void joiningARoomThatNeedsApprovalWaitsForTheOwner() {
        // The room belongs to a fresh user, so the device user is an outsider. In this earn room a
        // join becomes an application rather than membership.
        String id = roomOf(newUser(), "earn", "互助群");
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("room_setting", "earn", id));
        RoomSettingActivity setting = AppDriver.follow(main, RoomSettingActivity.class);
        // One view, delete, serves as join, cancel-application and dissolve button; its label is
        // read from delete_text.
        AppDriver.waitUntil("the join button", () -> "加入群聊".equals(((TextView) setting.findViewById(R.id.delete_text)).getText().toString()));
        AppDriver.tap(setting.findViewById(R.id.delete));
        AppDriver.waitUntil("the application", () -> "取消申请".equals(((TextView) setting.findViewById(R.id.delete_text)).getText().toString()));
        // After the application the server reports status 2 for this user, not the 0 a full member
        // has.
        assertEquals(2, roomInfo(AppServer.getToken(), "earn", id).get("status").getAsInt());
    }

    @Test
    public void ownerAllowsAWaitingMemberFromTheRoomsMembers() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "earn", "审核群");
        String member = newUser();
        // The fresh member applies through the server, so the owner's member list has an entry
        // waiting for approval.
        AppDriver.server("POST", "/chats/join-room", member, "{\"roomType\":\"earn\",\"roomId\":\"" + id + "\"}");

        EventBus.getDefault().post(new ActionEvent("chat", "earn", id));
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        // The "···" item in the room's title bar opens the room settings.
        AppDriver.tap(AppDriver.text(room.titleView.getRootView(), "···"));
        RoomSettingActivity setting = AppDriver.follow(room, RoomSettingActivity.class);
        // income_box appears only in the owner's view. Waiting for it ensures the settings have
        // loaded as owner before manage_members is tapped.
        AppDriver.waitUntil("the owner's view", () -> setting.findViewById(R.id.income_box).getVisibility() == View.VISIBLE);
        AppDriver.tap(setting.findViewById(R.id.manage_members));
        // The members screen is followed from main, not from setting, because that is where the
        // test expects it to be started.
        RoomMembersActivity members = AppDriver.follow(main, RoomMembersActivity.class);
        AppDriver.tap(AppDriver.scrollTo(members.recyclerView, "允许加入"));
        // Polled with the member's own token until the member's status becomes 0.
        AppDriver.waitUntil("the member let in", () -> roomInfo(member, "earn", id).get("status").getAsInt() == 0);
    }

    @Test
    public void redPacketToastOpensItsRoomFromTheRunningMainScreen() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "红包群");
        // Opens the toast as a notification would, carrying action chat with the room type and id
        // as param0 and param1.
        RedpacketToastActivity toast = AppDriver.open(RedpacketToastActivity.class, new android.content.Intent(main, RedpacketToastActivity.class)
                .putExtra("from", "notification").putExtra("action", "chat").putExtra("param0", "drama").putExtra("param1", id));
        AppDriver.tap(toast.findViewById(R.id.content_box));
        // deliver passes what the toast started on to the running main screen and returns the
        // activity that ends up shown; the room is opened from that activity.
        android.app.Activity shown = AppDriver.deliver(toast, main);
        AppDriver.waitUntil("the room to open", () -> Shadows.shadowOf(shown).peekNextStartedActivity() != null);
        assertEquals(id, AppDriver.follow(shown, ChatRoomActivity.class).roomId);
    }

    @Test
    public void ownerDissolvesTheRoomFromItsSettings() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "临时群");
        // A 0.01 red packet with a single share, sent and then opened by the owner, gives the
        // settings a day income of exactly "0.01".
        AppDriver.server("POST", "/chats/send-redpacket", AppServer.getToken(), "{\"roomType\":\"drama\",\"roomId\":\"" + id + "\",\"amount\":\"0.01\",\"count\":\"1\"}");
        AppDriver.server("POST", "/chats/open-redpacket?id=" + StubServer.get().lastRedpacketId(), AppServer.getToken(), null);
        EventBus.getDefault().post(new ActionEvent("room_setting", "drama", id));
        RoomSettingActivity setting = AppDriver.follow(main, RoomSettingActivity.class);
        AppDriver.waitUntil("the room's name", () -> "临时群".equals(((TextView) setting.findViewById(R.id.name)).getText().toString()));
        assertEquals("0.01", ((TextView) setting.findViewById(R.id.day_income)).getText().toString());
        assertEquals("解散群聊", ((TextView) setting.findViewById(R.id.delete_text)).getText().toString());
        AppDriver.tap(setting.findViewById(R.id.delete));
        // The confirmation appears in the most recent dialog, whose button text matches the
        // dissolve action.
        AppDriver.tap(AppDriver.text(AppDriver.latestDialog().getWindow().getDecorView(), "确定解散群聊"));
        // Once the room is dissolved, the room-info reply carries an error member.
        AppDriver.waitUntil("the room gone", () -> roomInfo(AppServer.getToken(), "drama", id).has("error"));
        AppDriver.waitUntil("the settings closed", setting::isFinishing);
    }

    @Test
    public void searchRoomsFindsAnotherUsersRoomAndJoinsIt() {
        // The name gets a suffix from nanoTime modulo 100000 so repeated runs on the persistent
        // stub are unlikely to repeat a name.
        String name = "同好会" + (System.nanoTime() % 100000);
        String id = roomOf(newUser(), "drama", name);
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("search_rooms"));
        SearchRoomsActivity search = AppDriver.follow(main, SearchRoomsActivity.class);
        // The first list (all rooms) and the next page it may ask for come in before the search.
        AppDriver.waitUntil("the first list", () -> {
            AppDriver.nextFrame();
            // nextFrame is advanced on every poll so the list can lay out and ask for its next
            // page. The wait ends only when the data is non-empty and no page is still loading.
            return !search.adapter.getData().isEmpty() && !search.adapter.getLoadMoreModule().isLoading();
        });
        ((EditText) search.findViewById(R.id.search_text)).setText(name);
        // The room is in the first list too: act on the search's own list, which replaces it.
        Object firstList = search.adapter.getData();
        AppDriver.tap(search.findViewById(R.id.search));
        AppDriver.waitUntil("the search's list", () -> search.adapter.getData() != firstList);
        View row = rowOf(search.recyclerView, AppDriver.scrollTo(search.recyclerView, name));
        TextView join = row.findViewById(R.id.button);
        // A room the user has not joined shows the join label on its row button.
        assertEquals("加入群", join.getText().toString());
        AppDriver.tap(join);

        // The join is checked on the server first, then on screen.
        AppDriver.waitUntil("the join", () -> roomInfo(AppServer.getToken(), "drama", id).get("status").getAsInt() == 0);
        AppDriver.waitUntil("the row to leave 加入群", () -> {
            AppDriver.nextFrame();
            TextView shown = AppDriver.find(search.recyclerView, TextView.class, name);
            // The row is looked up again each frame because rows may be rebound after the join.
            return shown != null && !"加入群".equals(((TextView) rowOf(search.recyclerView, shown).findViewById(R.id.button)).getText().toString());
        });
    }

    @Test
    public void contactsListAFriendWhoseProfileOpensAPrivateChat() {
        // The full login reply is kept, because both the uid and the token are needed.
        JsonObject friend = AppDriver.server("POST", "/users/login-with-device", null, "{}");
        String uid = friend.get("uid").getAsString();
        String id = roomOf(friend.get("token").getAsString(), "drama", "交友群");
        MainActivityV2 main = AppDriver.startMain(true);
        // Joining the other user's room makes the two friends on the server, as
        // deletingAFriendFromTheirProfile asserts.
        AppDriver.server("POST", "/chats/join-room", AppServer.getToken(), "{\"roomType\":\"drama\",\"roomId\":\"" + id + "\"}");

        EventBus.getDefault().post(new ActionEvent("contacts"));
        ContactsFragment contacts = shown(main, ContactsFragment.class);
        // Contacts list the new user under the prefix "用户" plus the uid.
        AppDriver.tap(rowOf(contacts.recyclerView, AppDriver.scrollTo(contacts.recyclerView, "用户" + uid)));
        FriendInfoActivity info = AppDriver.follow(main, FriendInfoActivity.class);
        AppDriver.waitUntil("the friend's name", () -> ("用户" + uid).equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
        // The delete button shows because the two users are friends.
        assertEquals(View.VISIBLE, info.findViewById(R.id.delete).getVisibility());

        AppDriver.tap(info.findViewById(R.id.chat));
        ChatRoomActivity chat = AppDriver.follow(main, ChatRoomActivity.class);
        // A private chat opens with room type "user" and the friend's uid as room id.
        assertEquals("user", chat.roomType);
        assertEquals(uid, chat.roomId);
        AppDriver.waitUntil("the chat's title", () -> ("用户" + uid).equals(chat.titleView.getText().toString()));
        // The private chat offers no red-packet button.
        assertEquals(null, AppDriver.withText(chat.titleView.getRootView(), "发红包"));
    }

    @Test
    public void contactsMyRoomsTabListsTheRoomsIOwnAndOpensOne() {
        MainActivityV2 main = AppDriver.startMain(true);
        String name = "我的群" + (System.nanoTime() % 100000);
        String id = roomOf(AppServer.getToken(), "drama", name);
        EventBus.getDefault().post(new ActionEvent("contacts"));
        ContactsFragment contacts = shown(main, ContactsFragment.class);
        // The friends tab's list comes first (a later reply would replace the rooms' list).
        AppDriver.waitUntil("the friends", () -> !contacts.adapter.getData().isEmpty() || contacts.adapter.hasEmptyView());
        ((EditText) contacts.rootView.findViewById(R.id.search_text)).setText(name);
        // The name is typed before switching tabs, so the rooms tab lists this user's room among
        // the filtered results.
        AppDriver.tap(contacts.groupsTab);
        View row = rowOf(contacts.recyclerView, AppDriver.scrollTo(contacts.recyclerView, name));
        TextView button = row.findViewById(R.id.button);
        // A room the user owns offers the start-chat button rather than join.
        assertEquals("开始聊天", button.getText().toString());
        AppDriver.tap(button);
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        assertEquals(id, room.roomId);
    }

    @Test
    public void deletingAFriendFromTheirProfile() {
        JsonObject friend = AppDriver.server("POST", "/users/login-with-device", null, "{}");
        String uid = friend.get("uid").getAsString();
        String id = roomOf(friend.get("token").getAsString(), "drama", "交友群");
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.server("POST", "/chats/join-room", AppServer.getToken(), "{\"roomType\":\"drama\",\"roomId\":\"" + id + "\"}");
        // Confirms the friendship exists before the test deletes it.
        assertTrue(friends(AppServer.getToken(), uid));

        EventBus.getDefault().post(new ActionEvent("user", uid));
        FriendInfoActivity info = AppDriver.follow(main, FriendInfoActivity.class);
        AppDriver.waitUntil("the delete button", () -> info.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        AppDriver.tap(info.findViewById(R.id.delete));
        // The confirmation dialog's prompt and its button share the same text, and withText finds
        // the first matching view in the dialog.
        AppDriver.tap(AppDriver.withText(dialogWith("确定删除联系人").getWindow().getDecorView(), "确定删除联系人"));
        AppDriver.waitUntil("the profile closed", info::isFinishing);
        assertFalse(friends(AppServer.getToken(), uid));
        // Deleting the contact ends the friendship for both users.
        assertFalse(friends(friend.get("token").getAsString(), AppServer.getUid()));
    }

    @Test
    public void myAvatarOnTheTaskTabOpensMyChatProfile() {
        MainActivityV2 main = AppDriver.startMain(true);
        // openTasks returns the task tab, whose header holds the user's avatar.
        AppDriver.tap(AppDriver.openTasks(main).headerView.findViewById(R.id.avatar));
        ChatProfileActivity profile = AppDriver.follow(main, ChatProfileActivity.class);
        // The server's own view of the user is fetched here so that the name and money on screen
        // can be compared with it.
        JsonObject info = AppDriver.server("GET", "/chats/get-user-info", AppServer.getToken(), null);
        View root = profile.getWindow().getDecorView();
        // The profile is filled in once the uid appears; the later checks rely on that wait.
        AppDriver.waitUntil("my account", () -> AppServer.getUid().equals(((TextView) root.findViewById(R.id.userId)).getText().toString()));
        assertEquals(info.get("name").getAsString(), ((TextView) root.findViewById(R.id.nickname)).getText().toString());
        assertEquals(info.get("money").getAsString(), ((TextView) root.findViewById(R.id.money)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.withdraw).getVisibility());
    }

    @Test
    public void roomTabShowsTheServersListWithMyAccount() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "房间页的群");
        EventBus.getDefault().post(new ActionEvent("roomTab"));
        ChatRoomFragment rooms = shown(main, ChatRoomFragment.class);
        // Fetches the first page, offset 0 and limit 10, with the same token. The first item's
        // title must appear in the tab's list and the reply's name in its header.
        JsonObject list = AppDriver.server("GET", "/chats/get-tasks?offset=0&limit=10", AppServer.getToken(), null);
        AppDriver.scrollTo(rooms.recyclerView, list.getAsJsonArray("items").get(0).getAsJsonObject().get("title").getAsString());
        AppDriver.text(rooms.headerView, list.get("name").getAsString());

        // the room I am in is listed and opens
        AppDriver.tap(rowOf(rooms.recyclerView, AppDriver.scrollTo(rooms.recyclerView, "房间页的群")));
        // A room the user created is listed among the rooms too, and tapping it opens that room.
        assertEquals(id, AppDriver.follow(main, ChatRoomActivity.class).roomId);
    }

    @Test
    public void ownerRenamesTheRoomFromItsSettings() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "旧名字");
        EventBus.getDefault().post(new ActionEvent("room_setting", "drama", id));
        RoomSettingActivity setting = AppDriver.follow(main, RoomSettingActivity.class);
        // update_name is shown only in the owner's view.
        AppDriver.waitUntil("the owner's view", () -> setting.findViewById(R.id.update_name).getVisibility() == View.VISIBLE);
        AppDriver.tap(setting.findViewById(R.id.update_name));
        Dialog input = dialogWith("修改群名称");
        // The rename dialog's first EditText receives the new name.
        AppDriver.find(input.getWindow().getDecorView(), EditText.class, null).setText("新名字");
        AppDriver.tap(AppDriver.withText(input.getWindow().getDecorView(), "确定"));
        AppDriver.waitUntil("the new name", () -> "新名字".equals(roomInfo(AppServer.getToken(), "drama", id).get("name").getAsString()));
        // The new name is checked on the server first and then in the settings screen.
        AppDriver.waitUntil("the name shown", () -> "新名字".equals(((TextView) setting.findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void ownerRemovesAMemberFromTheRoomsMembers() {
        MainActivityV2 main = AppDriver.startMain(true);
        String id = roomOf(AppServer.getToken(), "drama", "清人群");
        JsonObject member = AppDriver.server("POST", "/users/login-with-device", null, "{}");
        AppDriver.server("POST", "/chats/join-room", member.get("token").getAsString(), "{\"roomType\":\"drama\",\"roomId\":\"" + id + "\"}");
        // The members action opens the member list directly, without going through the room
        // settings.
        EventBus.getDefault().post(new ActionEvent("members", "drama", id));
        RoomMembersActivity members = AppDriver.follow(main, RoomMembersActivity.class);
        String name = "用户" + member.get("uid").getAsString();
        // Scrolling to the member first makes sure the list has loaded before removal mode is
        // switched on.
        AppDriver.scrollTo(members.recyclerView, name);
        // The delete view switches the list into removal mode, giving each row a button that
        // removes that member.
        AppDriver.tap(members.findViewById(R.id.delete));
        View row = rowOf(members.recyclerView, AppDriver.scrollTo(members.recyclerView, name));
        AppDriver.tap(row.findViewById(R.id.button));
        AppDriver.tap(AppDriver.withText(dialogWith("确定移出").getWindow().getDecorView(), "确定移出"));
        // A removed member's status, read with the member's own token, becomes 1.
        AppDriver.waitUntil("the member out", () -> roomInfo(member.get("token").getAsString(), "drama", id).get("status").getAsInt() == 1);
        AppDriver.waitUntil("the row gone", () -> {
            // A frame is advanced before each check so the list can redraw without the removed
            // row.
            AppDriver.nextFrame();
            return AppDriver.find(members.recyclerView, TextView.class, name) == null;
        });
    }
}
