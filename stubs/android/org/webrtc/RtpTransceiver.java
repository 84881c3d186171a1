// Stand-in for the WebRTC library's class org.webrtc.RtpTransceiver: only named as a parameter type.
package org.webrtc;

public class RtpTransceiver {
}
