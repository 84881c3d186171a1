// Stand-in for the WebRTC library's class org.webrtc.SurfaceTextureHelper: holds the texture that
// the camera streams its preview into.
package org.webrtc;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHelper {

    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void dispose() {
        surfaceTexture.release();
    }
}
