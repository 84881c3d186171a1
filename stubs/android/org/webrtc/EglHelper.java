// Stand-in for the WebRTC library's class org.webrtc.EglHelper, which creates the EGL context.
package org.webrtc;

public class EglHelper {
    public static EglBase create() {
        return new EglBase();
    }
}
