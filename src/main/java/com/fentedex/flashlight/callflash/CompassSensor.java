/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and, when
 * allowed, animates an image view to follow it. start registers this listener for both sensors and
 * stop removes it. Each event smooths one sensor's vector, recomputes the heading from both
 * vectors and may call rotateCompass. Rotation runs when compass mode is on, or after
 * setInitAnimEnd has marked the opening animation finished and supplied the heading it ended at.
 * initAzimuth carries the last shown heading from one animation to the next.
 */
package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fentedex.flashlight.util.LogUtils;

public final class CompassSensor implements SensorEventListener {

    /**
     * Low-pass filtered sensor vectors. They start at zero, so the first readings are weak and the
     * heading settles over many events.
     */
    private float[] gravityValues = new float[3];
    private float[] geomagneticValues = new float[3];
    /**
     * Latest heading in degrees, kept from 0 up to but not including 360.
     */
    private float azimuth = 0f;
    /**
     * Heading the view was last rotated to; each animation starts from here.
     */
    private float initAzimuth = 0f;
    public ImageView compassView = null;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private boolean sensorsAvailable = true;
    private boolean initAnimEnd;
    private boolean compassMode;

    public CompassSensor(Context appContext) {
        try {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        } catch (Exception e) {
            sensorsAvailable = false;
            LogUtils.error(e);
        }
    }

    private void rotateCompass() {
        if (compassView != null) {
            // The view turns by the negative heading so the dial keeps pointing north. Each
            // animation starts from the previous heading and takes the shorter way round.
            float delta = ((azimuth - initAzimuth) % 360 + 540) % 360 - 180;
            // Example: with initAzimuth 350 and azimuth 10, the difference -340 keeps its sign
            // under Java's %, and (-340 + 540) % 360 - 180 gives 20. The view therefore turns from
            // -350 to -370 instead of back through 340 degrees. delta always lies from -180 up to
            // 180.
            RotateAnimation animation = new RotateAnimation(-initAzimuth, -(initAzimuth + delta), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Storing the raw heading, not initAzimuth + delta, keeps the value within 0 to 360.
            // Since -370 and -10 are the same visual angle, the next animation starts where this
            // one ended.
            initAzimuth = azimuth;
            animation.setDuration(500);
            animation.setRepeatCount(0);
            // Fill-after holds the final angle once the animation ends; without it the view would
            // snap back to its unrotated state.
            animation.setFillAfter(true);

            compassView.startAnimation(animation);
        }
    }

    public float getAzimuth() {
        return azimuth;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            // Each new sample contributes 3 percent. From 0 with a steady reading of 9.8, one
            // event gives 0.294, and after about 100 events the remaining gap is near 5 percent
            // (0.97^100 ≈ 0.05).
            final float alpha = 0.97F;

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravityValues[0] = alpha * gravityValues[0] + (1 - alpha) * event.values[0];
                gravityValues[1] = alpha * gravityValues[1] + (1 - alpha) * event.values[1];
                gravityValues[2] = alpha * gravityValues[2] + (1 - alpha) * event.values[2];
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagneticValues[0] = alpha * geomagneticValues[0] + (1 - alpha) * event.values[0];
                geomagneticValues[1] = alpha * geomagneticValues[1] + (1 - alpha) * event.values[1];
                geomagneticValues[2] = alpha * geomagneticValues[2] + (1 - alpha) * event.values[2];
            }
            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix returns false for input that defines no rotation, such as free
            // fall; the heading then keeps its old value.
            boolean success = SensorManager.getRotationMatrix(R, I, gravityValues, geomagneticValues);

            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // getOrientation puts the azimuth in radians from -π to π at index 0. The next
                // line maps, for example, -90 degrees to 270.
                azimuth = (float) Math.toDegrees(orientation[0]);
                azimuth = (azimuth + 360) % 360;
                if (compassMode) {
                    rotateCompass();
                } else {
                    if (initAnimEnd) {
                        rotateCompass();
                    }
                }
            }
        }
    }

    public void setCompassMode(boolean mode) {
        this.compassMode = mode;
    }

    /**
     * Sets the heading the opening animation ended at, so the first live rotation starts from
     * there instead of jumping.
     */
    public void setInitAnimEnd(boolean initAnimEnd, float _initAzimuth) {
        this.initAnimEnd = initAnimEnd;
        this.initAzimuth = _initAzimuth;
    }

    public void start() {
        if (sensorManager != null) {
            // Both sensors feed the same callback, which tells them apart by sensor type.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }
}
