package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private final ShadowSensorManager sensors = Shadows.shadowOf(ApplicationEx.getInstance().getSystemService(SensorManager.class));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, y, z}).build());
    }

    /** The angle, in degrees, the view's animation leaves it turned to. */
    private static double endRotation(View view) {
        Animation animation = view.getAnimation();
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(animation.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return Math.toDegrees(Math.atan2(m[3], m[0]));
    }

    @Test
    public void dialTurnsToTheAzimuthAndAStrongShakeSwapsTheSkin() {
        PreferenceStore.setInt("COMPASS_SHAKE_SKIN_VALUE", 1);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_compass);
        CompassActivity compass = AppFlow.follow(main);
        // lying flat with magnetic north off its left side: heading west, 270 degrees
        for (int i = 0; i < 300; i++) {
            send(accelerometer, 0, 0, 9.8f);
            send(magnetometer, 20, 0, -40);
        }
        assertEquals(270, compass.compassHelper.getAzimuth(), 0.5);
        send(accelerometer, 25, 0, 9.8f);
        assertEquals(1, PreferenceStore.getInt("COMPASS_SHAKE_SKIN_VALUE", 1));

        AppFlow.idle(2500);
        assertEquals(90, endRotation(compass.findViewById(R.id.compass_pointer)), 0.5);
        send(accelerometer, 25, 0, 9.8f);
        send(accelerometer, 0, 25, 9.8f);
        assertEquals(2, PreferenceStore.getInt("COMPASS_SHAKE_SKIN_VALUE", 1));
        AppFlow.idle(1000);
        assertEquals(View.VISIBLE, compass.findViewById(R.id.layout_compass_two).getVisibility());
        assertEquals(View.GONE, compass.findViewById(R.id.layout_compass_one).getVisibility());
        assertEquals(400, Shadows.shadowOf(ApplicationEx.getInstance().getSystemService(Vibrator.class)).getMilliseconds());
    }
}
