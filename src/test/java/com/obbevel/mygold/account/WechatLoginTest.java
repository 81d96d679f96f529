package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.timer.NewPerson6Dialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import events.ActionEvent;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class WechatLoginTest {

    /** The shown dialog with a view of this text. */
    private static android.app.Dialog dialogWith(String text) {
        android.app.Dialog[] found = new android.app.Dialog[1];
        AppDriver.waitUntil("the dialog \"" + text + "\"", () -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppDriver.withText(d.getWindow().getDecorView(), text) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The login prompt sends the user to WeChat; WeChat's answer logs in with a new account: its
     * new-user cash shows, and the tab hidden until a login shows and opens.
     */
    @Test
    public void loginPromptThenWechatAnswerLogsIn() {
        int before = StubServer.get().userCount();
        com.google.gson.JsonObject home = StubServer.get().section("config").getAsJsonArray("tabsV2").get(3).getAsJsonObject();
        home.addProperty("hide", true);
        try {
            loginAndSeeCashAndTab(before);
        } finally {
            home.remove("hide");
        }
    }

    private static void loginAndSeeCashAndTab(int before) {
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
        AppDriver.text(dialogWith("新用户奖励0.10元已到账").getWindow().getDecorView(), "+0.10");
        AppDriver.waitUntil("the task tab open", () -> main.currentFragment instanceof com.obbevel.mygold.chat.HomeFragment);
    }

    /** WeChat of another account: the app asks, and the login it then repeats moves that WeChat to this account. */
    @Test
    public void wechatOfAnotherAccountMovesHereAfterAsking() {
        AppDriver.server("POST", "/users/login-with-wechat-v3", null, "{\"code\":\"wx-code-taken\"}");
        AppDriver.startMain(true);
        String uid = AppServer.getUid();
        AppDriver.wechatAnswersAuth(BaseResp.ErrCode.ERR_OK, "wx-code-taken", null);
        AppDriver.tap(AppDriver.withText(dialogWith("该微信已绑定其他账号，是否改绑到当前账号？").getWindow().getDecorView(), "确定"));
        AppDriver.wechatAnswersAuth(BaseResp.ErrCode.ERR_OK, "wx-code-taken", null);
        AppDriver.waitUntil("the WeChat moved here", () -> AppDriver.server("GET", "/configs/get", AppServer.getToken(), null).has("wxOpenId"));
        assertEquals(uid, AppServer.getUid());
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

    /** The login dialog (login style 1) goes to WeChat only once its agreement box is ticked. */
    @Test
    public void loginDialogWaitsForTheAgreement() {
        MainActivityV2 main = AppDriver.startMain(false);
        main.loginWithWechat("1", "");
        AppDriver.waitUntil("the login dialog", () -> main.loginDialog != null && main.loginDialog.isShow());
        AppDriver.tap(main.loginDialog.loginButton);
        assertFalse(ShadowToast.showedToast("正在登录，请稍候..."));
        main.loginDialog.checkBox.setChecked(true);
        AppDriver.tap(main.loginDialog.loginButton);
        assertTrue(ShadowToast.showedToast("正在登录，请稍候..."));
    }
}
