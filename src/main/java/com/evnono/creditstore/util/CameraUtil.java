/*
 * Shares one back-camera session across callers. init opens the camera with NV21 preview turned to
 * match the display, and startAutoCapture hands frames to CameraCaptureTask along with the
 * activity, this object and the T_Money to fill. init must run before startPreview or
 * startAutoCapture, which use camera without a null check; stopPreview and releaseCamera accept a
 * closed camera.
 */
package com.evnono.creditstore.util;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

import com.evnono.creditstore.entity.T_Money;

/**
 * 后置摄像头的管理（单例）：打开、预览、自动识别纸币及释放
 */
public class CameraUtil {
    /**
     * Created on the first getInstance call; camera, activity and money stay on it between screens
     * until the next init replaces them.
     */
    private static CameraUtil instance;

    private Camera camera;
    private int cameraId;
    private Activity activity;
    private T_Money money;

    /**
     * 扫描框占预览画面宽、高的比例，识别时按此截取画面中间区域
     */
    private float cropWidthPercent = 1f;
    /**
     * A value of 1f for both means the whole frame.
     */
    private float cropHeightPercent = 1f;

    private CameraUtil() {
    }

    public static CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    /**
     * 打开后置摄像头，预览格式为NV21
     *
     * @param money 识别结果写入的对象
     */
    public void init(Activity activity, T_Money money) {
        this.activity = activity;
        this.money = money;
        // Opening again while the camera is held would fail, so the old one is released first.
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Picks the first back-facing camera; if there is none, cameraId keeps its previous value,
        // which is 0 on first use.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // The rotation depends on cameraId, so this must run after the camera has been chosen.
        camera.setDisplayOrientation(getCameraRotateDegrees());
    }

    /**
     * 开始自动识别：每一帧预览画面交给CameraCaptureTask，上一帧未处理完时跳过
     */
    public void startAutoCapture() {
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // isTaskRunning is a static flag on CameraCaptureTask, so frames that arrive while
                // a task is busy are dropped rather than queued.
                if (!CameraCaptureTask.isTaskRunning) {
                    new CameraCaptureTask(data, activity, CameraUtil.this, money).execute();
                }
            }
        });
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 释放摄像头，未打开时什么也不做
     */
    public void releaseCamera() {
        if (camera != null) {
            // Removing the callback first stops frames from reaching a camera that is about to be
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public float getCropWidthPercent() {
        return cropWidthPercent;
    }

    public void setCropWidthPercent(float cropWidthPercent) {
        this.cropWidthPercent = cropWidthPercent;
    }

    public float getCropHeightPercent() {
        return cropHeightPercent;
    }

    public void setCropHeightPercent(float cropHeightPercent) {
        this.cropHeightPercent = cropHeightPercent;
    }

    /**
     * 摄像头画面需要顺时针旋转的角度（0、90、180、270），使其与当前屏幕方向一致
     */
    public int getCameraRotateDegrees() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // For a back camera mounted at 90 degrees, portrait gives (90 - 0 + 360) % 360 = 90, and
        // landscape at ROTATION_90 gives (90 - 90 + 360) % 360 = 0; adding 360 keeps the result
        // non-negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
