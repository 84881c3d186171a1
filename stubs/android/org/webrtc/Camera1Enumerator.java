// Stand-in for the WebRTC library's class org.webrtc.Camera1Enumerator: lists the device's cameras
// through android.hardware.Camera.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getDeviceName(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return getCameraInfo(getCameraIndex(deviceName)).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return getCameraInfo(getCameraIndex(deviceName)).facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(deviceName, eventsHandler);
    }

    /**
     * For example "Camera 1, Facing front, Orientation 270".
     */
    static String getDeviceName(int index) {
        Camera.CameraInfo info = getCameraInfo(index);
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    static int getCameraIndex(String deviceName) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (deviceName.equals(getDeviceName(i))) {
                return i;
            }
        }
        throw new IllegalArgumentException("No such camera: " + deviceName);
    }

    /**
     * Unlike the WebRTC library, which catches a failure of Camera.getCameraInfo and returns null,
     * this stub lets that exception reach the caller.
     */
    static Camera.CameraInfo getCameraInfo(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info;
    }
}
