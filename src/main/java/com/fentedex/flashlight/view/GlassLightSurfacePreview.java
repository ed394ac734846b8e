package com.fentedex.flashlight.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fentedex.flashlight.util.LogUtils;

import java.util.List;

/**
 * Magnifier preview. The back camera is opened when the surface is created and released when it is
 * destroyed. The light is the torch of this same camera, so it works while the preview holds the
 * camera.
 */
public class GlassLightSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private Camera.Parameters cameraParam;
    private PreviewCallback callback;
    private boolean isViewfinder;
    /** Last light request; applied again when the camera opens. */
    private boolean lightOn;

    public GlassLightSurfacePreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public GlassLightSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    /**
     * Magnifier mode: the preview keeps refocusing on its own, so close objects stay sharp while
     * zooming.
     */
    public void setIsViewfinder() {
        isViewfinder = true;
    }

    /**
     * The parameters of the open camera, or null before it opens or after it is released.
     */
    public Camera.Parameters getCameraParam() {
        return cameraParam;
    }

    public void setCameraParam(Camera.Parameters param) {
        cameraParam = param;
        if (camera != null) {
            camera.setParameters(param);
        }
    }

    public void lightOn() {
        lightOn = true;
        applyFlashMode();
    }

    public void lightOff() {
        lightOn = false;
        applyFlashMode();
    }

    private void applyFlashMode() {
        if (camera != null && cameraParam != null) {
            cameraParam.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParam);
        }
    }

    /**
     * Runs on the UI thread. Any failure while opening or starting the preview releases the camera
     * and reports cameraNotAvailable.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The first back-facing camera, picked as Camera.open() picks it; none is a failure.
            Camera.CameraInfo info = new Camera.CameraInfo();
            int backId = -1;
            for (int i = 0; i < Camera.getNumberOfCameras() && backId < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backId = i;
                }
            }
            if (backId < 0) {
                throw new RuntimeException("no back camera");
            }
            camera = Camera.open(backId);
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            cameraParam = camera.getParameters();
            if (isViewfinder) {
                List<String> focusModes = cameraParam.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    cameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }
            if (lightOn) {
                cameraParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(cameraParam);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.error(e);
            releaseCamera();
            if (callback != null) {
                callback.cameraNotAvailable();
            }
            return;
        }
        if (callback != null) {
            callback.cameraReady();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        cameraParam = null;
    }

    public interface PreviewCallback {
        void cameraNotAvailable();

        void cameraReady();
    }
}
