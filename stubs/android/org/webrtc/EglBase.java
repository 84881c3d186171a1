// Stand-in for the WebRTC library's class org.webrtc.EglBase: the stand-in engine draws nothing,
// so the shared context is only a token handed between renderer, capture helper and encoder.
package org.webrtc;

public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
