// Stand-in for the WebRTC library's interface org.webrtc.CameraVideoCapturer, with the photo
// capture of the library's build that the code was written for (captureImage, focus, hasFlash).
package org.webrtc;

import com.garsavex.sdk.internal.CameraCapturer;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /**
     * Receives the photo of captureImage: the JPEG bytes, a failure, or a cancel when a capture is
     * already running or the camera is closed.
     */
    interface CaptureCallback extends CameraCapturer.CaptureCallback {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    /**
     * @param useFlash whether the flash may fire, when the camera has one
     */
    void captureImage(boolean useFlash, CaptureCallback callback);

    void focus();

    boolean hasFlash();
}
