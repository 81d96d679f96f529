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
        int before = StubServer.get().userCount();
        AppDriver.startMain(true);
        assertEquals(before + 1, StubServer.get().userCount());
        assertEquals(true, AppServer.getToken().length() > 0);
    }
}
