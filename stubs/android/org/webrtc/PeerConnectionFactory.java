// Stand-in for the WebRTC library's class org.webrtc.PeerConnectionFactory: it creates the
// stand-in sources, tracks and peer connections; nothing is encoded or sent.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        private final Loggable loggable;
        private final Logging.Severity loggableSeverity;

        InitializationOptions(Loggable loggable, Logging.Severity loggableSeverity) {
            this.loggable = loggable;
            this.loggableSeverity = loggableSeverity;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private Loggable loggable;
            private Logging.Severity loggableSeverity;

            /**
             * Ignored, as are the arguments of every other InitializationOptions and factory
             * builder setter here except the injected logger; the real builders apply them.
             */
            public Builder setEnableVideoHwAcceleration(boolean enable) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.loggableSeverity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(loggable, loggableSeverity);
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory encoderFactory) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    /**
     * Installs the injected logger, or removes an earlier one when the options carry none.
     */
    public static void initialize(InitializationOptions options) {
        // Only installs the logger, whereas the real initialize also loads and starts the native
        // WebRTC library.
        Logging.injectLoggable(options.loggable, options.loggableSeverity);
        Logging.d("PeerConnectionFactory", "initialized");
    }

    public static Builder builder() {
        return new Builder();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(rtcConfig, observer);
    }

    public void dispose() {
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }
}
