/*
 * Turns raw accelerometer readings into shake callbacks. Each reading is scaled to units of
 * gravity and its total magnitude is compared with the threshold. Strong readings that come in a
 * burst are collapsed, so the registered listener gets one call per shake. No reading fires while
 * the listener is null, so setOnShakeListener must be called before events arrive.
 */
package gpr.apps.desertgold;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that calls its OnShakeListener when the phone is shaken: a reading whose
 * total acceleration is well above gravity. A phone at rest or moved gently reads about 1 g.
 */
public class ShakeEventListener implements SensorEventListener {

    /**
     * Total acceleration, in units of gravity, above which a reading counts as a shake.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5F;
    /**
     * Readings within this many ms of the last shake belong to the same shake.
     */
    private static final int SHAKE_SLOP_TIME_MS = 500;

    private OnShakeListener mShakeListener;
    /**
     * Starts one slop window before zero, so a first shake even at event time 0 ms passes the
     * check (0 - (-500) = 500, which is not below 500).
     */
    private long mShakeTimestamp = -SHAKE_SLOP_TIME_MS;

    public interface OnShakeListener {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    public void onSensorChanged(SensorEvent se) {
        float gX = se.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = se.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = se.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: (22, 15, 9.81) m/s² is about (2.24, 1.53, 1.0) g, giving a magnitude near 2.9
        // that passes the threshold. A phone lying still gives about 1.0.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY && mShakeListener != null) {
            // The event time is in nanoseconds.
            long now = se.timestamp / 1000000;
            // A strong reading 100 ms after the last shake returns here without moving the
            // timestamp, so the window always counts from the first reading of a shake.
            if (now - mShakeTimestamp < SHAKE_SLOP_TIME_MS)
                return;
            mShakeTimestamp = now;
            mShakeListener.onShake();
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
