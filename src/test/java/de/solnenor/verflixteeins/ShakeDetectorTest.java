/*
 * Feeds ShakeDetector synthetic accelerometer readings, given as multiples of Earth gravity, and
 * records each count it reports through its listener in a shared list. One test checks the
 * threshold chosen for each sensitivity setting, and the other checks the timing between shakes.
 */
package de.solnenor.verflixteeins;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import de.solnenor.verflixteeins.helper.ShakeDetector;
import de.solnenor.verflixteeins.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class ShakeDetectorTest extends AppTest {
    /**
     * Shared by every detector built in a test, so the threshold test clears it after each
     * sensitivity.
     */
    private final List<Integer> counts = new ArrayList<>();

    private ShakeDetector detector(int sensitivity) {
        settings.setSensitivity(sensitivity);
        ShakeDetector detector = new ShakeDetector(app);
        detector.setOnShakeListener(counts::add);
        return detector;
    }

    private static void shake(ShakeDetector detector, float g) {
        // Only the z axis carries force, so the reading's magnitude is g times gravity; for
        // example, 3 gives about 29.4 m/s².
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0, 0, g * SensorManager.GRAVITY_EARTH}).build());
    }

    @Test
    public void theThresholdFollowsTheSensitivity() {
        // The unknown sensitivity 0 is expected to fall back to the high threshold of 1.45 g.
        int[] sensitivities = {Settings.SENSITIVITY_LOW, Settings.SENSITIVITY_MED, Settings.SENSITIVITY_HIGH, 0};
        float[] thresholds = {2.7f, 1.9f, 1.45f, 1.45f};
        for (int i = 0; i < sensitivities.length; i++) {
            ShakeDetector detector = detector(sensitivities[i]);
            // Readings 0.05 g below and above the threshold bracket it, so each pass must yield
            // exactly one count.
            shake(detector, thresholds[i] - 0.05f);
            assertEquals(List.of(), counts);
            shake(detector, thresholds[i] + 0.05f);
            assertEquals(List.of(1), counts);
            counts.clear();
        }
    }

    @Test
    public void shakesWithinHalfASecondAreIgnoredAndTheCountStartsAgainAfterThreeSeconds() throws Exception {
        ShakeDetector detector = detector(Settings.SENSITIVITY_MED);
        shake(detector, 3);
        // This shake arrives at once, inside the half-second window, so no count is added.
        shake(detector, 3);
        assertEquals(List.of(1), counts);
        Thread.sleep(600);
        shake(detector, 3);
        assertEquals(Arrays.asList(1, 2), counts);
        // After a pause of more than three seconds, the count restarts at 1 instead of reaching 3.
        Thread.sleep(3100);
        shake(detector, 3);
        assertEquals(Arrays.asList(1, 2, 1), counts);
    }
}
