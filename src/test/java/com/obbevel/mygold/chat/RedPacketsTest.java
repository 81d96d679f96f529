/*
 * Drives the app against the stub server to check red packets in chat rooms: sending one charges
 * the sender's gold, sending more than the balance is refused with a toast, opening one credits
 * its share once, and the login prompt plays or skips the red-packet tone by the stored keepsilent
 * flag. Each test starts the main screen and sends a packet, either through the send screen or
 * straight through the server API with sendOnServer. It then posts an ActionEvent on the EventBus
 * to open a room or packet, and compares the stub server's gold ledger before and after.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import events.ActionEvent;
import stubserver.StubServer;

/** Red packets: sending one in a room takes the gold; opening one gives a share, once; the red-packet sound. */
@RunWith(AppRunner.class)
public class RedPacketsTest {

    /** The server names the app's reward-ad slot, which the red packet's popup asks about. */
    @Before
    public void setUp() {
        // Runs ChatRoomsTest's room setup on a throwaway instance before this class's tests open
        // rooms of their own.
        new ChatRoomsTest().allowManyRooms();
        StubServer.get().section("config").addProperty("mRewardAd", "reward");
    }

    /** The red packet's popup, once its details have come. */
    private static Dialog packetPopup() {
        // Until the packet details arrive, the latest dialog may still be an earlier one, so the
        // wait looks for the open button rather than for any dialog; the dialog is read again
        // after the wait.
        AppDriver.waitUntil("the red packet", () -> AppDriver.latestDialog().findViewById(R.id.open_red_packet) != null);
        return AppDriver.latestDialog();
    }

    /** Opens my own room (made on the server) from the chat action and taps its red-packet button. */
    private static SendRedpacketActivity sendScreen(MainActivityV2 main) {
        // Both this helper and sendOnServer ask for the drama room named 红包群 with the current
        // token, so packets sent through the UI and through the server go to the same room.
        String id = ChatRoomsTest.roomOf(AppServer.getToken(), "drama", "红包群");
        // Posting the chat action on the EventBus is how the main screen is made to open the room;
        // follow then picks up the ChatRoomActivity it started.
        EventBus.getDefault().post(new ActionEvent("chat", "drama", id));
        ChatRoomActivity room = AppDriver.follow(main, ChatRoomActivity.class);
        AppDriver.tap(AppDriver.text(room.titleView.getRootView(), "发红包"));
        return AppDriver.follow(room, SendRedpacketActivity.class);
    }

    /**
     * Sends a one-share packet of the given amount through the server API as the logged-in user,
     * skipping the send screen, and returns the id the stub recorded for it.
     */
    private static String sendOnServer(String amount) {
        String id = ChatRoomsTest.roomOf(AppServer.getToken(), "drama", "红包群");
        com.google.gson.JsonObject res = AppDriver.server("POST", "/chats/send-redpacket", AppServer.getToken(),
                "{\"roomType\":\"drama\",\"roomId\":\"" + id + "\",\"amount\":\"" + amount + "\",\"count\":\"1\"}");
        // A state of 0 means accepted; the whole response is the failure message, so a refusal
        // shows its reason.
        assertEquals(res.toString(), 0, res.get("state").getAsInt());
        // The id is read from the stub rather than from the response, so this relies on the packet
        // being the most recent one sent.
        return StubServer.get().lastRedpacketId();
    }

    /**
     * A packet of 0.02 in two shares is expected to cost exactly 200 gold, so the stub charges
     * 10000 gold per unit of the total amount, once for the whole packet.
     */
    @Test
    public void sendingARedPacketTakesTheAmountFromTheGold() {
        MainActivityV2 main = AppDriver.startMain(true);
        long before = StubServer.get().goldOf(AppServer.getUid());
        SendRedpacketActivity send = sendScreen(main);
        ((EditText) send.findViewById(R.id.amount)).setText("0.02");
        ((EditText) send.findViewById(R.id.count)).setText("2");
        AppDriver.tap(send.findViewById(R.id.send));
        // The send screen finishing signals that the server accepted the packet, and only then is
        // the balance checked.
        AppDriver.waitUntil("the packet sent", send::isFinishing);
        assertEquals(before - 200, StubServer.get().goldOf(AppServer.getUid()));
    }

    /**
     * At the same rate an amount of 1 costs 10000 gold, which the test expects to exceed the
     * starting balance; the screen must stay open and the balance must not change.
     */
    @Test
    public void sendingMoreThanTheGoldIsRefused() {
        MainActivityV2 main = AppDriver.startMain(true);
        long before = StubServer.get().goldOf(AppServer.getUid());
        SendRedpacketActivity send = sendScreen(main);
        ((EditText) send.findViewById(R.id.amount)).setText("1");
        ((EditText) send.findViewById(R.id.count)).setText("1");
        AppDriver.tap(send.findViewById(R.id.send));
        AppDriver.waitUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        assertEquals(before, StubServer.get().goldOf(AppServer.getUid()));
    }

