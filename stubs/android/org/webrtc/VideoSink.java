// Stand-in for the WebRTC library's interface org.webrtc.VideoSink: the stand-in engine renders no
// frames, so a sink only needs to be accepted.
package org.webrtc;

public interface VideoSink {
}
