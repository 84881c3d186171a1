/*
 * Shows a Camera preview in a SurfaceView and resizes the view's layout to match the chosen
 * preview size's aspect ratio. The caller sets the camera on the main thread and then calls
 * initCameraPreview. The first time, that call only requests a layout; the preview starts once the
 * surface reports a change, which stops and restarts it with a freshly chosen size and
 * orientation. stopCameraPreview clears the previewing flag so the next initCameraPreview starts
 * the preview directly. Destroying the surface also stops the preview. All public methods except
 * the constructor and isSurfaceCreated check for the main thread.
 */
package mobi.evraren.garsavex.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garsavex.sdk.internal.Threads;

import java.util.ArrayList;
import java.util.List;

import mobi.evraren.garsavex.util.DisplayUtils;
import mobi.evraren.garsavex.util.Log;

/**
 * Camera preview with correct aspect ratio.
 */
public class CameraPreview extends SurfaceView {

	private static final Log log = Log.getInstance(CameraPreview.class);

	private Callback callback;
	private Camera camera;
	private Camera.CameraInfo cameraInfo;
	private boolean previewing = true;
	private boolean surfaceCreated = false;
	private final SurfaceCallback surfaceCallback = new SurfaceCallback();

	public CameraPreview(Context context) {
		super(context);
	}

	public void setCamera(Camera camera, Camera.CameraInfo cameraInfo, Callback callback) {
		Threads.requireMain();
		this.camera = camera;
		this.cameraInfo = cameraInfo;
		this.callback = callback;
	}

	/**
	 * Only drops references; it neither stops the preview nor releases the camera. Afterwards,
	 * starting and stopping return early on the null camera.
	 */
	public void clearCamera() {
		Threads.requireMain();
		this.camera = null;
		this.cameraInfo = null;
		this.callback = null;
	}

	public void initCameraPreview() {
		Threads.requireMain();
		log.d("initializing camera preview...");
		if (camera == null) {
			return;
		}
		// The holder keeps this one callback once, however often it is added. From then on,
		// surface events stop and restart the preview.
		getHolder().addCallback(surfaceCallback);
		if (previewing) {
			log.d("requesting layout...");
			requestLayout();
		} else {
			startPreview();
		}
		log.d("initialized camera preview");
	}

	public void stopCameraPreview() {
		Threads.requireMain();
		log.d("stopping camera preview...");
		if (camera == null) {
			return;
		}
		try {
			// Cleared before the camera calls, so even if cancelAutoFocus or stopPreview throws,
			// the next initCameraPreview still starts the preview directly.
			previewing = false;
			camera.cancelAutoFocus();
			camera.stopPreview();
			log.d("stopped camera preview");
		} catch (Exception e) {
			log.e(e.toString(), e);
		}
	}

	public boolean isSurfaceCreated() {
		return surfaceCreated;
	}

