/*
 * Carries one capture's options and callback; the flash choice is settled only once CameraCapturer
 * reports whether the camera has flash.
 */
package com.garsavex.sdk.internal;

public class CaptureRequest {
    private final boolean flashRequested;
    private final boolean releaseFocusAfterCapture;
    public final CameraCapturer.CaptureCallback callback;
    /**
     * Effective flash decision, distinct from what was requested.
     */
    private boolean flashEnabled = false;

    public CaptureRequest(final boolean flashRequested, final boolean releaseFocusAfterCapture,
                          final CameraCapturer.CaptureCallback callback) {
        this.flashRequested = flashRequested;
        this.releaseFocusAfterCapture = releaseFocusAfterCapture;
        this.callback = callback;
    }

    /**
     * Flash is enabled only when both requested and supported; it is never cleared afterwards, and
     * shouldUseFlash stays false until this runs.
     */
    public void setCameraCapabilities(final boolean cameraSupportsFlash) {
        if (cameraSupportsFlash && flashRequested) {
            flashEnabled = true;
        }
    }

    public boolean shouldUseFlash() {
        return flashEnabled;
    }

    public boolean shouldReleaseFocus() {
        return releaseFocusAfterCapture;
    }

    @Override
    public String toString() {
        return "CaptureRequest{" +
                "flashRequested=" + flashRequested +
                ", releaseFocusAfterCapture=" + releaseFocusAfterCapture +
                ", callback=" + callback +
                ", useFlash=" + flashEnabled +
                '}';
    }
}
