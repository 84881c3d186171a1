// Stand-in for the WebRTC library's class org.webrtc.audio.JavaAudioDeviceModule: no audio is
// recorded or played, so no error is ever reported.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        /**
         * The callback is dropped, so it is never called; the real module reports recording errors
         * to it.
         */
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    /**
     * Frees nothing here, whereas the real module releases its native audio device.
     */
    @Override
    public void release() {
    }
}
