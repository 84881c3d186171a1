/*
 * Streams the device camera and microphone to a remote peer over WebRTC, send-only, while drawing
 * the local camera picture into a SurfaceViewRenderer. The constructor builds the shared EGL
 * context, the peer connection factory, and one audio and one video track. startStream opens a
 * camera capturer that feeds the video source and, on the first call, a signaling socket. When the
 * socket delivers ICE servers, a peer connection is built and an offer created; SdpObserverImpl
 * applies and sends the local description, applies the answer, then flushes remote ICE candidates
 * queued in the meantime. Outcomes reach the Callback through eventScheduler, and finishStream
 * tears everything down in one pass.
 */
package mobi.evraren.garsavex.webrtc;

import android.content.Context;

import com.garsavex.sdk.internal.Scheduler;
import com.garsavex.sdk.internal.Threads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.Log;
import mobi.evraren.garsavex.util.WebRtcLoggable;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.EglHelper;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class WebRtcClientImpl implements WebRtcClient {
    static final Log log = Log.getInstance(WebRtcClientImpl.class);

    // This class should be used only in UI thread
    Callback callback;

    private Context context;
    /**
     * Set to a Camera1Enumerator in the constructor and set to null by finishStream, after which
     * both camera queries return false.
     */
    private CameraEnumerator cameraEnumerator;
    /**
     * One EGL context shared by the renderer, the capture texture helper and the hardware video
     * encoder factory; finishStream releases it last, after those users are gone.
     */
    private EglBase eglBase;

    /**
     * Built once in the constructor; every source, track and the peer connection come from it.
     */
    PeerConnectionFactory peerConnectionFactory;
    private VideoSource videoSource;
    /**
     * Sent to the peer and also drawn locally, because the renderer is added as its sink.
     */
    VideoTrack videoTrack;

    private AudioSource audioSource;
    AudioTrack audioTrack;

    /**
     * Null until startStream first creates a capturer; replaced on every later call, and its
     * presence is what isCapturing reports.
     */
    private CameraVideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Wraps the video source's own observer so that a failed camera start can be reported to the
     * callback.
     */
    private CapturerObserverProxy capturerObserver;
    private SurfaceViewRenderer renderer;

    /**
     * Created only when the signaling socket delivers ICE servers, so it stays null until then.
     */
    PeerConnection peerConnection;
    PeerConnectionObserver peerConnectionObserver = new PeerConnectionObserver();

    /**
     * Created by the first startStream and kept across later calls; finishStream disconnects it
     * and sets it to null.
     */
    private WebRTCSocket socket;

    private String signalingUrl;
    private String signalingToken;
    /**
     * Remote ICE candidate handling and the queue flush are both posted here; finishStream shuts
     * it down.
     */
    Scheduler signalingScheduler;
    /**
     * Every Callback invocation is posted here, and each posted task checks that callback is still
     * set before calling it.
     */
    Scheduler eventScheduler;

    /**
     * Holds remote candidates that arrive after the ICE servers but before the remote description
     * is applied. It becomes a new list when ICE servers arrive and is set to null once the answer
     * is set, after which candidates go straight to the peer connection.
     */
    List<IceCandidate> remoteCandidateQueue;
    /**
     * One instance serves createOffer, setLocalDescription and setRemoteDescription, so
     * onSetSuccess has to tell which set finished by checking the remote description.
     */
    SdpObserverImpl sdpObserver = new SdpObserverImpl();

    /**
     * Camera errors, disconnects and freezes are logged and sent to analytics but neither stop the
     * stream nor reach the Callback; the other three events are ignored.
     */
    private CameraVideoCapturer.CameraEventsHandler cameraEventsHandler = new CameraVideoCapturer.CameraEventsHandler() {
        @Override
        public void onCameraError(String errorDescription) {
            Analytics.logEvent(EventFactory.errorCaptured(new Exception(errorDescription), "CameraEventsHandler.onCameraError"));
            log.e("camera error: " + errorDescription);
        }

        @Override
        public void onCameraDisconnected() {
            Analytics.logEvent(EventFactory.errorCaptured(new Exception("Camera disconnected"), "CameraEventsHandler.onCameraDisconnected"));
            log.e("camera disconnected");
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            Analytics.logEvent(EventFactory.errorCaptured(new Exception(errorDescription), "CameraEventsHandler.onCameraFreezed"));
            log.e("camera freezed: " + errorDescription);
        }

        @Override
        public void onCameraOpening(String cameraName) {
        }

        @Override
        public void onFirstFrameAvailable() {
        }

        @Override
        public void onCameraClosed() {
        }
    };

    /**
     * Builds all media objects at once but starts no capture and no network work; the renderer is
     * initialised here so local preview is ready as soon as the video track gets frames.
     */
    public WebRtcClientImpl(Callback callback, SurfaceViewRenderer renderer, Context context, String signalingUrl, String signalingToken, Scheduler signalingScheduler, Scheduler eventScheduler) {
        this.callback = callback;
        this.renderer = renderer;
        this.context = context;
        cameraEnumerator = new Camera1Enumerator();
        this.signalingUrl = signalingUrl;
        this.signalingToken = signalingToken;
        this.signalingScheduler = signalingScheduler;
        this.eventScheduler = eventScheduler;

        // Must come first: the renderer, the texture helper and the encoder factory below all take
        // this context.
        eglBase = EglHelper.create();

        this.renderer.init(eglBase.getEglBaseContext(), null);
        this.renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        this.renderer.setEnableHardwareScaler(false);

        // Camera frames arrive as textures on the thread this helper creates, using the shared EGL
        // context.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());

        PeerConnectionFactory.InitializationOptions.Builder initializationOptions = PeerConnectionFactory.InitializationOptions
                .builder(context)
                .setEnableVideoHwAcceleration(true)
                .setEnableInternalTracer(true);
        // Maps the session's WebRTC log level to a logger: "debug" gives verbose, "release_errors"
        // gives errors only, and null, "release_silent" or any other string installs no logger.
        String logLevel = Singleton.getInstance(context).getActiveSessionData().getLibraryArguments().getWebRtcLogLevel();
        if (logLevel != null && !logLevel.equals("release_silent")) {
            switch (logLevel) {
                case "debug":
                    initializationOptions.setInjectableLogger(new WebRtcLoggable(log), Logging.Severity.LS_VERBOSE);
                    break;
                case "release_errors":
                    initializationOptions.setInjectableLogger(new WebRtcLoggable(log), Logging.Severity.LS_ERROR);
                    break;
            }
        }
        // The static initialisation has to run before the factory builder below is used.
        PeerConnectionFactory.initialize(initializationOptions.createInitializationOptions());

        // Audio record and playback errors from the device module are only logged and reported;
        // none of them stops the stream or reaches the callback.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                String logMessage = "onWebRtcAudioRecordInitError: " + errorMessage;
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "createJavaAudioDevice()"));
            }

            @Override
            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                String logMessage = "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage;
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "createJavaAudioDevice()"));
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                String logMessage = "onWebRtcAudioRecordError: " + errorMessage;
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "createJavaAudioDevice()"));
            }
        };

        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            @Override
            public void onWebRtcAudioTrackInitError(String errorMessage) {
                String logMessage = "onWebRtcAudioTrackInitError: " + errorMessage;
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "createJavaAudioDevice()"));
            }

            @Override
            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                String logMessage = "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage;
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "createJavaAudioDevice()"));
            }

            @Override
            public void onWebRtcAudioTrackError(String errorMessage) {
                String logMessage = "onWebRtcAudioTrackError: " + errorMessage;
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "createJavaAudioDevice()"));
            }
        };

        // Hardware echo cancellation and noise suppression are turned off, matching the software
        // constraints below, so captured audio is sent with no processing.
        AudioDeviceModule adm = JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();

        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(new PeerConnectionFactory.Options())
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true))
                .setAudioDeviceModule(adm)
                .createPeerConnectionFactory();
        // Only this local reference is dropped; the factory built above keeps using the module for
        // capture and playback.
        adm.release();

        // All four software audio processing stages are disabled as mandatory constraints.
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));

        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        audioTrack = peerConnectionFactory.createAudioTrack("garsavexSdkAud", audioSource);
        audioTrack.setEnabled(true);

        // false marks the source as a camera rather than a screencast.
        videoSource = peerConnectionFactory.createVideoSource(false);
        videoTrack = peerConnectionFactory.createVideoTrack("garsavexSdkVid", videoSource);
        videoTrack.setEnabled(true);
        videoTrack.addSink(this.renderer);
    }

    /////////////////////
    // WebRtcClient API
    /////////////////////

    @Override
    public void startStream(boolean front) {
        Threads.requireMain();

        // A capturer of an earlier call lets go of its camera before the new one is created.
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupted stop is only reported; the old capturer is disposed either way.
                Analytics.logEvent(EventFactory.errorCaptured(e, "stopCapturing"));
            }
            videoCapturer.dispose();
        }

        CameraVideoCapturer capturer;
        // Either helper throws RuntimeException when no camera of that facing yields a capturer,
        // and the exception leaves this method before any socket is created.
        if (front) {
            capturer = createFrontCapturer();
        } else {
            capturer = createBackCapturer();
        }

        // A fresh proxy per capturer ties start failures of this capture to the callback.
        capturerObserver = new CapturerObserverProxy(videoSource.getCapturerObserver());

        capturer.initialize(surfaceTextureHelper, context, capturerObserver);

        videoCapturer = capturer;
        // Requests 1280 by 720 at 30 frames per second.
        videoCapturer.startCapture(1280, 720, 30);

        // Signaling is set up only once; a later startStream, for example to change camera, just
        // swaps the capturer and leaves the socket and the peer connection alone.
        if (socket == null) {
            WebRTCSocket.EventListener eventListener = new WebRTCSocket.EventListener() {
                @Override
                public void receivedTurnServers(PeerConnection.IceServer[] iceServers) {
                    log.d("received turn servers");
                    // From here until the remote SDP is applied, remote candidates are queued
                    // instead of added.
                    remoteCandidateQueue = Collections.synchronizedList(new ArrayList<IceCandidate>());
                    PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(Arrays.asList(iceServers));

                    // No TCP candidates, one bundled transport with RTCP muxed on it, ICE
                    // gathering that keeps running after the first candidates, ECDSA certificates
                    // for DTLS-SRTP, and Unified Plan SDP.
                    config.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                    config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                    config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
                    config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                    config.keyType = PeerConnection.KeyType.ECDSA;
                    config.enableDtlsSrtp = true;
                    config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

                    peerConnection = peerConnectionFactory.createPeerConnection(config, peerConnectionObserver);

                    // Both tracks are added before the offer, so the offer describes one audio and
                    // one video sender.
                    peerConnection.addTrack(audioTrack);
                    peerConnection.addTrack(videoTrack);

                    MediaConstraints constraints = new MediaConstraints();
                    // Receiving is declined for both kinds, so the offer is send-only.
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));

                    // Success continues in SdpObserverImpl.onCreateSuccess, which applies the
                    // offer locally.
                    peerConnection.createOffer(sdpObserver, constraints);
                }

                @Override
                public void receivedRemoteSdp(SessionDescription sessionDescription) {
                    // The answer goes through the same sdpObserver; its onSetSuccess then sees a
                    // remote description and flushes the queue.
                    peerConnection.setRemoteDescription(sdpObserver, sessionDescription);
                }

                @Override
                public void receivedIceCandidate(final IceCandidate iceCandidate) {
                    // Both this add-or-queue choice and the queue flush are posted to
                    // signalingScheduler, so which path a candidate takes depends on whether its
                    // task runs before or after the flush.
                    signalingScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (remoteCandidateQueue == null) {
                                log.d("Add remote candidate to peer connection");
                                peerConnection.addIceCandidate(iceCandidate);
                            } else {
                                log.d("Add remote candidate to queue");
                                remoteCandidateQueue.add(iceCandidate);
                            }
                        }
                    });
                }
            };
            // Each socket gets a random UUID string as its id.
            socket = new WebRTCSocket(signalingUrl, UUID.randomUUID().toString(), signalingToken, eventListener);
            socket.connect();
        }
    }

    @Override
    public void finishStream() {
        Threads.requireMain();
        // Nulled first so that tasks already posted to eventScheduler find no callback and call
        // nothing.
        callback = null;

        // Teardown runs from signaling to the peer connection, then tracks and sources, capture,
        // rendering, the factory, and finally the EGL context that the earlier objects used.
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }

        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }

        if (audioTrack != null) {
            audioTrack.dispose();
            audioTrack = null;
        }
        if (videoTrack != null) {
            videoTrack.dispose();
            videoTrack = null;
        }

        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }

        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Analytics.logEvent(EventFactory.errorCaptured(e, "stopCapturing"));
                e.printStackTrace();
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (capturerObserver != null) {
            // Drops the proxy's hold on the video source's observer before the source itself is
            // disposed.
            capturerObserver.detach();
            capturerObserver = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        renderer.release();
        renderer = null;
        // From here both camera queries return false and isCapturing returns false, because the
        // enumerator and the capturer are null.
        cameraEnumerator = null;
        context = null;
        log.d("Closing peer connection factory.");
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
        eglBase.release();

        log.d("Closing peer connection factory done.");

        // Stops the internal tracer enabled in the constructor's initialization options.
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
        signalingScheduler.shutdown();
    }

    @Override
    public void switchCamera() {
        Threads.requireMain();

        // Without a capturer there is nothing to switch, and no callback is made.
        if (videoCapturer == null) {
            return;
        }

        videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(final boolean isFrontCamera) {
                // A successful switch reaches the callback through eventScheduler; a failed switch
                // below is only logged and reported.
                eventScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.cameraSwitched(isFrontCamera);
                        }
                    }
                });
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                String logMessage = "onCameraSwitchError: " + errorDescription;
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "switchCamera()"));
            }
        });
    }

    @Override
    public boolean haveFrontFacingCamera() {
        Threads.requireMain();

        // Returns false once finishStream has cleared the enumerator; otherwise scans device names
        // and stops at the first front-facing one.
        if (cameraEnumerator == null) {
            return false;
        }

        for (String camera : cameraEnumerator.getDeviceNames()) {
            if (cameraEnumerator.isFrontFacing(camera)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean haveBackFacingCamera() {
        Threads.requireMain();

        // Same rule and scan as haveFrontFacingCamera, testing for a back-facing device instead.
        if (cameraEnumerator == null) {
            return false;
        }

        for (String camera : cameraEnumerator.getDeviceNames()) {
            if (cameraEnumerator.isBackFacing(camera)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void captureImage(boolean useFlash, CameraVideoCapturer.CaptureCallback callback) {
        Threads.requireMain();

        // The parameter callback here is the capture callback, not the field; with no capturer it
        // is cancelled right away so the caller still hears back.
        if (videoCapturer == null) {
            callback.onCaptureCanceled();
            return;
        }

        videoCapturer.captureImage(useFlash, callback);
    }

    @Override
    public void focus() {
        Threads.requireMain();

        if (videoCapturer == null) {
            return;
        }

        log.d("Focusing camera");
        videoCapturer.focus();
    }

    @Override
    public boolean isCapturing() {
        Threads.requireMain();
        // True once a capturer has been created by startStream and until finishStream; it does not
        // check whether frames are arriving.
        return videoCapturer != null;
    }

    @Override
    public boolean hasFlash() {
        Threads.requireMain();

        if (videoCapturer == null) {
            return false;
        }

        return videoCapturer.hasFlash();
    }

    /**
     * Tries each front-facing device in enumeration order and returns the first capturer created;
     * a device whose createCapturer returns null is skipped.
     */
    private CameraVideoCapturer createFrontCapturer() {
        for (String deviceName : cameraEnumerator.getDeviceNames()) {
            if (cameraEnumerator.isFrontFacing(deviceName)) {
                log.d("Creating front facing camera video capturer.");
                CameraVideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, cameraEventsHandler);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        throw new RuntimeException("No front camera to create a video capturer.");
    }

    /**
     * Mirror of createFrontCapturer for back-facing devices, with the same skip and throw rules.
     */
    private CameraVideoCapturer createBackCapturer() {
        for (String deviceName : cameraEnumerator.getDeviceNames()) {
            if (cameraEnumerator.isBackFacing(deviceName)) {
                log.d("Creating back facing camera video capturer.");
                CameraVideoCapturer videoCapturer = cameraEnumerator.createCapturer(deviceName, cameraEventsHandler);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        throw new RuntimeException("No back camera to create a video capturer.");
    }

    // Forwards capturer events to the video source and reports start failures
    final class CapturerObserverProxy implements VideoCapturer.CapturerObserver {
        /**
         * Set to the video source's observer and cleared by detach.
         */
        private VideoCapturer.CapturerObserver observer;

        public CapturerObserverProxy(VideoCapturer.CapturerObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onCapturerStarted(boolean success) {
            // The video source is told first; on failure the callback is posted to eventScheduler
            // while logging and reporting happen here.
            observer.onCapturerStarted(success);
            if (!success) {
                eventScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.videoStartFail();
                        }
                    }
                });
                String logMessage = "capturer start failed";
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "VideoCapturer"));
            }
        }

        @Override
        public void onCapturerStopped() {
            observer.onCapturerStopped();
        }

        @Override
        public void onByteBufferFrameCaptured(byte[] data, int width, int height, int rotation, long timestamp) {
            observer.onByteBufferFrameCaptured(data, width, height, rotation, timestamp);
        }

        @Override
        public void onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp) {
            observer.onTextureFrameCaptured(width, height, oesTextureId, transformMatrix, rotation, timestamp);
        }

        @Override
        public void onFrameCaptured(VideoFrame videoFrame) {
            observer.onFrameCaptured(videoFrame);
        }

        public void detach() {
            observer = null;
        }
    }

    /**
     * Handles offer creation and both description sets; the chain is create offer, set local, send
     * it, set remote, then flush queued candidates.
     */
    final class SdpObserverImpl implements SdpObserver {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            log.d("SDPObserver.onCreateSuccess: " + sessionDescription.description);

            // Give the video orientation extension an explicit zero value in the SDP
            String sdpCorrectedOrientation = sessionDescription.description.replace("urn:3gpp:video-orientation", "urn:3gpp:video-orientation: 0");

            // For a line such as "a=extmap:3 urn:3gpp:video-orientation" the rewrite gives
            // "a=extmap:3 urn:3gpp:video-orientation: 0"; the new description keeps the type it
            // was created with, an offer here.
            peerConnection.setLocalDescription(sdpObserver, new SessionDescription(sessionDescription.type, sdpCorrectedOrientation));
        }

        @Override
        public void onSetSuccess() {
            // Local is set before remote in this flow, so a null remote description means the
            // local offer just went in; this check holds only while that order does.
            boolean isLocalSDP = peerConnection.getRemoteDescription() == null;

            if (isLocalSDP) {
                log.d("SDPObserver.onSetSuccess: Local SDP set successfully");
                // The offer is sent only after it has been applied locally, so the peer receives
                // exactly what this side uses.
                socket.sendSessionDescription(peerConnection.getLocalDescription());
            } else {
                log.d("SDPObserver.onSetSuccess: Remote SDP set successfully");
                signalingScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A second remote set finds the queue already null and adds nothing.
                        if (remoteCandidateQueue != null) {
                            log.d("Add " + remoteCandidateQueue.size() + " remote candidates from queue");
                            for (IceCandidate candidate : remoteCandidateQueue) {
                                peerConnection.addIceCandidate(candidate);
                            }
                            // From now on receivedIceCandidate adds candidates to the peer
                            // connection directly.
                            remoteCandidateQueue = null;
                        }
                    }
                });
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Creation and set failures are logged and reported only; the callback hears nothing
            // and no retry happens.
            String logMessage = "SDPObserver.onCreateFailure: " + error;
            log.e(logMessage);
            Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "SDPObserver"));
        }

        @Override
        public void onSetFailure(String error) {
            String logMessage = "SDPObserver.onSetFailure: " + error;
            log.e(logMessage);
            Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "SDPObserver"));
        }
    }

    /**
     * Only ICE connection state and local candidate events drive behaviour; the remaining events
     * are just logged.
     */
    final class PeerConnectionObserver implements PeerConnection.Observer {

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            log.d("SignalingState: " + signalingState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            log.d("IceConnectionState: " + iceConnectionState);
            // CONNECTED is reported as video start success; FAILED is logged and sent to analytics
            // but not to the callback; every other state is only logged.
            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                eventScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.videoStartSuccess();
                        }
                    }
                });
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                String logMessage = "IceConnection failed";
                log.e(logMessage);
                Analytics.logEvent(EventFactory.errorCaptured(new IOException(logMessage), "PeerConnection"));
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            log.d("IceConnectionReceiving: " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            log.d("IceGatheringState: " + iceGatheringState);
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            log.d("onIceCandidate: " + iceCandidate.serverUrl);
            // Each locally gathered candidate is sent to the peer as it appears, and with
            // continual gathering this goes on after the connection is up.
            socket.sendIceCandidate(iceCandidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            log.d("onIceCandidatesRemoved");
            // The removed candidates are passed straight to the peer connection's
            // removeIceCandidates.
            peerConnection.removeIceCandidates(iceCandidates);
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            log.d("onAddStream");
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            log.d("onRemoveStream");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            log.d("onDataChannel");
        }

        @Override
        public void onRenegotiationNeeded() {
            log.d("onRenegotiationNeeded");
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            log.d("onAddTrack");
        }

        @Override
        public void onTrack(RtpTransceiver transceiver) {
            log.d("onTrack");
        }
    }

    /**
     * Each method is called from a task on eventScheduler, and only while the callback field is
     * still set, that is, until finishStream.
     */
    public interface Callback {
        void videoStartSuccess();

        void videoStartFail();

        void cameraSwitched(boolean newCameraIsFacingFront);
    }
}
