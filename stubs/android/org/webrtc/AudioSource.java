// Stand-in for the WebRTC library's class org.webrtc.AudioSource: no audio is recorded.
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
