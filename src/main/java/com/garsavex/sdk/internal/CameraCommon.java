/*
 * Static helpers that read camera parameters without throwing and choose a still-picture size.
 * Sizes near a 4:3 ratio are preferred; among candidates the height closest to 1536 wins, and all
 * sizes are searched when none is near 4:3.
 */
package com.garsavex.sdk.internal;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import mobi.evraren.garsavex.util.Log;

import org.webrtc.Size;

public class CameraCommon {

    private static final Log log = Log.getInstance(CameraCommon.class);

    /**
     * Throws IllegalStateException when no sizes are listed. The fallback runs only when no size
     * passes the ratio filter, since a non-empty list always yields a size.
     */
    public static Camera.Size getOptimalPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        if (supportedPictureSizes == null || supportedPictureSizes.size() == 0) {
            throw new IllegalStateException("Supported picture sizes null or empty");
        }

        log.d("available picture sizes: " + toWebrtcSizes(supportedPictureSizes));
        Camera.Size bestPictureSize = null;
        // try to match 3:4 (4:3) aspect ratio
        List<Camera.Size> sizes = filterAspectRatioSizes(supportedPictureSizes);
        if (sizes.size() > 0) {
            bestPictureSize = findClosestHeightSize(sizes);
            log.d("selected closest height size from target aspect ratio sizes");
        }
        // no sizes with the target (4:3) aspect ratio
        if (bestPictureSize == null) {
            log.d("finding closest size to height from all sizes...");
            bestPictureSize = findClosestHeightSize(supportedPictureSizes);
        }
        log.d("optimal photo size is (w/h): " + bestPictureSize.width + "x" +
                bestPictureSize.height);
        return bestPictureSize;
    }

    private static List<Size> toWebrtcSizes(List<Camera.Size> sizes) {
        List<Size> webrtcSizes = new ArrayList<Size>();
        for (Camera.Size size : sizes) {
            webrtcSizes.add(new Size(size.width, size.height));
        }
        return webrtcSizes;
    }

    private static List<Camera.Size> filterAspectRatioSizes(List<Camera.Size> sizes) {
        log.d("getting target aspect ratio sizes...");
        List<Camera.Size> filteredSizes = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            // Keeps width/height within 0.1 of 1.333: 2048x1536 (1.333) and 1280x1024 (1.25) pass,
            // 1920x1080 (1.778) and 3000x2000 (1.5) do not.
            if (Math.abs(((double) size.width) / size.height - 4.0 / 3) <= 0.1) {
                filteredSizes.add(size);
            }
        }
        log.d("found " + filteredSizes.size() + " target aspect ratio sizes");
        return filteredSizes;
    }


    /**
     * The first entry is taken out of the list as the starting choice; later entries replace it
     * only on a strictly smaller gap, so ties keep the earlier size. Heights 1080, 1944, 1536 give
     * gaps 456, 408, 0, so 1536 wins.
     */
    private static Camera.Size findClosestHeightSize(List<Camera.Size> sizes) {
        Camera.Size minSize = sizes.remove(0);
        final int TARGET_HEIGHT = 1536;
        double minDiff = Math.abs(minSize.height - TARGET_HEIGHT);
        for (Camera.Size s : sizes) {
            double heightDiff = Math.abs(s.height - TARGET_HEIGHT);
            if (heightDiff < minDiff) {
                minDiff = heightDiff;
                minSize = s;
            }
        }
        return minSize;
    }

    /**
     * Returns null instead of throwing; callers in CameraCapturer check for null.
     */
    public static Camera.Parameters getCameraParameters(Camera camera) {
        try {
            return camera.getParameters();
        } catch (Exception e) {
            log.e("failed to get parameters...", e);
            return null;
        }
    }
}
