package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.my.MyProfileVipFragment;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class ProfileTest {

    /** The me tab shows the logged-in account and, for a user who is not VIP, the buy block. */
    @Test
    public void meTabShowsTheUserAndTheBuyBlock() {
        MainActivityV2 main = AppDriver.startMain(true);
        MyProfileVipFragment me = AppDriver.openMeTab(main);
        assertEquals("用户" + AppServer.getUid(), me.binding.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, me.binding.layoutBuy.getVisibility());
    }

    /** Settings (from the me tab) lists the server's FAQs; deleting the account there removes it. */
    @Test
    public void settingsDeletesTheAccount() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        MyProfileVipFragment me = AppDriver.openMeTab(main);
        me.binding.recyclerView.scrollToPosition(me.faqs.size() - 1);
        AppDriver.waitUntil("the settings row", () -> AppDriver.withText(me.binding.recyclerView, "设置") != null);
        View row = AppDriver.withText(me.binding.recyclerView, "设置");
        while (row.getId() != R.id.cl_content) row = (View) row.getParent();
        AppDriver.tap(row);
        HelpActivity help = AppDriver.follow(main, HelpActivity.class);
        ListView faqs = help.findViewById(R.id.faqs);
        AppDriver.waitUntil("the FAQs", () -> faqs.getAdapter().getCount() == 4);

        AppDriver.tap(help.findViewById(R.id.delete));
        AppDriver.tap(AppDriver.withText(AppDriver.latestDialog().getWindow().getDecorView(), "确认永久删除"));
        AppDriver.waitUntil("the account to go", () -> StubServer.get().goldOf(uid) == -1);
        AppDriver.waitUntil("the logout", () -> !AppServer.hasBaseLogged());
        assertFalse(AppServer.hasBaseLogged());
    }
}