	private void startPreview() {
		Threads.requireMain();
		log.d("start showing camera preview...");
		if (camera == null) {
			return;
		}
		try {
			previewing = true;
			Threads.requireMain();
			Camera.Parameters parameters = camera.getParameters();
			Threads.requireMain();
			Camera.Size previewSize = chooseOptimalPreviewSize();
			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				fitLayoutToSize(previewSize);
			}
			if (parameters.isVideoStabilizationSupported()) {
				parameters.setVideoStabilization(false);
				log.d("disable video stabilization");
			}

			// Parameters, surface and rotation are all set before startPreview so the preview
			// begins at the chosen size and orientation. Any exception along the way is only
			// logged, and previewStarted is then not called.
			camera.setParameters(parameters);
			camera.setPreviewDisplay(getHolder());
			camera.setDisplayOrientation(getDisplayOrientation());
			camera.startPreview();
			callback.previewStarted();

			log.d("camera preview started");
		} catch (Exception e) {
			log.e("failed to start camera preview...", e);
		}
	}

	private void fitLayoutToSize(Camera.Size size) {
		Threads.requireMain();
		Point screenSize = new Point(getWidth(), getHeight());
		if (getDisplayOrientation() % 180 != 0) {
			// for rotated orientations, flip width/height to make matching easier
			screenSize = new Point(screenSize.y, screenSize.x);
		}
		float cameraAspectRatio = (float) size.width / (float) size.height;
		float screenAspectRatio = (float) screenSize.x / (float) screenSize.y;

		// Keeps the camera ratio by shrinking one side. For a 1920x1080 size (1.78) on a 1080x2280
		// portrait view rotated 90, the flipped screen is 2280x1080 (2.11), which is wider. The
		// result is 1920x1080, which setLayoutSize swaps to 1080 wide and 1920 high.
		if (screenAspectRatio > cameraAspectRatio) {
			setLayoutSize((int) (cameraAspectRatio * screenSize.y), screenSize.y);
		} else {
			setLayoutSize(screenSize.x, (int) (screenSize.x / cameraAspectRatio));
		}
	}

	private void setLayoutSize(int w, int h) {
		Threads.requireMain();
		ViewGroup.LayoutParams params = getLayoutParams();
		// Layout params are in screen terms, so at 90 or 270 degrees the camera-oriented width and
		// height are swapped back.
		if (getDisplayOrientation() % 180 == 0) {
			params.width = w;
			params.height = h;
		} else {
			params.width = h;
			params.height = w;
		}
		log.d("setting layout params (w/h): " + params.width + "x" + params.height);
		setLayoutParams(params);
	}

	/**
	 * Returns the degrees passed to Camera.setDisplayOrientation, combining the sensor orientation
	 * with the current display rotation; it returns 0 when no camera info is set.
	 */
	private int getDisplayOrientation() {
		if (cameraInfo == null) {
			return 0;
		}

		// figure out display orientation -> rotation
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		int rotation = wm.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		int result;

		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			log.d("getting display orientation for front facing camera...");
			// Front camera example: sensor 270 with rotation 0 gives (270+0)%360=270, then
			// (360-270)%360=90.
			result = (cameraInfo.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			log.d("getting display orientation for back facing camera...");
			// Back camera example: sensor 90 with rotation 90 gives (90-90+360)%360=0; adding 360
			// keeps the value non-negative before the modulo.
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}

		log.d("display orientation is: " + result);
		return result;
	}


	@Nullable
	private Camera.Size chooseOptimalPreviewSize() {
		if (camera == null) {
			return null;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Point screenResolution = DisplayUtils.getScreenResolution(getContext());
		// Width and height come from y and x, so a 1080x1920 portrait screen is compared as 1920
		// wide and 1080 high, a ratio of about 1.78.
		int realWidth = screenResolution.y;
		int realHeight = screenResolution.x;
		log.d("screen resolution is (w/h): " + realWidth + "x" + realHeight);
		double screenAspectRatio = (double) realWidth / (double) realHeight;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		if (sizes == null) {
			return optimalSize;
		}

		List<Camera.Size> appropriateSizes = new ArrayList<>();
		for (Camera.Size size : sizes) {
			if (size.height >= realHeight && size.width >= realWidth) {
				appropriateSizes.add(size);
			}
		}

		log.d("found " + appropriateSizes.size() + " appropriate camera sizes (at least as big as screen)");

		// Try to find an appropriate size from appropriate sizes
		for (Camera.Size size : appropriateSizes) {
			double aspectRatio = (double) size.width / (double) size.height;
			// Skips sizes whose ratio differs from the screen's by more than 0.1. Among the rest,
			// the smallest height difference wins, and the strict < keeps the earliest of equal
			// candidates. For a 1920x1080 target, 1920x1080 differs by 0 and beats 2560x1440,
			// which differs by 360.
			if (Math.abs(aspectRatio - screenAspectRatio) > 0.1) {
				continue;
			}
			if (realHeight <= size.height) {
				if (Math.abs(size.height - realHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - realHeight);
				}
			}
		}

		if (optimalSize == null) {
			log.d("didn't find correct aspect ratio from appropriate sizes...");
		} else {
			log.d("found correct aspect ratio from appropriate sizes");
		}

		// No size matches the aspect ratio; ignore that requirement.
		if (optimalSize == null) {
			log.d("finding closest size from appropriate sizes...");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : appropriateSizes) {
				if (Math.abs(size.height - realHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - realHeight);
				}
			}
		}

		if (optimalSize == null) {
			log.d("didn't find closest from appropriate sizes...");
		} else {
			log.d("found closest size from appropriate sizes");
		}

		// As a last resort, picks the closest height among all sizes, which may be smaller than
		// the screen; with an empty list the result stays null, and startPreview then leaves size
		// and layout unchanged.
		if (optimalSize == null) {
			log.d("finding closest size from all sizes...");
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - realHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - realHeight);
				}
			}
		}

		if (optimalSize == null) {
			log.d("failed to identify optimal preview size");
		} else {
			log.d("optimal preview size is (w/h): " + optimalSize.width + "x" + optimalSize.height);
		}

		return optimalSize;
	}

	public interface Callback {

		/**
		 * Called in UI thread
		 * Camera preview is initialized and preview has started
		 */
		void previewStarted();

	}

	final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public final void surfaceCreated(SurfaceHolder holder) {
			log.d("surface created");
			surfaceCreated = true;
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			// Stops the preview because its surface is going away, which also makes the next
			// initCameraPreview start the preview directly.
			log.d("surface destroyed");
			surfaceCreated = false;
			stopCameraPreview();
		}

		@Override
		public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			log.d("surface changed");
			// Each change restarts the preview, so the size choice, layout and orientation are
			// redone for the new surface or rotation.
			if (holder.getSurface() == null) {
				return;
			}
			stopCameraPreview();
			startPreview();
		}

	}
}
