// Stand-in for the WebRTC library's class org.webrtc.RendererCommon.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType { SCALE_ASPECT_FILL }

    public interface RendererEvents {
    }
}
