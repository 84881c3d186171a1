// Stand-in for the WebRTC library's class org.webrtc.DataChannel: only named as a parameter type.
package org.webrtc;

public class DataChannel {
}
