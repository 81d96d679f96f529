package com.obbevel.mygold.gold;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/** Reporting: the app's page events reach the reports endpoint of the app's server in a batch. */
@RunWith(AppRunner.class)
public class ReportTest {

    @Test
    public void pageEventsAreUploaded() {
        AppDriver.startMain(true);
        AppDriver.waitUntil("the main screen's events at the server",
                () -> StubServer.get().reportEvents().contains("com.obbevel.mygold.MainActivityV2 onCreate "));
    }
}
