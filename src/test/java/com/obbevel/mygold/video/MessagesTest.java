package com.obbevel.mygold.video;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.MessageFragment;
import com.obbevel.mygold.ProfileFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;

import events.ActionEvent;

/** The message centre (MessageFragment), opened from the user's own profile, lists the server's messages. */
@RunWith(AppRunner.class)
public class MessagesTest {

    @Test
    public void newFollowerShowsAndCanBeFollowedBack() {
        MainActivityV2 main = AppDriver.startMain(true);
        String[] fan = ProfileSearchTest.otherUser("爱看剧的小王", null);
        AppDriver.server("POST", "/ugc/follow?uid=" + AppServer.getUid(), fan[1], null); // the other user follows the app's user

        // the user's own profile (the "profile" action with the user's id, as a user row posts it); its message button opens the centre
        EventBus.getDefault().post(new ActionEvent("profile", AppServer.getUid()));
        AppDriver.nextFrame();
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        assertEquals(View.VISIBLE, profile.messageButton.getVisibility());
        AppDriver.tap(profile.messageButton);
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("imessage");
        AppDriver.waitUntil("the unread follow count", () -> "1".contentEquals(messages.followCountView.getText())
                && messages.followCountView.getVisibility() == View.VISIBLE);

        AppDriver.tap(messages.getView().findViewById(R.id.followlayout));
        TextView name = AppDriver.scrollTo(messages.recyclerView, "爱看剧的小王");
        View row = (View) name.getParent();
        assertEquals("关注了你", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());

        TextView followBack = row.findViewById(R.id.addFollow);
        assertEquals("+ 关注", followBack.getText().toString());
        AppDriver.tap(followBack);
        AppDriver.waitUntil("已关注", () -> "已关注".contentEquals(followBack.getText()));
        assertEquals(1, ProfileSearchTest.following(fan[0]));
    }
}
