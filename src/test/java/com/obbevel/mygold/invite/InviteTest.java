/*
 * Tests the invite features against the stub server: the invite page's code, copy,
 * share-and-claim, withdraw and income breakdown, the duoduo invite page, binding a code through
 * the entry dialog, QR-code share pictures and the invite icon on the player. A second user comes
 * from logging in a fresh device. Binding with my code, "I" followed by my uid, gives me an
 * invited friend. Invite pages are opened by posting the invite action, then building the activity
 * from the intent the main activity started. The config and invite fields read the stub server's
 * sections when each test instance is made, and restoreConfig resets the keys tests change.
 */
package com.obbevel.mygold.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbevel.kdvideo.invite.InviteActivity;
import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.drama.TTDramaPlayerActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import events.ActionEvent;
import stubserver.StubServer;

/** Invites: the invite page (info, share, claim) and binding a code through the invite-code dialog. */
@RunWith(AppRunner.class)
public class InviteTest {

    /** Another user of the app, logged in on their own device: {uid, token}. */
    private static JsonObject otherUser() {
        // With no token and an empty body, this logs in as a new device, giving a distinct user
        // whose uid and token the tests read from the reply.
        return AppDriver.server("POST", "/users/login-with-device", null, "{}");
    }

    private static String friendCount(String token) {
        // friend_count is read as a string, so tests compare it with "0" or "1".
        return AppDriver.server("GET", "/invite/info", token, null).get("friend_count").getAsString();
    }

    /** Logs in, has a friend enter my code on their phone, and opens my invite page. */
    private static ActivityController<InviteActivity> invitePageWithAFriend() {
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.server("POST", "/invite-v3/bind?inviteCode=I" + AppServer.getUid(), otherUser().get("token").getAsString(), null);
        EventBus.getDefault().post(new ActionEvent("invite"));
        // Idling the main looper lets the action's handler start the invite activity before its
        // intent is read.
        ShadowLooper.idleMainLooper();
        return openInvitePage(main);
    }

