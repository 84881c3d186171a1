/*
 * Drives the legacy android.hardware.Camera API for still photos. The base class's selectCamera
 * calls startFrontFacingCamera or startBackFacingCamera, which look up a camera id and pass it to
 * openCamera; openCamera gives the opened Camera to both the CameraCapturer and the CameraPreview.
 * The capturer and preview are created in onViewCreated, so a camera can only be opened after that
 * has run. takePhoto hands a CaptureRequest to the capturer, whose callbacks report to the
 * listener on mainScheduler while the bytes are written on imageScheduler. onPause releases the
 * camera.
 */
package mobi.evraren.garsavex.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsavex.sdk.internal.CameraCapturer;
import com.garsavex.sdk.internal.CameraCommon;
import com.garsavex.sdk.internal.CaptureRequest;
import com.garsavex.sdk.internal.Schedulers;

import java.io.File;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.camera.CameraPreview;
import mobi.evraren.garsavex.util.Log;

public class NoVideoCameraFragment extends BaseCameraFragment {

    static final Log cameraLog = Log.getInstance(NoVideoCameraFragment.class);

    /**
     * The open Camera, or null when none is held; closeCamera resets it to null, and openCamera
     * closes any previous instance first, so at most one is held.
     */
    Camera camera;
    CameraPreview preview;

    /**
     * Set on every openCamera path that gets past the null check, and read by previewStarted and
     * onPreviewResumed to decide whether to call startFaceDetection.
     */
    boolean faceDetectionActive = false;
    private Camera.CameraInfo cameraInfo;

    private CameraCapturer capturer;

    public static NoVideoCameraFragment newInstance() {
        return new NoVideoCameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vrff_fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both objects are replaced each time the view is created; openCamera and closeCamera
        // dereference them without checks.
        capturer = new CameraCapturer(getActivity(), Schedulers.camera());
        preview = new CameraPreview(getActivity());

        ViewGroup previewContainer = view.findViewById(R.id.camera_preview);
        previewContainer.addView(preview);
    }

    @Override
    public void onPause() {
        // The camera is released on every pause. Nothing here reopens it on resume: onResume only
        // signals ready, and a new selectCamera or switchCamera call is needed to open it again.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void startFrontFacingCamera() {
        // If no front camera exists the id is CAMERA_ID_UNKNOWN and openCamera returns without
        // opening anything, yet activeCameraType is still set to front.
        openCamera(getFrontFacingCameraId());
        activeCameraType = CAMERA_TYPE_FRONT;
    }

    @Override
    protected void startBackFacingCamera() {
        openCamera(getBackFacingCameraId());
        activeCameraType = CAMERA_TYPE_BACK;
    }

    private void openCamera(int id) {
        cameraLog.d("starting camera with id: "+id);
        // An unknown id returns before closeCamera, so a camera that is already open stays open.
        if (id == CAMERA_ID_UNKNOWN) {
            return;
        }
        // Camera.open throws if the device is still held, so the current instance is released
        // first, including when the same id is reopened.
        if (camera != null) {
            closeCamera();
        }

        camera = Camera.open(id);

        // On null, cameraInfo, the face listener, the capturer and the preview are all left as
        // they were.
        if (camera == null) {
            return;
        }
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);

