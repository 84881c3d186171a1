// Stand-in for the WebRTC library's class org.webrtc.AudioTrack.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
}
