/*
 * Builds a WebRTC client in onCreateView and finishes it in onDestroyView, so the camera methods
 * only work between those two calls. Starting, switching, focus, flash and capture are all handed
 * to that client, and activeCameraType tracks which camera is in use. A capture reports success on
 * the main scheduler at once, then writes the bytes on the image scheduler and posts the file
 * outcome back to the main scheduler. The client's callbacks for video start and camera switches
 * go to the listener or update activeCameraType.
 */
package mobi.evraren.garsavex.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsavex.sdk.internal.ExecutorScheduler;

import java.io.File;
import java.util.concurrent.Executors;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.Log;
import mobi.evraren.garsavex.webrtc.WebRtcClient;
import mobi.evraren.garsavex.webrtc.WebRtcClientImpl;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceViewRenderer;

/**
 * Camera fragment of the video path: the chosen camera is streamed to the signaling server of the
 * start-session response for as long as the view lives, and photos are taken from that stream.
 */
public class VideoCameraFragment extends BaseCameraFragment implements WebRtcClientImpl.Callback {

    private static final Log log = Log.getInstance(VideoCameraFragment.class);

    /**
     * Null until onCreateView runs; every override below dereferences it, so none may be called
     * before the view exists.
     */
    private WebRtcClient client;

    public static VideoCameraFragment newInstance() {
        return new VideoCameraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(getActivity());
        // Needs a stored start-session response with a verification for the active session; if
        // either is missing, this chain throws a NullPointerException.
        StartSessionResponse.Verification verification = Singleton.getInstance(getActivity())
                .getActiveSessionNetworkData().getStartSessionResponse().getVerification();
        // The client shuts its signaling scheduler down when the stream finishes, so it gets one
        // of its own; its callbacks come on the main thread.
        client = new WebRtcClientImpl(this, renderer, getActivity(), verification.getSignalingUrl(),
                verification.getId(), new ExecutorScheduler(Executors.newSingleThreadScheduledExecutor()), mainScheduler);
        return renderer;
    }

    @Override
    public void onDestroyView() {
        // Ends this view's stream before the listener is told; a later onCreateView builds a new
        // client, so no stream carries over.
        client.finishStream();
        listener.videoEnded();
        super.onDestroyView();
    }

    /**
     * The first start opens the stream; later ones, such as a new step after the preview, keep it
     * and only switch when the other camera is wanted.
     */
    private void startCamera(int cameraType) {
        // Example: a front start on a fresh client opens the stream facing front; a later back
        // start while capturing calls switchCamera once; a second back start does nothing.
        if (!client.isCapturing()) {
            client.startStream(cameraType == CAMERA_TYPE_FRONT);
        } else if (activeCameraType != cameraType) {
            client.switchCamera();
        }
        // cameraSwitched may later overwrite this with the facing that the client reports.
        activeCameraType = cameraType;
    }

    @Override
    protected void startFrontFacingCamera() {
        startCamera(CAMERA_TYPE_FRONT);
    }

    @Override
    protected void startBackFacingCamera() {
        startCamera(CAMERA_TYPE_BACK);
    }

    @Override
    protected boolean haveBackFacingCamera() {
        return client.haveBackFacingCamera();
    }

    @Override
    protected boolean haveFrontFacingCamera() {
        return client.haveFrontFacingCamera();
    }

    /**
     * Switches through the client without touching activeCameraType; that is updated when the
     * client calls cameraSwitched.
     */
    @Override
    public void switchCamera() {
        client.switchCamera();
    }

    @Override
    public void focus() {
        client.focus();
    }

    @Override
    public void takePhoto(@NonNull final PhotoConf photoConf) {
        // Each outcome below is posted to the main scheduler before it reaches the listener.
        client.captureImage(photoConf.isUseFlash(), new CameraVideoCapturer.CaptureCallback() {
            @Override
            public void onImage(final byte[] bytes) {
                // As in NoVideoCameraFragment: success first, the file once it is written.
                mainScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.photoCaptureSuccess(photoConf);
                    }
                });
                // The file is written on the image scheduler, off the callback's thread, and its
                // result is posted back to the main scheduler.
                imageScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null file means the write failed; the configuration still gets that
                        // null set before the listener hears of it.
                        final File file = saveToFile(bytes, photoConf.getPictureContext());
                        photoConf.setFile(file);
                        mainScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                // So one photo can be reported first as a success and then as a
                                // failure when its file cannot be written.
                                if (file == null) {
                                    listener.photoCaptureFailed(photoConf);
                                } else {
                                    listener.photoFileReady(photoConf);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onPreviewResumed() {
            }

            @Override
            public void onFailure(final Exception e) {
                mainScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Logged and sent as an analytics error event before the listener gets the
                        // capture back as failed.
                        log.e("failure when capturing photo in webrtc", e);
                        Analytics.logEvent(EventFactory.errorCaptured(e, "CameraVideoCapturer.CaptureCallback.onFailure"));
                        listener.photoCaptureFailed(photoConf);
                    }
                });
            }

            @Override
            public void onCaptureCanceled() {
                // A capture already running, or no open camera: the button is given back.
                mainScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        log.d("capture canceled from webrtc side... capture already in progress or camera is null");
                        listener.photoCaptureFailed(photoConf);
                    }
                });
            }
        });
    }

    @Override
    public boolean hasCurrentCameraFlashCapability() {
        return client.hasFlash();
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public void videoStartSuccess() {
        listener.videoStartSuccess();
    }

    @Override
    public void videoStartFail() {
        listener.videoStartFailed();
    }

    @Override
    public void cameraSwitched(boolean newCameraIsFacingFront) {
        // Keeps activeCameraType in step with the client, so startCamera compares against the
        // camera actually in use after a switch.
        activeCameraType = newCameraIsFacingFront ? CAMERA_TYPE_FRONT : CAMERA_TYPE_BACK;
    }
}
