// Stand-in for the WebRTC library's class org.webrtc.RtpReceiver: only named as a parameter type.
package org.webrtc;

public class RtpReceiver {
}
