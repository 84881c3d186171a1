// Stand-in for the WebRTC library's class org.webrtc.Camera1Capturer: opens the device camera
// (android.hardware.Camera) on the camera thread, streams its preview into the capture texture and
// takes photos through the project's CameraCapturer. No frames reach the video source.
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

import com.garsavex.sdk.internal.CameraCapturer;
import com.garsavex.sdk.internal.CaptureRequest;
import com.garsavex.sdk.internal.Scheduler;
import com.garsavex.sdk.internal.Schedulers;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class Camera1Capturer implements CameraVideoCapturer {

    private final Scheduler cameraThread = Schedulers.camera();
    private final CameraEventsHandler eventsHandler;
    private String deviceName;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private CameraCapturer capturer;
    private volatile Camera camera;

    public Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
        this.capturer = new CameraCapturer(applicationContext, cameraThread);
    }

    /**
     * The camera opens on the camera thread; the observer then learns whether it started.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
        cameraThread.post(new Runnable() {
            @Override
            public void run() {
                capturerObserver.onCapturerStarted(openCamera());
            }
        });
    }

    /**
     * Blocks until the camera is released, as the library does.
     */
    @Override
    public void stopCapture() throws InterruptedException {
        final CountDownLatch stopped = new CountDownLatch(1);
        cameraThread.post(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    closeCamera();
                    capturerObserver.onCapturerStopped();
                }
                stopped.countDown();
            }
        });
        stopped.await();
    }

    @Override
    public void dispose() {
    }

    /**
     * Moves to the next camera of the device's list, as the library does: with one back and one
     * front camera that is the other one.
     */
    @Override
    public void switchCamera(final CameraSwitchHandler switchEventsHandler) {
        cameraThread.post(new Runnable() {
            @Override
            public void run() {
                int count = Camera.getNumberOfCameras();
                if (count < 2) {
                    switchEventsHandler.onCameraSwitchError("No camera to switch to.");
                    return;
                }
                closeCamera();
                deviceName = Camera1Enumerator.getDeviceName((Camera1Enumerator.getCameraIndex(deviceName) + 1) % count);
                if (openCamera()) {
                    switchEventsHandler.onCameraSwitchDone(Camera1Enumerator.getCameraInfo(
                            Camera1Enumerator.getCameraIndex(deviceName)).facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    switchEventsHandler.onCameraSwitchError("Failed to open " + deviceName);
                }
            }
        });
    }

    /**
     * The photo keeps the flash off unless useFlash is set and the camera has one; focus is released
     * after every photo. Without an open camera the capture is cancelled.
     */
    @Override
    public void captureImage(final boolean useFlash, final CaptureCallback callback) {
        cameraThread.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    callback.onCaptureCanceled();
                } else {
                    capturer.capturePhoto(new CaptureRequest(useFlash, true, callback));
                }
            }
        });
    }

    @Override
    public void focus() {
        capturer.focus();
    }

    @Override
    public boolean hasFlash() {
        return capturer.hasFlash();
    }

    /**
     * Runs on the camera thread. A camera that fails to open is reported to the events handler
     * and left closed.
     */
    private boolean openCamera() {
        int index = Camera1Enumerator.getCameraIndex(deviceName);
        eventsHandler.onCameraOpening(deviceName);
        try {
            camera = Camera.open(index);
            camera.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
            camera.startPreview();
            capturer.setCamera(camera, Camera1Enumerator.getCameraInfo(index));
            eventsHandler.onFirstFrameAvailable();
            return true;
        } catch (IOException | RuntimeException e) {
            eventsHandler.onCameraError("Failed to open " + deviceName + ": " + e.getMessage());
            closeCamera();
            return false;
        }
    }

    private void closeCamera() {
        if (camera != null) {
            capturer.clearCamera();
            camera.stopPreview();
            camera.release();
            camera = null;
            eventsHandler.onCameraClosed();
        }
    }
}
