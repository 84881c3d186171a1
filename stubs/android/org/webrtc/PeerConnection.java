// Stand-in for the WebRTC library's class org.webrtc.PeerConnection. It sends and receives no
// media: offers, descriptions and candidates answer through their observers on the connection's
// own signaling thread, as the real engine does, and the connection reports CONNECTED once the
// remote answer is set.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PeerConnection {

    private static final String TAG = "PeerConnection";
    private static final String ICE_UFRAG = "stnd";
    private static final String ICE_PWD = "standinstandinstandinpw";
    private static final String FINGERPRINT = "00:11:22:33:44:55:66:77:88:99:AA:BB:CC:DD:EE:FF:"
            + "00:11:22:33:44:55:66:77:88:99:AA:BB:CC:DD:EE:FF";

    public static class IceServer {
        public final String url;
        public final String username;
        public final String password;

        IceServer(String url, String username, String password) {
            this.url = url;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;
            private String username = "";
            private String password = "";

            Builder(String url) {
                this.url = url;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(url, username, password);
            }
        }
    }

    public enum TcpCandidatePolicy { DISABLED }

    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER }

    public enum IceConnectionState { CHECKING, CONNECTED, FAILED }

    public enum IceGatheringState { GATHERING }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public Boolean enableDtlsSrtp;
        public SdpSemantics sdpSemantics;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
        Logging.d(TAG, "created with " + configuration.iceServers.size() + " ice servers");
    }

    /**
     * Returns nothing, unlike the real addTrack, which returns an RtpSender; here the track is
     * only kept so that createOffer can give it a media section.
     */
    public void addTrack(MediaStreamTrack track) {
        tracks.add(track);
    }

    /**
     * Offers one send-only media section per added track, bundled on one transport.
     */
    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        // The constraints are ignored and onCreateFailure is never called, whereas the real engine
        // reports failures through onCreateFailure.
        post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime()
                        + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
                for (int i = 0; i < tracks.size(); i++) {
                    sdp.append(' ').append(i);
                }
                sdp.append("\r\n");
                for (int i = 0; i < tracks.size(); i++) {
                    boolean video = tracks.get(i) instanceof VideoTrack;
                    // The ICE credentials and fingerprint are the same on every offer, whereas the
                    // real engine generates them for each connection.
                    sdp.append(video ? "m=video 9 UDP/TLS/RTP/SAVPF 96" : "m=audio 9 UDP/TLS/RTP/SAVPF 111")
                            .append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ICE_UFRAG)
                            .append("\r\na=ice-pwd:").append(ICE_PWD)
                            .append("\r\na=fingerprint:sha-256 ").append(FINGERPRINT)
                            .append("\r\na=setup:actpass\r\na=mid:").append(i)
                            .append("\r\na=sendonly\r\na=rtcp-mux\r\n")
                            .append(video ? "a=extmap:3 urn:3gpp:video-orientation\r\na=rtpmap:96 VP8/90000\r\n"
                                    : "a=rtpmap:111 opus/48000/2\r\n");
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
            }
        });
    }

    /**
     * Setting the local offer starts gathering, which finds one host candidate.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                // Any description is accepted whatever its type, and gathering yields one loopback
                // host candidate; the real engine checks the description and calls onSetFailure
                // when it rejects it.
                localDescription = sdp;
                observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
                sdpObserver.onSetSuccess();
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"));
            }
        });
    }

    /**
     * Setting the remote answer completes the negotiation: the connection checks and connects.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                // The answer is never checked, and the connection reports CONNECTED at once with
                // no connectivity checks, unlike the real engine.
                remoteDescription = sdp;
                observer.onSignalingChange(SignalingState.STABLE);
                sdpObserver.onSetSuccess();
                observer.onIceConnectionChange(IceConnectionState.CHECKING);
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            }
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * The candidate is only logged and true is always returned; the real method can return false
     * when it rejects the candidate.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        Logging.d(TAG, "remote candidate added: " + candidate.sdp);
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return true;
    }

    /**
     * Closes the connection; its observers are called no more.
     */
    public void dispose() {
        signalingThread.shutdownNow();
    }

    private void post(Runnable task) {
        try {
            signalingThread.execute(task);
        } catch (RejectedExecutionException e) {
            Logging.e(TAG, "call after dispose ignored");
        }
    }
}
