// Stand-in for the WebRTC library's class org.webrtc.MediaStreamTrack.
package org.webrtc;

public class MediaStreamTrack {

    private boolean enabled;

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
    }
}
