// Stand-in for the WebRTC library's class org.webrtc.MediaStream: only named as a parameter type.
package org.webrtc;

public class MediaStream {
}
