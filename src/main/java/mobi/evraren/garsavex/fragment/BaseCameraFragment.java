package mobi.evraren.garsavex.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.garsavex.sdk.internal.Scheduler;
import com.garsavex.sdk.internal.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import mobi.evraren.garsavex.util.ImageSaver;
import mobi.evraren.garsavex.util.Log;

/**
 * Base for camera fragments. The host context must implement CameraFragmentListener, or attaching
 * fails. Subclasses supply the camera checks and start methods that selectCamera chooses between.
 */
public abstract class BaseCameraFragment extends BaseFragment {

    /* Miscellaneous */
    private static final Log log = Log.getInstance(BaseCameraFragment.class);

    /* FINAL STATIC FLAGWORDS AND CONSTANTS */

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CAMERA_BOUNDARIES_BOX_TYPE_PORTRAIT_PHOTO, CAMERA_BOUNDARIES_BOX_TYPE_DOCUMENT})
    public @interface CameraBoundariesBoxType {}
    public static final int CAMERA_BOUNDARIES_BOX_TYPE_PORTRAIT_PHOTO = 10;
    public static final int CAMERA_BOUNDARIES_BOX_TYPE_DOCUMENT = 11;

    /**
     * Used for camera selection
     * Can be one of
     * {@link BaseCameraFragment#CAMERA_TYPE_BACK},
     * {@link BaseCameraFragment#CAMERA_TYPE_FRONT}
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CAMERA_TYPE_BACK, CAMERA_TYPE_FRONT})
    public @interface CameraType {}
    public static final int CAMERA_TYPE_BACK = 0;
    public static final int CAMERA_TYPE_FRONT = 1;
    public static final int CAMERA_ID_UNKNOWN = -1;

    /**
     * Records the camera last requested. A subclass may set it even when that camera could not be
     * opened.
     */
    protected int activeCameraType = CAMERA_TYPE_BACK;
    protected boolean faceDetectionRequested;

    public CameraFragmentListener listener;
    /**
     * The application context, kept so that a save still running after detach has a files
     * directory and a toast context.
     */
    private Context appContext;

    /**
     * Public so the schedulers can be replaced from outside. Image saving runs on imageScheduler,
     * and listener callbacks run on mainScheduler.
     */
    public Scheduler imageScheduler = Schedulers.computation();
    public Scheduler mainScheduler = Schedulers.main();


    public abstract void focus();

    public abstract void switchCamera();

    /**
     * take a photo while the camera is streaming
     */
    public abstract void takePhoto(@NonNull PhotoConf photoConf);

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and later this is the path that sets the listener.
        onAttachToContext(context);
    }

    /**
     * Deprecated in API 23.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The SDK check stops this overload from binding the listener on API 23 and later, where
        // onAttach(Context) already does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Called when the fragment attaches to the context.
     */
    protected void onAttachToContext(Context context) {
        // A host that does not implement the listener makes the cast fail. The exception is thrown
        // again with a message that names the context.
        try {
            this.listener = (CameraFragmentListener) context;
            this.appContext = context.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BaseCameraFragment.CameraFragmentListener");
        }
    }

    public interface CameraFragmentListener {

        void noCameraDeviceFound();

        void videoStartFailed();

        void videoStartSuccess();

        void videoEnded();

        void photoCaptureFailed(PhotoConf photoConf);

        void photoFileReady(@NonNull PhotoConf photoConf);

        void photoCaptureSuccess(@NonNull PhotoConf photoConf);

        void ready();

        /**
         * Whether a face is detected in the image.<br> This method is called only when face detection is
         * requested and algorithm works
         *
         * @param isDetected Indicator whether a face is detected or not
         */
        void faceDetected(boolean isDetected);

    }

    @Override
    public void onResume() {
        // ready() checks the listener for null, so a fragment that is not attached only skips the
        // call.
        super.onResume();
        // tell listeners we are ready to roll
        this.ready();
    }

    /**
     * Starts the camera pipeline
     *
     * @param preferredCamera      preferred camera inside application
     * @param isFaceDetectionCheckRequired true if face detection check required
     */
    public void startAuthenticationFlowStep(@CameraType int preferredCamera, boolean isFaceDetectionCheckRequired) {
        // Must be set before selectCamera, because the subclass reads this flag while it opens the
        // camera.
        this.faceDetectionRequested = isFaceDetectionCheckRequired;
        log.d("startAuthenticationFlowStep with preferred camera: "+preferredCamera);
        selectCamera(preferredCamera);
    }

    /**
     * The preferred camera is tried first, then the other one. noCameraDeviceFound is reported
     * only when neither exists. Any value other than the two CAMERA_TYPE constants throws.
     */
    protected void selectCamera(@CameraType int cameraChoice) {
        if (cameraChoice == CAMERA_TYPE_FRONT) {
            // prefer the front facing camera, fall back to the back facing one
            if (haveFrontFacingCamera()) {
                startFrontFacingCamera();
                return;
            } else {
                if (haveBackFacingCamera()) {
                    startBackFacingCamera();
                    return;
                }
                listener.noCameraDeviceFound();
                return;
            }

        } else if (cameraChoice == CAMERA_TYPE_BACK) {
            // prefer the back facing camera, fall back to the front facing one
            if (haveBackFacingCamera()) {
                startBackFacingCamera();
                return;
            } else {
                if (haveFrontFacingCamera()) {
                    startFrontFacingCamera();
                    return;
                }
                listener.noCameraDeviceFound();
                return;
            }
        } else {
            throw new IllegalArgumentException("Invalid camera type");
        }
    }


    /**
     * Checks whether there is back facing camera or not
     *
     * @return true if back facing camera found
     */
    protected abstract boolean haveBackFacingCamera();

    /**
     * Checks whether there is front facing camera or not
     *
     * @return true if the device has a front camera
     */
    protected abstract boolean haveFrontFacingCamera();

    /**
     * Starts or initializes camera facing front
     */
    protected abstract void startFrontFacingCamera();

    /**
     * Starts or initializes camera facing back
     */
    protected abstract void startBackFacingCamera();


    public File saveToFile(byte[] data, String photoContext) {
        // Photos go into a "garsavex" folder in the app's private files directory. A single mkdir is
        // enough because getFilesDir is the parent.
        File picturesPath = new File(appContext.getFilesDir(), "garsavex");
        if (!picturesPath.exists()) {
            picturesPath.mkdir();
        }
        // photoContext is used directly as the file name, so the same context overwrites the
        // earlier photo.
        File photoFile = new File(picturesPath, photoContext);

        ImageSaver imageSaver = new ImageSaver(data, photoFile);
        try {
            // On success the File given by ImageSaver is returned. On IOException a toast is shown
            // on the main thread and null is returned.
            return imageSaver.save();
        } catch (IOException e) {
            mainScheduler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, "Not enough space for photos", Toast.LENGTH_LONG).show();
                }
            });
        }
        return null;
    }

    protected void ready() {
        if (this.listener != null) {
            this.listener.ready();
        }
    }

    public abstract boolean hasCurrentCameraFlashCapability();

    public abstract boolean isLegacy();
}
