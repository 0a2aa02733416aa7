/*
 * Turns accelerometer readings into counted shakes. Each event's acceleration is converted to g,
 * and its magnitude is compared with a threshold chosen once from Settings when the detector is
 * built. A reading above the threshold counts as a shake unless it comes within 500 ms of the last
 * counted one. After more than 3 s without a counted shake the count starts again at 1. The
 * listener gets the running count; with no listener set, events are ignored and no state changes.
 */
package de.solnenor.verflixteeins.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import de.solnenor.verflixteeins.settings.Settings;

public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY_HIGH = 1.45f;
    private static final float SHAKE_THRESHOLD_GRAVITY_MED = 1.9f;
    private static final float SHAKE_THRESHOLD_GRAVITY_LOW = 2.7f;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    /**
     * Time of the last counted shake in ms. It starts at 0, so the first strong reading always
     * counts and resets the count to 1.
     */
    private long mShakeTimestamp;
    private int mShakeCount;
    private float threshold = SHAKE_THRESHOLD_GRAVITY_HIGH;

    public ShakeDetector(Context context) {
        Settings settings = new Settings(context);
        // A lower threshold is more sensitive: high gives 1.45 g, medium 1.9 g, low 2.7 g, any
        // other value 1.45 g.
        switch (settings.getSensitivity()) {
            case Settings.SENSITIVITY_HIGH:
                threshold = SHAKE_THRESHOLD_GRAVITY_HIGH;
                break;
            case Settings.SENSITIVITY_MED:
                threshold = SHAKE_THRESHOLD_GRAVITY_MED;
                break;
            case Settings.SENSITIVITY_LOW:
                threshold = SHAKE_THRESHOLD_GRAVITY_LOW;
                break;
            default:
                threshold = SHAKE_THRESHOLD_GRAVITY_HIGH;
                break;
        }
    }


    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    public interface OnShakeListener {
        void onShake(int count);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float gX = x / SensorManager.GRAVITY_EARTH;
            float gY = y / SensorManager.GRAVITY_EARTH;
            float gZ = z / SensorManager.GRAVITY_EARTH;

            // At rest gravity alone gives about 1 g, so every threshold is above 1. For example,
            // readings of (0, 9.81, 9.81) give about 1.41 g, just under the 1.45 g of the high
            // setting.
            float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            if (gForce > threshold) {
                // Example: strong readings at 0, 300 and 700 ms. The one at 300 is dropped, and
                // the one at 700 gives a count of 2.
                final long now = System.currentTimeMillis();
                // ignore shake events too close to each other (500ms)
                if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                    return;
                }
                // reset the shake count after 3 seconds of no shakes
                if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                    mShakeCount = 0;
                }
                mShakeTimestamp = now;
                mShakeCount++;
                mListener.onShake(mShakeCount);
            }
        }
    }
}
