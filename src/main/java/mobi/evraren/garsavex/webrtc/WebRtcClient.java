package mobi.evraren.garsavex.webrtc;

import org.webrtc.CameraVideoCapturer;

/**
 * Streams one camera to the signaling server and takes photos from that stream. Every method must
 * be called on the main thread.
 */
public interface WebRtcClient {

    /**
     * Starts capturing from the front or back camera and, on the first call, connects to the
     * signaling server.
     */
    void startStream(boolean front);

    /**
     * Stops capture and signaling and releases everything; the client cannot be started again.
     */
    void finishStream();

    void switchCamera();

    boolean haveFrontFacingCamera();

    boolean haveBackFacingCamera();

    void captureImage(boolean useFlash, CameraVideoCapturer.CaptureCallback callback);

    void focus();

    boolean isCapturing();

    boolean hasFlash();
}