    @Test
    public void openingARedPacketGivesItsShare() {
        MainActivityV2 main = AppDriver.startMain(true);
        // The same user sends and then opens the packet, so the baseline is read after the send
        // and only the share counts.
        String packet = sendOnServer("0.01");
        long before = StubServer.get().goldOf(AppServer.getUid());
        // A redpacket action carrying the packet id is what brings up the packet's popup.
        EventBus.getDefault().post(new ActionEvent("redpacket", packet));
        Dialog popup = packetPopup();
        AppDriver.tap(popup.findViewById(R.id.open_red_packet));
        // 0.01 at 10000 gold per unit is 100 gold, and with a count of 1 the single share is the
        // whole amount.
        AppDriver.waitUntil("the share", () -> StubServer.get().goldOf(AppServer.getUid()) == before + 100);
        AppDriver.waitUntil("the opened packet", () -> {
            // Each poll advances a frame and reads the latest dialog again, since the reward may
            // show in a different dialog from the popup that was tapped.
            AppDriver.nextFrame();
            TextView reward = AppDriver.latestDialog().findViewById(R.id.reward);
            return reward != null && "0.01".equals(reward.getText().toString());
        });
    }

    @Test
    public void aRedPacketAlreadyOpenedCannotBeOpenedAgain() {
        MainActivityV2 main = AppDriver.startMain(true);
        String packet = sendOnServer("0.01");
        // Opens the packet once through the server so the UI sees it as already taken; the
        // baseline comes after this, so that first share is not counted.
        AppDriver.server("POST", "/chats/open-redpacket?id=" + packet, AppServer.getToken(), null);
        long before = StubServer.get().goldOf(AppServer.getUid());
        EventBus.getDefault().post(new ActionEvent("redpacket", packet));
        Dialog popup = packetPopup();
        // The already-opened notice is looked up by its text anywhere in the popup's window.
        AppDriver.text(popup.getWindow().getDecorView(), "你已领取过该红包");
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.open_red_packet).getVisibility());
        assertEquals(before, StubServer.get().goldOf(AppServer.getUid()));
    }

    /** Whether the chat's red-packet notice sound has played since the last reset. */
    private static boolean redPacketSoundPlayed() {
        // Goes through every tone the shadow ToneGenerator recorded; only TONE_PROP_ACK counts as
        // the red-packet sound, and any other tone is ignored.
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            if (tone.type() == android.media.ToneGenerator.TONE_PROP_ACK) return true;
        }
        return false;
    }

    private static com.obbevel.mygold.timer.NewPerson6Dialog loginPrompt(MainActivityV2 main) {
        // Clears the recorded tones first so that only tones played by this prompt are counted.
        ShadowToneGenerator.reset();
        // The login action raises the main screen's new-person dialog; the cast expects it to be a
        // NewPerson6Dialog.
        EventBus.getDefault().post(new ActionEvent("login"));
        AppDriver.waitUntil("the login prompt", () -> main.newPersonDialog != null && main.newPersonDialog.isShow());
        return (com.obbevel.mygold.timer.NewPerson6Dialog) main.newPersonDialog;
    }

    @Test
    public void theRedPacketLoginPromptPlaysTheRedPacketSound() {
        MainActivityV2 main = AppDriver.startMain(false);
        // Stores keepsilent as false in the multi-process MMKV store, so a value left behind by
        // another test cannot mute the prompt.
        com.tencent.mmkv.MMKV.defaultMMKV(com.tencent.mmkv.MMKV.MULTI_PROCESS_MODE, null).putBoolean("keepsilent", false);
        loginPrompt(main);
        assertTrue(redPacketSoundPlayed());
    }

    /** HelpActivity's 关闭音效 switch stores "keepsilent"; the chat's sounds then stay off. */
    @Test
    public void soundsSwitchedOffKeepThePromptSilent() {
        MainActivityV2 main = AppDriver.startMain(false);
        com.tencent.mmkv.MMKV.defaultMMKV(com.tencent.mmkv.MMKV.MULTI_PROCESS_MODE, null).putBoolean("keepsilent", true);
        // The finally block turns keepsilent back to false, so later tests start with sounds on
        // even when the assertion fails.
        try {
            loginPrompt(main);
            assertFalse(redPacketSoundPlayed());
        } finally {
            com.tencent.mmkv.MMKV.defaultMMKV(com.tencent.mmkv.MMKV.MULTI_PROCESS_MODE, null).putBoolean("keepsilent", false);
        }
    }
}
