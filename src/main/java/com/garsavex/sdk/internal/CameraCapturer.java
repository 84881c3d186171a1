/*
 * Drives still capture on an Android Camera. setCamera configures picture size and continuous
 * focus. capturePhoto optionally runs autofocus, takes a JPEG and hands it to the request's
 * callback, and resumePreview restarts preview and undoes flash and focus changes. Work after the
 * public entry points runs inside runnables posted to the Scheduler, and camera callbacks post
 * back onto it before touching the flags. The three flags are shared by the capture, focus and
 * reset paths, and setCamera or clearCamera clears them so a swapped or removed camera starts
 * fresh.
 */
package com.garsavex.sdk.internal;

import static com.garsavex.sdk.internal.CameraCommon.getCameraParameters;
import static com.garsavex.sdk.internal.CameraCommon.getOptimalPictureSize;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

import mobi.evraren.garsavex.util.Log;

public class CameraCapturer {

    /**
     * Results of one capture request, each delivered from a runnable on the scheduler. A request
     * ends with onImage, onFailure or onCaptureCanceled; onPreviewResumed follows onImage, or
     * precedes onFailure, when preview restarts.
     */
    public interface CaptureCallback {
        void onPreviewResumed();
        void onCaptureCanceled();
        void onImage(final byte[] data);
        void onFailure(Exception e);
    }

    static final Log log = Log.getInstance(CameraCapturer.class);
    Scheduler scheduler;
    private Context context;
    /**
     * Null when no camera is attached; scheduled runnables re-check it because clearCamera can run
     * between posting and running.
     */
    Camera camera;
    private Camera.CameraInfo cameraInfo;
    /**
     * focusInProgress blocks overlapping focus() runs. focusLocked means an AF pass has finished,
     * even a failed one, so later captures skip AF until resumePreview releases focus.
     * captureInProgress makes a second capture cancel until the first image arrives or the capture
     * fails.
     */
    boolean focusInProgress = false;
    boolean focusLocked = false;
    boolean captureInProgress = false;

    public CameraCapturer(Context context, Scheduler scheduler) {
        this.scheduler = scheduler;
        this.context = context;
    }

    /**
     * Attaching a camera, or null, drops capture and focus state left from a previous one. With a
     * camera it applies the size from CameraCommon and continuous-picture focus when offered; a
     * rejected setParameters is only logged, while getOptimalPictureSize throws out of here if the
     * camera lists no picture sizes.
     */
    public void setCamera(final Camera camera, final Camera.CameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
        focusInProgress = false;
        focusLocked = false;
        captureInProgress = false;
        Camera.Parameters parameters = camera != null ? getCameraParameters(this.camera) : null;
        if (parameters != null) {
            Camera.Size bestPictureSize = getOptimalPictureSize(parameters);
            if (bestPictureSize != null) {
                parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            }
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            try {
                this.camera.setParameters(parameters);
                log.d("set camera parameters");
            } catch (Exception e) {
                log.d("failed to set camera parameters");
            }
        }
    }

    public void clearCamera() {
        camera = null;
        cameraInfo = null;
        focusInProgress = false;
        focusLocked = false;
        captureInProgress = false;
    }

