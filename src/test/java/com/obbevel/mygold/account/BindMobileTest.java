/*
 * Checks binding a phone number to the logged-in account. askCode opens the bind screen through
 * the bindmobile action and requests a code for the number. The two tests then enter either the
 * code the server holds for that number or a code that is sure to differ from it. Success is
 * judged by the mobile the server stores for the user's uid and by the latest toast.
 */
package com.obbevel.mygold.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.BindMobileActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import events.ActionEvent;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class BindMobileTest {

    /** Opens the bind screen and asks for a code for the number, as the user does. */
    static BindMobileActivity askCode(String mobile) {
        MainActivityV2 main = AppDriver.startMain(true);
        EventBus.getDefault().post(new ActionEvent("bindmobile"));
        BindMobileActivity bind = AppDriver.follow(main, BindMobileActivity.class);
        ((EditText) bind.findViewById(R.id.mobile)).setText(mobile);
        AppDriver.tap(bind.findViewById(R.id.getcode));
        // The wait ends only when the latest toast is the code-sent text, so the tests read the
        // server's code only after the app has reported the request done.
        AppDriver.waitUntil("the code", () -> "获取验证码成功，请查看手机短信".equals(ShadowToast.getTextOfLatestToast()));
        return bind;
    }

    @Test
    public void bindsTheNumberWithTheTextedCode() {
        BindMobileActivity bind = askCode("13800000001");
        ((EditText) bind.findViewById(R.id.code)).setText(StubServer.get().codeFor("13800000001"));
        AppDriver.tap(bind.findViewById(R.id.login));
        // The bind screen starting to finish marks the accepted code.
        AppDriver.waitUntil("the screen to close", bind::isFinishing);
        // The server now maps the user's uid to the bound number.
        assertEquals("13800000001", StubServer.get().mobileOf(AppServer.getUid()));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() {
        BindMobileActivity bind = askCode("13800000002");
        String code = StubServer.get().codeFor("13800000002");
        ((EditText) bind.findViewById(R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
        AppDriver.tap(bind.findViewById(R.id.login));
        AppDriver.waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // A refused code must leave the server with no number stored for the user.
        assertNull(StubServer.get().mobileOf(AppServer.getUid()));
    }
}
