/*
 * Keeps all state in static fields. register stores the application's SensorManager and the one
 * listener, start subscribes the shared sensor listener at game rate, and reset unsubscribes and
 * clears everything. Calling start before register does nothing, and calling register again
 * replaces the listener.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects one shake of the phone with the accelerometer: register a listener, start, and reset
 * to stop listening. The listener is called on the sensor thread.
 */
public final class ShakeHelper {

    public interface ShakeListener {
        void onShake();
    }

    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final float THRESHOLD = 13f;
    /**
     * A shake within one second of the last reported one is ignored.
     */
    private static final long MIN_INTERVAL_MS = 1000;

    private static SensorManager sensorManager;
    private static ShakeListener listener;
    private static long lastShake;

    private static final SensorEventListener SENSOR_LISTENER = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // The magnitude of the three axes minus Earth's gravity: a phone at rest gives about
            // 0, so a shake needs a total magnitude above about 22.8 m/s².
            double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
            long now = System.currentTimeMillis();
            // The listener is copied to a local first, so a reset between the check and the call
            // cannot null it.
            ShakeListener current = listener;
            if (force > THRESHOLD && now - lastShake > MIN_INTERVAL_MS && current != null) {
                lastShake = now;
                current.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private ShakeHelper() {
    }

    public static synchronized void register(Context context, ShakeListener shakeListener) {
        // The application context is used, so the static field does not hold on to a screen.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        listener = shakeListener;
    }

    public static synchronized void start() {
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(SENSOR_LISTENER, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static synchronized void reset() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(SENSOR_LISTENER);
        }
        sensorManager = null;
        listener = null;
        // Clearing lastShake means the first shake after the next start is never throttled.
        lastShake = 0;
    }
}