        // Detection is enabled only if requested and the hardware reports a nonzero face limit;
        // for example, a device reporting 0 leaves faceDetectionActive false and sets no listener.
        // The listener reports true for one or more faces and false for an empty array.
        if (faceDetectionRequested) {
            Camera.Parameters cameraParameters = CameraCommon.getCameraParameters(camera);
            if (cameraParameters != null && cameraParameters.getMaxNumDetectedFaces() > 0) {
                faceDetectionActive = true;
                camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                    @Override
                    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                        if (listener != null) {
                            listener.faceDetected(faces.length > 0);
                        }
                    }
                });
            } else {
                faceDetectionActive = false;
            }
        } else {
            faceDetectionActive = false;
        }

        capturer.setCamera(camera, cameraInfo);

        // startFaceDetection must follow a running preview, so it is deferred to this callback. It
        // also checks that the camera still exists and the surface is created, and it logs any
        // exception instead of propagating it.
        preview.setCamera(camera, cameraInfo, new CameraPreview.Callback() {
            @Override
            public void previewStarted() {
                if (faceDetectionActive) {
                    cameraLog.d("starting face detection...");
                    if (camera == null) {
                        cameraLog.d("can't start face detection: camera is null");
                        return;
                    }
                    if (!preview.isSurfaceCreated()) {
                        cameraLog.d("can't start face detection: surface is not created");
                        return;
                    }
                    try {
                        camera.startFaceDetection();
                        cameraLog.d("started face detection");
                    } catch (Exception e) {
                        cameraLog.e("failed to start face detection", e);
                    }

                }
            }
        });

        // Starts the preview; previewStarted arrives later through the callback above, not during
        // this call.
        preview.initCameraPreview();
    }

    /**
     * Preview and capturer are detached before release so neither is left holding a released
     * Camera; the method does nothing when no camera is open.
     */
    private void closeCamera() {
        cameraLog.d("stopping camera...");
        if (camera != null) {
            preview.stopCameraPreview();
            preview.clearCamera();
            capturer.clearCamera();
            camera.release();
            camera = null;
            cameraLog.d("camera stopped");
        }
    }


    @Override
    protected boolean haveBackFacingCamera() {
        // Scans ids 0 to getNumberOfCameras()-1 and stops at the first match; with no cameras the
        // loop never runs and the result is false.
        int cams = Camera.getNumberOfCameras();
        for (int i = 0; i < cams; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraLog.d("Back facing camera found");
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean haveFrontFacingCamera() {
        int cams = Camera.getNumberOfCameras();
        for (int i = 0; i < cams; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraLog.d("Front facing camera found");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first back-facing index. For example, with camera 0 facing back and camera 1
     * facing front it returns 0, and the front lookup returns 1; with no match it returns
     * CAMERA_ID_UNKNOWN (-1).
     */
    protected int getBackFacingCameraId() {
        int cams = Camera.getNumberOfCameras();
        for (int i = 0; i < cams; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraLog.d("Back facing camera found");
                return i;
            }
        }
        return CAMERA_ID_UNKNOWN;
    }

    protected int getFrontFacingCameraId() {
        int cams = Camera.getNumberOfCameras();
        for (int i = 0; i < cams; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraLog.d("Front facing camera found");
                return i;
            }
        }
        return CAMERA_ID_UNKNOWN;
    }


    @Override
    public void switchCamera() {
        // Any value other than CAMERA_TYPE_FRONT counts as back, so the toggle then goes to the
        // front camera.
        if (activeCameraType == CAMERA_TYPE_FRONT) {
            startBackFacingCamera();
            activeCameraType = CAMERA_TYPE_BACK;
        } else {
            startFrontFacingCamera();
            activeCameraType = CAMERA_TYPE_FRONT;
        }
    }

    @Override
    public void focus() {
        capturer.focus();
    }


    @Override
    public void takePhoto(@NonNull final PhotoConf photoConf) {
        // The second CaptureRequest argument is the inverse of photoConf.isFirst(); the flash flag
        // is passed through unchanged.
        CaptureRequest request = new CaptureRequest(photoConf.isUseFlash(), !photoConf.isFirst(),
                new CameraCapturer.CaptureCallback() {
                    @Override
                    public void onImage(final byte[] bytes) {
                        // Success is posted before saving starts, so the listener can react before
                        // the file exists. photoFileReady comes only after the bytes are written,
                        // photoCaptureFailed when they could not be.
                        mainScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.photoCaptureSuccess(photoConf);
                            }
                        });

                        // The file write runs on imageScheduler, off the main thread. setFile is
                        // called even when the save returned null, so getFile reflects a failed
                        // save, and the listener is notified back on mainScheduler.
                        imageScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                final File file = saveToFile(bytes, photoConf.getPictureContext());
                                if (listener != null) {
                                    photoConf.setFile(file);
                                    mainScheduler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (file == null) {
                                                listener.photoCaptureFailed(photoConf);
                                            } else {
                                                listener.photoFileReady(photoConf);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onPreviewResumed() {
                        // Repeats the previewStarted checks, so face detection starts again
                        // whenever the capturer reports that the preview resumed.
                        if (faceDetectionActive) {
                            cameraLog.d("starting face detection...");
                            if (camera == null) {
                                cameraLog.d("can't start face detection: camera is null");
                                return;
                            }
                            if (!preview.isSurfaceCreated()) {
                                cameraLog.d("can't start face detection: surface is not created");
                                return;
                            }
                            try {
                                camera.startFaceDetection();
                                cameraLog.d("started face detection");
                            } catch (Exception e) {
                                cameraLog.e("failed to start face detection", e);
                            }

                        }
                    }

                    @Override
                    public void onFailure(final Exception e) {
                        // Logging, the analytics event and photoCaptureFailed all run together on
                        // the main thread.
                        mainScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                cameraLog.e("failure when capturing photo in webrtc", e);
                                Analytics.logEvent(EventFactory.errorCaptured(e, "CameraVideoCapturer.CaptureCallback.onFailure"));
                                listener.photoCaptureFailed(photoConf);
                            }
                        });
                    }

                    @Override
                    public void onCaptureCanceled() {

                        // A canceled capture is only logged and recorded in analytics; the
                        // listener receives no callback, neither failure nor success.
                        mainScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                String errorMessage = "capture canceled from webrtc side... capture already in progress or camera is null";
                                cameraLog.d(errorMessage);
                                Analytics.logEvent(EventFactory.errorCaptured(new Exception(errorMessage), "CameraVideoCapturer.CaptureCallback.onCaptureCanceled"));
                            }
                        });
                    }
                });

        // Returns at once; every outcome arrives through the callbacks of the request built above.
        capturer.capturePhoto(request);
    }


    @Override

    public boolean hasCurrentCameraFlashCapability() {
        // Answers for the camera most recently given to the capturer by openCamera.
        return capturer.hasFlash();
    }

    @Override

    public boolean isLegacy() {
        // Always true for this Camera-API implementation.
        return true;
    }
}
