package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.event.message.FinishActivityEvent;
import com.fentedex.flashlightfk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MagnifierTest {

    /** ShadowCamera keeps its cameras and their shared parameters between tests: each test sets its own. */
    @Before
    public void backCameraWithZoom() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("max-zoom", 30);
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private static String flash() {
        return Camera.open(0).getParameters().getFlashMode();
    }

    private static int icon(GlassLightActivity glass) {
        return shadowOf(((ImageView) glass.findViewById(R.id.iv_type_light)).getDrawable()).getCreatedFromResId();
    }

    /** From the main screen's magnifier button, with the preview's surface created as Android creates it. */
    private static GlassLightActivity openMagnifier() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_magnifier);
        GlassLightActivity glass = AppFlow.follow(main);
        SurfaceView preview = glass.findViewById(R.id.view_glass_light);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return glass;
    }

    @Test
    public void zoomFollowsCameraAndLightButtonCycles() {
        GlassLightActivity glass = openMagnifier();
        SeekBar slider = glass.findViewById(R.id.progress_seek);
        assertEquals(30, slider.getMax());
        slider.setProgress(12);
        assertEquals(12, Camera.open(0).getParameters().getZoom());
        assertEquals(R.drawable.ico_switch_auto, icon(glass));
        AppFlow.click(glass, R.id.iv_type_light);
        assertEquals(R.drawable.ico_switch_on, icon(glass));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        AppFlow.click(glass, R.id.iv_type_light);
        assertEquals(R.drawable.ico_switch_off, icon(glass));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        AppFlow.click(glass, R.id.iv_type_light);
        assertEquals(R.drawable.ico_switch_auto, icon(glass));
    }

    @Test
    public void autoModeLightsTheFlashInTheDark() {
        ShadowSensorManager sensors = shadowOf(ApplicationEx.getInstance().getSystemService(SensorManager.class));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        openMagnifier();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
                .setValues(new float[]{10}).setTimestamp(1).build());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light)
                .setValues(new float[]{30}).setTimestamp(2).build());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
    }

    @Test
    public void cameraThatFailsGivesToastAndFinishEventCloses() {
        ShadowCamera.clearCameraInfo();
        GlassLightActivity glass = openMagnifier();
        assertEquals(glass.getString(R.string.glass_light_camera_init_fail), ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new FinishActivityEvent());
        assertTrue(glass.isFinishing());
    }
}
