/*
 * Once created, the service registers itself with a single step sensor. It keeps today's count in
 * a field, mirrored into shared preferences together with the day it belongs to and, for the
 * counter sensor, the last raw reading. Each sensor event checks the day, adds the new steps and
 * saves, then notifies the one registered listener when the count grew. Clients bind, take the
 * service from LocalBinder and set a listener. Destroying the service unregisters the sensor and
 * drops the listener.
 */
package com.obbevel.mygold.walk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import id.StepListener;

/**
 * Bound service that counts today's steps from the device's step sensor: the step counter
 * (steps since boot) when there is one, else the step detector (one event per step). Today's
 * count is kept across restarts and starts again from 0 on a new day.
 */
public class BindService extends Service implements SensorEventListener {

    private static final String PREFS = "walk_steps";
    private static final String KEY_DAY = "day";
    private static final String KEY_TODAY = "today";
    private static final String KEY_LAST_COUNTER = "last_counter";

    private final LocalBinder binder = new LocalBinder();
    private SensorManager sensorManager;
    private SharedPreferences prefs;
    private StepListener stepListener;
    private int todaySteps;

    public class LocalBinder extends Binder {
        public BindService getService() {
            return BindService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A stored count is reused only when its day matches today's, so a count saved yesterday
        // starts at 0.
        todaySteps = today().equals(prefs.getString(KEY_DAY, "")) ? prefs.getInt(KEY_TODAY, 0) : 0;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            }
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        stepListener = null;
        super.onDestroy();
    }

    /**
     * The listener is told today's count at once, then on every change.
     */
    public void setStepListener(StepListener listener) {
        stepListener = listener;
        if (listener != null) {
            listener.onStepChanged(todaySteps);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String day = today();
        // If the day changed since the last event, the in-memory count resets before the new steps
        // are added, and the new day is written below.
        if (!day.equals(prefs.getString(KEY_DAY, ""))) {
            todaySteps = 0;
        }
        int added;
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The counter reports steps since boot as a float, cast to int here. The gap to the
            // previous reading is the new steps: a last reading of 1200 and a counter of 1215 add
            // 15.
            int counter = (int) event.values[0];
            int last = prefs.getInt(KEY_LAST_COUNTER, -1);
            // The first reading, or a counter that restarted after a reboot, adds nothing.
            added = (last < 0 || counter < last) ? 0 : counter - last;
            prefs.edit().putInt(KEY_LAST_COUNTER, counter).apply();
        } else {
            // Each detector event stands for exactly one step.
            added = 1;
        }
        todaySteps += added;
        prefs.edit().putString(KEY_DAY, day).putInt(KEY_TODAY, todaySteps).apply();
        // An event that adds nothing still saves the day but does not notify, so listeners hear
        // only real increases.
        if (added > 0 && stepListener != null) {
            stepListener.onStepChanged(todaySteps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Eight-digit year-month-day string in the device's time zone. Comparing these strings is how
     * a new day is detected.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
