package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake of the phone from the accelerometer: when the acceleration beyond gravity
 * passes the threshold, the listener hears the screen orientation, the tilt around x and y in
 * degrees and the magnitude. A shake is reported at most once a second.
 */
public class ShakeHelper implements SensorEventListener {
    /**
     * In m/s² beyond gravity. A phone at rest reads about 9.81 in total, so a total of about 22.8
     * or more counts.
     */
    private static final double THRESHOLD = 13.0;
    private static final long MIN_INTERVAL_MS = 1000;

    public interface ShakeListener {
        void onShake(int orientation, int xAngleDegree, int yAngleDegree, double magnitude);
    }

    private final Context context;
    private final SensorManager sensorManager;
    private ShakeListener listener;
    private long lastShake;
    private boolean started;

    public ShakeHelper(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The listener is replaced even when already started, but the sensor is registered only once.
     */
    public void start(ShakeListener listener) {
        this.listener = listener;
        if (started || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // started is set only when registration succeeds, so stop() unregisters only what was
            // registered.
            started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (started && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: (0, 0, 9.81) gives 0. (15, 10, 9.81) gives about 20.5 − 9.81 = 10.7, which is
        // under the threshold.
        double magnitude = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = System.currentTimeMillis();
        // lastShake moves only on a reported shake, so a long shake is reported once a second.
        if (magnitude < THRESHOLD || now - lastShake < MIN_INTERVAL_MS || listener == null) {
            return;
        }
        lastShake = now;
        // Tilt measured from the z axis: lying flat face up gives 0 and 0. atan2 keeps the sign,
        // so angles run from −180 to 180.
        int xAngle = (int) Math.toDegrees(Math.atan2(y, z));
        int yAngle = (int) Math.toDegrees(Math.atan2(x, z));
        listener.onShake(context.getResources().getConfiguration().orientation, xAngle, yAngle, magnitude);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
