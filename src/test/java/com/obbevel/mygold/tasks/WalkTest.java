/*
 * Drives the walking page end to end: walk gives the phone a fake step counter and hands the page
 * a bound step service. The test then opens the page through the "walk" action and checks the step
 * count and the claim label. Finally it taps claim, watches the reward ad and waits for the stub
 * server's gold to rise by the claimed amount. walk runs before the page is opened, so the sensor
 * and the bound service already exist when the page starts.
 */
package com.obbevel.mygold.tasks;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.obbevel.mygold.AppDriver;
import com.obbevel.mygold.AppRunner;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.WalkActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.walk.BindService;
import com.obbevel.spdq.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import events.ActionEvent;
import stubserver.StubServer;

/** Walking: the step counter's steps reach the server's tiers, and a tier's gold is claimed after a reward ad. */
@RunWith(AppRunner.class)
public class WalkTest {

    /** The phone has a step counter; the system runs the step service the page binds to, and the user walks. */
    private static void walk(int steps) {
        Context app = AppDriver.context();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadows.shadowOf(sensors);
        // The counter is added to the shadow sensor manager so that the page's lookup of a step
        // counter finds one.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadow.addSensor(counter);
        BindService service = Robolectric.buildService(BindService.class).create().get();
        // The created service's binder is registered under its component name, so the page's
        // bindService call is answered with this instance.
        Shadows.shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BindService.class), service.onBind(new Intent(app, BindService.class)));
        // Steps walked are the difference between the two readings: walk(3200) sends 5000 and then
        // 8200, so the page sees 3200.
        for (int total : new int[] {5000, 5000 + steps}) { // the first reading is the baseline
            SensorEvent event = SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {total})
                    .setTimestamp(System.nanoTime()).build();
            shadow.sendSensorEventToListeners(event);
        }
    }

    @Test
    public void reachedTiersPayTheirGoldAfterTheRewardAd() {
        MainActivityV2 main = AppDriver.startMain(true);
        String uid = AppServer.getUid();
        // Gold is read before walking, so the final wait can compare against before + 70.
        long before = StubServer.get().goldOf(uid);
        walk(3200);

        EventBus.getDefault().post(new ActionEvent("walk"));
        ShadowLooper.idleMainLooper();
        WalkActivity page = AppDriver.follow(main, WalkActivity.class);
        // tiers 1000 (+20) and 3000 (+50) are reached
        AppDriver.text(page.getWindow().getDecorView(), "领取70金币");
        assertEquals("3200", page.stepCountText.getText().toString());

        AppDriver.tap(page.findViewById(R.id.done));
        AppDriver.watchAd(page);

        AppDriver.waitUntil("the walk gold", () -> StubServer.get().goldOf(uid) == before + 70);
        // After 70 is claimed, the label moves to the next tier: 2800 steps remain from 3200, so
        // that tier sits at 6000 and pays 100.
        AppDriver.text(page.getWindow().getDecorView(), "还差2800步领取100金币");
    }

}
