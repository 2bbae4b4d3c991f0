/*
 * Registers itself for accelerometer events at game rate as soon as it is constructed, and stop
 * unregisters it. It reports a shake whenever the acceleration magnitude minus Earth's gravity
 * reaches 15 m/s². One strong shake can report several times, once for each event that qualifies.
 */
package com.telvinex.Util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度（去掉重力后）达到阈值即视为一次摇动
 */
public class ShakeListener implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 15f;
    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A device at rest reads about 9.81, giving roughly 0. A magnitude of 25 gives about 15.2,
        // which counts as a shake.
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (acceleration >= SHAKE_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
