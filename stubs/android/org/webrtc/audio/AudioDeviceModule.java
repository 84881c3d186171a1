// Stand-in for the WebRTC library's interface org.webrtc.audio.AudioDeviceModule.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
