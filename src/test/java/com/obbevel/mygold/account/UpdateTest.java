package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The update check, 3 s after the main screen first shows, for a user logged in with WeChat (the server knows its version). */
@RunWith(AppRunner.class)
public class UpdateTest {

    static void startLoggedInWithWechatAndWait(String code) {
        int checks = StubServer.get().updateChecks();
        AppDriver.startMain(false);
        AppDriver.wechatAnswersAuth(BaseResp.ErrCode.ERR_OK, code, null);
        AppDriver.waitUntil("the WeChat login", AppServer::hasBaseLogged);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        AppDriver.waitUntil("the update check", () -> StubServer.get().updateChecks() > checks);
    }

    @Test
    public void newerVersionOnServerOffersTheUpdate() {
        StubServer.get().section("update").addProperty("latestVersionCode", 2);
        try {
            startLoggedInWithWechatAndWait("wx-code-update");
            Dialog update = AppDriver.latestDialog();
            android.widget.TextView info = update.findViewById(com.obbevel.spdq.R.id.tv_update_info);
            assertEquals("修复已知问题", info.getText().toString());
        } finally {
            StubServer.get().section("update").addProperty("latestVersionCode", 1);
        }
    }

    @Test
    public void sameVersionOffersNoUpdate() {
        startLoggedInWithWechatAndWait("wx-code-noupdate");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