    /**
     * The outer null check runs on the caller's thread and the runnable checks again, since the
     * camera may be cleared before it runs. A capture already in progress makes this request end
     * with onCaptureCanceled. Otherwise flash is decided first, then AF runs unless focus is
     * locked or the camera lacks auto mode.
     */
    public void capturePhoto(final CaptureRequest request) {
        if (camera == null) {
            log.d("can't capture photo, camera is null");
            return;
        }
        scheduler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (captureInProgress || camera == null) {
                            request.callback.onCaptureCanceled();
                            return;
                        }
                        captureInProgress = true;
                        // Must come before shouldUseFlash below: until this call the request
                        // reports no flash.
                        request.setCameraCapabilities(supportsFlash());
                        log.d("starting capture with request...: " + request);
                        setCaptureParameters(request.shouldUseFlash());
                        boolean shouldAutoFocus;
                        // focusLocked stays true after any finished AF pass, including one from
                        // focus(), so repeated captures reuse it until resumePreview releases
                        // focus.
                        if (focusLocked) {
                            shouldAutoFocus = false;
                            log.d("AF already locked, capture without AF...");
                        } else if (!supportsAutoFocus()) {
                            log.d("camera doesn't have AF, capture without AF...");
                            shouldAutoFocus = false;
                        } else {
                            shouldAutoFocus = true;
                        }
                        if (!shouldAutoFocus) {
                            takePhotoInternal(request);
                            return;
                        }
                        log.d("start AF...");
                        focusInProgress = true;
                        setAutoFocusMode();
                        // Up to 3 AF attempts; the callback runs even when all fail, with success
                        // false, and the photo is taken either way.
                        autoFocusWithRetry(
                                new Camera.AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(final boolean success,
                                                            Camera camera) {
                                        // Hop back onto the scheduler so the flags change where
                                        // the other runnables change them, not on the thread the
                                        // camera delivers callbacks on.
                                        scheduler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                log.d("AF finished, success: " + success);
                                                focusInProgress = false;
                                                focusLocked = true;
                                                takePhotoInternal(request);
                                            }
                                        });
                                    }
                                }, 3);
                    }
                });
    }

    /**
     * True only when the camera lists FLASH_MODE_ON; false with no camera or unreadable
     * parameters.
     */
    public boolean hasFlash() {
        return supportsFlash();
    }

    private boolean supportsFlash() {
        Camera camera = this.camera;
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = this.camera != null ? getCameraParameters(camera) : null;
        if (parameters != null) {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            return supportedFlashModes != null &&
                    supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        }
        return false;
    }

    /**
     * Looks for FOCUS_MODE_AUTO specifically, so a camera offering only continuous modes counts as
     * having no AF.
     */
    private boolean supportsAutoFocus() {
        Camera.Parameters parameters = camera != null ? getCameraParameters(camera) : null;
        if (parameters == null) {
            return false;
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        return supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Writes parameters only when the mode differs; a rejected write is logged and the AF pass
     * still goes ahead.
     */
    private void setAutoFocusMode() {
        Camera.Parameters parameters = camera != null ? getCameraParameters(camera) : null;
        if (parameters == null) {
            log.d("camera parameters null, abort setting focus mode auto");
            return;
        }
        if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                log.e("failed to set focus mode auto", e);
            }
        } else {
            log.d("camera focus mode already auto, abort setting focus mode auto");
        }
    }

    /**
     * Only a RuntimeException thrown synchronously by autoFocus counts as failure, and retries
     * come 1000 ms apart. With 3: attempt fails, retry with 2; fails, retry with 1; fails, and 1
     * is not above 1, so the callback gets false. If the camera is cleared during a wait, the
     * callback gets false at once with a null camera.
     */
    final void autoFocusWithRetry(final Camera.AutoFocusCallback callback, final int retriesLeft) {
        log.d("executing safe AF...");
        try {
            log.d("starting AF...");
            camera.autoFocus(callback);
        } catch (RuntimeException re) {
            log.e("AF failed: ", re);
            // retriesLeft includes the attempt that just failed
            if (retriesLeft > 1) {
                log.d("scheduling a new AF...");
                scheduler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (camera != null) {
                            autoFocusWithRetry(callback, retriesLeft - 1);
                        } else {
                            log.d("AF failed, calling callback...");
                            callback.onAutoFocus(false, camera);
                        }
                    }
                }, 1000L);
            } else {
                log.d("max AF tries reached, calling callback...");
                callback.onAutoFocus(false, camera);
            }
        }
    }

    /**
     * Sets JPEG rotation from display rotation and sensor orientation, and turns flash on when the
     * request enables it; resumePreview turns it back off.
     */
    private void setCaptureParameters(boolean useFlash) {
        Camera.Parameters parameters = null;
        if (camera != null) {
            parameters = getCameraParameters(camera);
        }
        if (parameters == null) {
            return;
        }
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // A back camera subtracts the display angle: (360 - display + orientation) % 360. Example:
        // ROTATION_0 with orientation 90 gives (360 - 0 + 90) % 360 = 90; a front camera at
        // display 90 with orientation 270 gives (90 + 270) % 360 = 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            degrees = 360 - degrees;
        }
        degrees += cameraInfo.orientation;
        degrees = degrees % 360;

        parameters.setRotation(degrees);
        if (useFlash) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            log.e("failed to set camera parameters for captures", e);
        }
    }

    /**
     * Ignored without a camera, while a pass runs, or without auto mode. Any running AF is
     * cancelled first. When the pass ends, successful or not, focus is marked locked, so the next
     * capture skips its own AF.
     */
    public void focus() {
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    log.d("camera is null, abort focus");
                    return;
                }
                if (focusInProgress) {
                    log.d("camera already focusing, abort focus");
                    return;
                }
                if (!supportsAutoFocus()) {
                    log.d("camera does not support AF, abort focus");
                    return;
                }
                focusInProgress = true;
                cancelAutoFocus();
                setAutoFocusMode();
                autoFocusWithRetry(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(final boolean success, Camera camera) {
                        scheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                log.d("AF finished, success: " + success);
                                focusInProgress = false;
                                focusLocked = true;
                            }
                        });
                    }
                }, 3);
            }
        });
    }

    /**
     * Reached directly or after AF. captureInProgress is re-checked because clearCamera or
     * setCamera may have reset it while AF ran, in which case no picture is taken. Only the JPEG
     * callback is passed to takePicture.
     */
    private void takePhotoInternal(final CaptureRequest request) {
        if (!captureInProgress) {
            log.d("capture already finished...abort");
            return;
        }
        log.d("starting capture...");
        try {
            camera.takePicture(null, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    scheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            log.d("received image...processing capture...");
                            // The image goes out before the flag clears. Preview stops after
                            // takePicture, so resumePreview restarts it for the next capture.
                            request.callback.onImage(data);
                            captureInProgress = false;
                            if (CameraCapturer.this.camera != null) {
                                resumePreview(false, request);
                            }
                            log.d("capture finished");
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A synchronous takePicture failure resets with forceReset, turning flash off and
            // releasing focus, before onFailure is reported.
            log.e("failed to capture, calling back with failure...", e);
            captureInProgress = false;
            resumePreview(true, request);
            request.callback.onFailure(e);
        }
    }

    /**
     * Flash goes off when forceReset is set or the request used flash. Focus is released (flags
     * cleared, AF cancelled, continuous-picture restored if offered) when forceReset is set or the
     * request asks. A startPreview failure is logged and rethrown, skipping the focus reset.
     */
    final void resumePreview(boolean forceReset, CaptureRequest request) {
        if (camera != null) {
            // If flash was turned on, set flash mode off
            if ((forceReset || request.shouldUseFlash()) && camera != null) {
                Camera.Parameters parameters = null;
                if (camera != null) {
                    parameters = getCameraParameters(camera);
                }
                if (parameters != null) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    try {
                        camera.setParameters(parameters);
                    } catch (RuntimeException e) {
                        log.e("failed to turn off flash: ", e);
                    }
                }
            }

            CaptureCallback callback = request.callback;
            log.d("continuing preview...");
            if (camera == null) {
                log.d("can't continue camera preview: camera is null");
            } else {
                try {
                    camera.startPreview();
                    callback.onPreviewResumed();
                } catch (Exception e) {
                    log.e("failed to continue preview", e);
                    throw e;
                }
            }

            if (forceReset || request.shouldReleaseFocus()) {
                log.d("resetting AF...");
                focusInProgress = false;
                focusLocked = false;

                if (camera != null) {
                    cancelAutoFocus();
                    Camera.Parameters parameters = camera != null ? getCameraParameters(camera) : null;
                    if (parameters != null) {
                        if (!parameters.getFocusMode()
                                .equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                                && parameters.getSupportedFocusModes().
                                contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            try {
                                camera.setParameters(parameters);
                            } catch (Exception e) {
                                log.e("failed to set focus mode as "
                                        + "FOCUS_MODE_CONTINUOUS_PICTURE", e);
                            }

                        } else {
                            log.d("camera already in FOCUS_MODE_CONTINUOUS_PICTURE");
                        }
                    }
                    log.d("AF reset completed");
                }
            }
        }
    }

    /**
     * Failures are only logged so callers carry on; camera must be non-null, which both callers
     * check first.
     */
    private void cancelAutoFocus() {
        log.d("cancelling AF...");
        try {
            camera.cancelAutoFocus();
            log.d("AF canceled");
        } catch (Exception e) {
            log.e("failed to cancel AF", e);
        }
    }
}
