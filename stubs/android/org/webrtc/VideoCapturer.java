// Stand-in for the WebRTC library's interface org.webrtc.VideoCapturer.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

    interface CapturerObserver {
        void onCapturerStarted(boolean success);

        void onCapturerStopped();

        void onByteBufferFrameCaptured(byte[] data, int width, int height, int rotation, long timestamp);

        void onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp);

        void onFrameCaptured(VideoFrame frame);
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