    @Test
    public void shareClaimsTheInvitedFriendsRewardOnce() {
        ActivityController<InviteActivity> page = invitePageWithAFriend();
        InviteActivity invite = page.get();
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);
        assertEquals("I" + uid, ((TextView) invite.findViewById(R.id.tv_my_invite_coe)).getText().toString());
        // the copy button beside the code copies the code
        AppDriver.tap(invite.findViewById(R.id.tv_copy_invite));
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("I" + uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share(page);
        // One invited friend's share reward is 3000 gold, which is 0.30 yuan at 10000 gold a yuan.
        AppDriver.waitUntil("the invite reward", () -> StubServer.get().goldOf(uid) == before + 3000);
        AppDriver.waitUntil("the reward dialog", () -> AppDriver.viewWithText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享成功，有现金入账") != null);

        // sharing again finds nothing left to claim
        share(page);
        // The second share counts as handled once the invite info reports status 0. The balance
        // must then still be where the first claim left it.
        AppDriver.waitUntil("the second claim", () -> AppDriver.server("GET", "/invite/info", AppServer.getToken(), null)
                .get("status").getAsInt() == 0);
        assertEquals(before + 3000, StubServer.get().goldOf(uid));
    }

    /** Taps invite, sends the text to WeChat and leaves the page (the share target opens), then comes back. */
    private static void share(ActivityController<InviteActivity> page) {
        AppDriver.tap(page.get().findViewById(R.id.img_invite_left));
        // The share dialog is expected to be the latest dialog when its send button is looked up.
        AppDriver.tap(AppDriver.latestDialog().findViewById(R.id.img_send_bt));
        // The page is stopped, as when the share target opens over it, then restarted and resumed
        // as on return. The looper is idled after each so lifecycle work and replies run.
        page.pause().stop();
        ShadowLooper.idleMainLooper();
        page.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    private static void enterCode(MainActivityV2 main, String code) {
        EventBus.getDefault().post(new ActionEvent("input_invite_code"));
        // The action must show an AlertDialog as the latest dialog; the cast fails otherwise.
        AlertDialog dialog = (AlertDialog) AppDriver.latestDialog();
        // The code goes into the first EditText found in the dialog, and the positive button
        // submits it.
        AppDriver.find(dialog.getWindow().getDecorView(), EditText.class, null).setText(code);
        AppDriver.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void duoduoInvitePageShowsMyCodeAndCopiesIt() {
        AppDriver.startMain(true);
        com.obbevel.mygold.duoduo.DInviteActivity page = AppDriver.open(com.obbevel.mygold.duoduo.DInviteActivity.class,
                new Intent(AppDriver.context(), com.obbevel.mygold.duoduo.DInviteActivity.class));
        // The code only appears after the page's own request, so the test polls for it rather than
        // reading it at once.
        AppDriver.waitUntil("the invite code", () -> ("I" + AppServer.getUid())
                .equals(((TextView) page.findViewById(R.id.tv_my_invite_coe)).getText().toString()));
        AppDriver.tap(page.findViewById(R.id.tv_copy_invite));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("I" + AppServer.getUid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void claimedInviteIncomeIsWithdrawnOnce() {
        // A minWithdraw of 3000 lets one friend's 3000-gold income be withdrawn; restoreConfig
        // removes it.
        invite.addProperty("minWithdraw", 3000);
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        AppDriver.server("POST", "/invite-v3/bind?inviteCode=I" + uid, otherUser().get("token").getAsString(), null);
        // The reward is claimed on the server directly, so the page opens with income ready to
        // withdraw.
        AppDriver.server("POST", "/invite/claim-reward", AppServer.getToken(), null);
        long gold = StubServer.get().goldOf(uid);
        EventBus.getDefault().post(new ActionEvent("invite"));
        ShadowLooper.idleMainLooper();
        InviteActivity page = openInvitePage(main).get();

        AppDriver.tap(page.findViewById(R.id.tv_withdraw));
        // no contact is picked
        Shadows.shadowOf(page).receiveResult(Shadows.shadowOf(page).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        AppDriver.waitUntil("the withdrawal", () -> StubServer.get().goldOf(uid) == gold - 3000);
        // The page reloads its invite info, and status 4 is the state expected after the
        // withdrawal.
        AppDriver.waitUntil("the reload", () -> page.inviteInfo.status == 4);
        AppDriver.tap(page.findViewById(R.id.tv_withdraw));
        // A second tap only shows a toast, where 0.30 yuan is the 3000 gold already taken.
        assertEquals("已提现0.30元，邀请收益满0.30元可再次提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsCodeBindsMeToThem() {
        MainActivityV2 main = AppDriver.startMain(true);
        JsonObject friend = otherUser();
        String token = friend.get("token").getAsString();
        enterCode(main, "I" + friend.get("uid").getAsString());
        AppDriver.waitUntil("the bind", () -> "邀请码绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The friend's count is read with their token, since the bind counts me as their invite.
        assertEquals("1", friendCount(token));
    }

    @Test
    public void ownCodeIsRefused() {
        MainActivityV2 main = AppDriver.startMain(true);
        enterCode(main, "I" + AppServer.getUid());
        AppDriver.waitUntil("the refusal", () -> "邀请码绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind leaves my own friend count at "0".
        assertEquals("0", friendCount(AppServer.getToken()));
    }

    /** The shown dialog holding a view with this id. */
    private static Dialog shownWith(int id) {
        // Unlike the helper in WithdrawTest, this scans every showing dialog and keeps the last
        // match rather than the first.
        Dialog[] found = new Dialog[1];
        AppDriver.waitUntil("a dialog with " + id, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static ActivityController<InviteActivity> openInvitePage(android.app.Activity from) {
        // The intent is the one the given activity started last. Checking its class before
        // building fails fast on a wrong target.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the started intent, so the
        // page loads as the app would open it.
        ActivityController<InviteActivity> page = Robolectric.buildActivity(InviteActivity.class, intent).setup();
        // Tests read inviteInfo, so the page is returned only once it is set.
        AppDriver.waitUntil("the invite info", () -> page.get().inviteInfo != null);
        return page;
    }

    @Test
    public void incomeBreakdownListsTheInvitedFriendAndOffersToInviteMore() {
        MainActivityV2 main = AppDriver.startMain(true);
        String friend = otherUser().get("token").getAsString();
        AppDriver.server("POST", "/invite-v3/bind?inviteCode=I" + AppServer.getUid(), friend, null);
        String name = AppDriver.server("GET", "/chats/get-user-info", friend, null).get("name").getAsString();

        EventBus.getDefault().post(new ActionEvent("invite"));
        ShadowLooper.idleMainLooper();
        InviteActivity invite = openInvitePage(main).get();
        AppDriver.tap(invite.findViewById(R.id.tv_income_breakdown));
        Dialog income = shownWith(R.id.rc_dialog_income);
        RecyclerView list = income.findViewById(R.id.rc_dialog_income);
        AppDriver.waitUntil("the breakdown", () -> list.getAdapter().getItemCount() > 0);
        // The last row is left out of the search, as it holds the invite-more item tapped below.
        int last = list.getAdapter().getItemCount() - 1;
        String friendRow = "";
        for (int i = 0; i < last; i++) {
            String text = AppDriver.textOf(AppDriver.row(list, i));
            if (text.contains(name)) friendRow = text;
        }
        assertTrue(friendRow, friendRow.contains("0.30")); // 3000 gold at 10000 a yuan

        // the friend's reward is still to claim, so the last row invites more friends: it opens the share dialog
        AppDriver.tap(AppDriver.row(list, last).findViewById(R.id.tv_item_invite));
        // Tapping invite-more closes the breakdown dialog before the share dialog opens.
        assertTrue(!income.isShowing());
        shownWith(R.id.img_send_bt);
    }

    /**
     * These field initializers run when each test instance is made, so they see the stub server's
     * sections before the test changes them.
     */
    private final JsonObject config = StubServer.get().section("config");
    private final JsonObject invite = StubServer.get().section("invite");
    /**
     * The server's share_method is kept here so restoreConfig can put it back after the QR-code
     * tests overwrite it.
     */
    private final String shareMethod = invite.get("share_method").getAsString();

    @After
    public void restoreConfig() {
        config.remove("homePageInviteModel");
        invite.remove("minWithdraw");
        invite.addProperty("share_method", shareMethod);
        // share_img_bg is reset to an empty string rather than removed.
        invite.addProperty("share_img_bg", "");
    }

    /** A QR-code campaign shares a picture: the server's background with a QR code of the invite link drawn on it. */
    @Test
    public void qrCodeCampaignDrawsTheInviteLinkOnTheSharePicture() throws Exception {
        File background = File.createTempFile("invite-bg", ".png");
        background.deleteOnExit();
        // A blank 360 by 640 RGB PNG in a temp file becomes the background, and its file URI is
        // handed to the server below.
        ImageIO.write(new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB), "png", background);
        invite.addProperty("share_method", "qrcode");
        invite.addProperty("share_img_bg", background.toURI().toString());
        MainActivityV2 main = AppDriver.startMain(true);

        EventBus.getDefault().post(new ActionEvent("invite"));
        ShadowLooper.idleMainLooper();
        InviteActivity page = openInvitePage(main).get();
        BufferedImage[] picture = new BufferedImage[1];
        AppDriver.waitUntil("the share picture", () -> {
            try {
                // The share file may exist before it is fully written, so a read error or a null
                // image counts as not ready yet.
                picture[0] = page.shareImageFile == null ? null : ImageIO.read(page.shareImageFile);
            } catch (java.io.IOException e) {
                picture[0] = null; // still being written
            }
            return picture[0] != null;
        });
        BufferedImage shared = picture[0];
        // The share picture keeps the background's width of 360.
        assertEquals(360, shared.getWidth());
        // The pixels are read row by row as ARGB ints, the layout RGBLuminanceSource takes, and
        // ZXing's QRCodeReader decodes the code drawn on the picture.
        int[] pixels = shared.getRGB(0, 0, shared.getWidth(), shared.getHeight(), null, 0, shared.getWidth());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shared.getWidth(), shared.getHeight(), pixels)))).getText();
        assertEquals("https://example.com/invite?code=I" + AppServer.getUid(), link);
    }

    /** A QR-code campaign whose picture could not be made shares nothing, so leaving the page claims no share reward. */
    @Test
    public void qrCodeInviteWithoutAPictureClaimsNoShareReward() {
        invite.addProperty("share_method", "qrcode");
        // This file URI points at a file that does not exist, so no share picture can be made.
        invite.addProperty("share_img_bg", new File("missing-invite-bg.png").toURI().toString());
        ActivityController<InviteActivity> page = invitePageWithAFriend();
        String uid = AppServer.getUid();
        long before = StubServer.get().goldOf(uid);

        AppDriver.tap(page.get().findViewById(R.id.img_invite_left));
        page.pause().stop();
        // letRepliesCome lets any reply to a share claim arrive before the balance is compared.
        AppDriver.letRepliesCome();
        assertEquals(before, StubServer.get().goldOf(uid));
    }

    @Test
    public void inviteIconOnThePlayerOpensTheInvitePage() {
        JsonObject icon = new JsonObject();
        icon.addProperty("enable", true);
        icon.addProperty("icon", "http://127.0.0.1:1/invite.json"); // the animation is not served: the icon stays still
        icon.addProperty("action", "invite");
        // homePageInviteModel is added to config before the app starts; restoreConfig removes it.
        config.add("homePageInviteModel", icon);
        MainActivityV2 main = AppDriver.startMain(true);
        AppDriver.tap(AppDriver.dramaRow(main, "山村小神医"));
        TTDramaPlayerActivity player = AppDriver.follow(main, TTDramaPlayerActivity.class);

        View inviteIcon = player.coverView.findViewById(R.id.img_invite_home);
        assertEquals(View.VISIBLE, inviteIcon.getVisibility());
        AppDriver.tap(inviteIcon);
        // The icon's invite action makes the main activity start the invite page, so its intent is
        // read from main.
        InviteActivity invite = openInvitePage(main).get();
        assertEquals("I" + AppServer.getUid(), ((TextView) invite.findViewById(R.id.tv_my_invite_coe)).getText().toString());
    }
}
