// Stand-in for the WebRTC library's class org.webrtc.VideoSource: it takes the capturer's events
// and drops the frames, since the stand-in engine encodes nothing.
package org.webrtc;

public class VideoSource {

    private final VideoCapturer.CapturerObserver capturerObserver = new VideoCapturer.CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            Logging.d("VideoSource", "capturer started: " + success);
        }

        @Override
        public void onCapturerStopped() {
            Logging.d("VideoSource", "capturer stopped");
        }

        @Override
        public void onByteBufferFrameCaptured(byte[] data, int width, int height, int rotation, long timestamp) {
        }

        @Override
        public void onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp) {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
        }
    };

    public VideoCapturer.CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
    }
}
