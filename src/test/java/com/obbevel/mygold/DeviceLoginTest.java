package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;

import com.obbevel.mygold.service.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class DeviceLoginTest {

    @Test
    public void mainScreenLogsInWithTheDeviceAndStoresTheToken() {
        // Counted first, so the check holds however many users earlier tests left on the shared
        // server.
        int before = StubServer.get().userCount();
        AppDriver.startMain(true);
        assertEquals(before + 1, StubServer.get().userCount());
        assertEquals(true, AppServer.getToken().length() > 0);
    }

    /** After the login the device-risk SDK's session token goes to the server. */
    @Test
    public void loginUploadsTheDeviceRiskToken() {
        AppDriver.startMain(true);
        String uid = AppServer.getUid();
        // The upload follows the login asynchronously, so the test waits for it.
        AppDriver.waitUntil("the device-risk token", () -> StubServer.get().deviceTokenOf(uid) != null);
        assertEquals(true, StubServer.get().deviceTokenOf(uid).startsWith("stub-"));
    }
}
