package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.timer.NewPerson6Dialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;

import events.ActionEvent;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class WechatLoginTest {

    /** The login prompt sends the user to WeChat; WeChat's answer logs in with a new account. */
    @Test
    public void loginPromptThenWechatAnswerLogsIn() {
        int before = StubServer.get().userCount();
        MainActivityV2 main = AppDriver.startMain(false);
        EventBus.getDefault().post(new ActionEvent("login"));
        AppDriver.waitUntil("the login prompt", () -> main.newPersonDialog != null && main.newPersonDialog.isShow());
        NewPerson6Dialog prompt = (NewPerson6Dialog) main.newPersonDialog;
        prompt.binding.checkbox.setChecked(true);
        AppDriver.tap(prompt.binding.loginButton);

        AppDriver.wechatAnswersAuth(BaseResp.ErrCode.ERR_OK, "wx-code-login", null);
        AppDriver.waitUntil("the WeChat login", AppServer::hasBaseLogged);
        assertEquals(before + 1, StubServer.get().userCount());
        AppDriver.waitUntil("the prompt to close", () -> !prompt.isShow());
    }

    /** A login the user cancels in WeChat leaves the app logged out and the server unchanged. */
    @Test
    public void cancelledWechatAnswerStaysLoggedOut() {
        int before = StubServer.get().userCount();
        AppDriver.startMain(false);
        AppDriver.wechatAnswersAuth(BaseResp.ErrCode.ERR_USER_CANCEL, null, null);
        assertFalse(AppServer.hasBaseLogged());
        assertEquals(before, StubServer.get().userCount());
    }
}
