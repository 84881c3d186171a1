/*
 * Robolectric tests that drive the camera step of the identity flow through its real screens, from
 * country and document choice to upload, against a local StubServer session. DeviceCamera shadows
 * android.hardware.Camera so that autofocus succeeds at once and each photo is a small JPEG, or
 * fails once when asked. setUp gives every test a fresh singleton, a new server, one back and one
 * front camera and granted permissions. Tests reach the camera screen through startFlow, then move
 * between screens with capture, returnTo and awaitStart, because Robolectric starts no activity
 * itself and only records the intents.
 */
package mobi.evraren.garsavex.views.camera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static android.os.Looper.getMainLooper;
import static mobi.evraren.garsavex.data.AuthenticationFlowStep.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.garsavex.sdk.internal.Scheduler;
import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.TestHost;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.fragment.BaseCameraFragment;
import mobi.evraren.garsavex.fragment.VideoCameraFragment;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.preview.PreviewActivity;
import mobi.evraren.garsavex.views.upload.UploadActivity;
import mobi.evraren.garsavex.webrtc.WebRtcClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The Config line installs DeviceCamera, so every Camera call made by the app in these tests goes
 * through that shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureFlowTest.DeviceCamera.class)
public class CaptureFlowTest {

    /** Document indexes of the stand-in's Germany. */
    private static final int ID_CARD = 0;
    /**
     * startFlow clicks the child at this index in document_selection, so these values follow the
     * order of the document list on screen.
     */
    private static final int PASSPORT = 1;

    /**
     * A device camera: answers autofocus and the 4-argument takePicture with a real (blank) JPEG,
     * or throws once when failNext is set. Keeps the cameras that started a preview.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Encoded on the first picture and then reused by every later picture in the same JVM,
         * across tests.
         */
        private static byte[] jpeg;
        /**
         * A one-shot flag: takePicture clears it before throwing, so only the next picture fails.
         * It is volatile because the test thread sets it and the capture code may read it on
         * another thread.
         */
        static volatile boolean failNext;
        /**
         * Static, so it is shared across tests and setUp must clear it. It is synchronized because
         * cameras may start their preview on a camera thread while the test thread polls the list.
         */
        static final List<DeviceCamera> previewed = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void startPreview() {
            super.startPreview();
            // Counts each camera once even if its preview restarts, so the size is the number of
            // distinct cameras that have previewed.
            if (!previewed.contains(this)) {
                previewed.add(this);
            }
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports success on the calling thread, so capture code that waits for focus goes
            // straight on to the picture.
            callback.onAutoFocus(true, null);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) throws Exception {
            if (failNext) {
                failNext = false;
                throw new RuntimeException("takePicture failed");
            }
            if (jpeg == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg = out.toByteArray();
            }
            // Only the JPEG callback is answered; the shutter, raw and postview callbacks are
            // ignored, and the camera argument is null.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    private StubServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Clears the app singleton so that no flow session or step from an earlier test carries
        // over.
        TestHost.resetSingleton();
        server = new StubServer();
        server.start(0);
        // Cameras are registered before any screen opens one. The refusal test clears them and
        // adds them back.
        addCameras();
        DeviceCamera.previewed.clear();
        // Both permissions are granted, so the camera screen skips its permission request unless a
        // test denies one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passportFlowUploadsEveryPhotoAndFinishes() throws Exception {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, startFlow(PASSPORT)).setup();
        // addCameras registers each camera under its facing constant (back 0, front 1). Asserting
        // the last opened id therefore checks that the portrait step opens the front camera and
        // the passport step opens the back one.
        for (int facing : new int[]{CAMERA_FACING_FRONT, CAMERA_FACING_BACK}) {
            assertEquals(facing, ShadowCamera.getLastOpenedCameraId());
            PreviewActivity preview = capture(camera);
            TestHost.press(preview, R.id.preview_next);
            // Hands the preview's result back to the camera screen, which then either advances to
            // the next step or finishes.
            returnTo(camera, preview);
        }
        // After the last step, the camera screen is expected to start the upload screen.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, awaitStart(camera.get(), UploadActivity.class)).setup().get();
        TestHost.idleUntil("finished screen", () -> upload.findViewById(R.id.upload_completed_container).getVisibility() == View.VISIBLE);
        List<String> contexts = new ArrayList<>();
        for (JsonElement item : server.readSession(token).getAsJsonArray("uploads")) {
            contexts.add(item.getAsJsonObject().get("context").getAsString());
        }
        // Each step is expected to upload a "-pre" image before its final image, in step order.
        assertEquals(Arrays.asList("face-pre", "face", "document-front-pre", "document-front"), contexts);
        assertEquals("submitted", server.readSession(token).get("status").getAsString());
        TestHost.press(upload, R.id.upload_complete_btn);
        assertEquals(GarsavexConstants.STATUS_USER_FINISHED, shadowOf(upload).getResultCode());
        // The session URL handed back to the host is expected to be the server's base URL followed
        // by the token.
        assertEquals(server.getBaseUrl() + token,
                shadowOf(upload).getResultIntent().getStringExtra(GarsavexConstants.INTENT_EXTRA_SESSION_URL));
    }

    @Test
    public void failedInflowCheckRetakesAndNextPreviewIsNoFirstTry() throws Exception {
        // The inflow_feedback flag makes the preview screen wait for the server's in-flow check.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class,
                startFlow(PASSPORT, "inflow_feedback")).setup();
        PreviewActivity preview = captureUntilFeedback(camera);
        // On the first try the keep option stays hidden, so the user can only retake.
        assertEquals(View.GONE, preview.findViewById(R.id.preview_inflow_keep).getVisibility());
        TestHost.press(preview, R.id.preview_inflow_try_again);
        // Try again cancels the preview and marks the result as an in-flow failure, which the
        // camera screen uses to retake the same step.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra(PreviewActivity.RESULT_EXTRA_INFLOW_FAILED, false));
        returnTo(camera, preview);
        preview = captureUntilFeedback(camera);
        // The second preview of the same step offers keep, since the step is no longer on its
        // first try.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_inflow_keep).getVisibility());
        // The step has not advanced, because the first photo was rejected and the second has not
        // been kept yet.
        assertEquals(TAKE_PORTRAIT, Singleton.getInstance(camera.get()).getAuthenticationFlowSession().getActiveStep());
    }

    @Test
    public void failedPictureOrSaveGivesTheButtonBackAndTheNextCaptureGoesOn() throws Exception {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, startFlow(PASSPORT)).setup();
        View button = camera.get().findViewById(R.id.camera_capture);
        DeviceCamera.failNext = true;
        button.performClick();
        // The button must be enabled again after the camera throws, or the user could not retry.
        TestHost.idleUntil("button back after the camera failed", button::isEnabled);

        File folder = new File(camera.get().getFilesDir(), "garsavex");
        // A plain file at the photo folder's path makes creating the folder, and so every save,
        // fail until the file is deleted.
        assertTrue("a file where the photo folder goes", folder.createNewFile());
        button.performClick();
        // The wait ends once two toasts have been shown in total during the test.
        TestHost.idleUntil("both saves failed", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Not enough space for photos", ShadowToast.getTextOfLatestToast());
        assertTrue("button back after the saves failed", button.isEnabled());

        assertTrue(folder.delete());
        // With the path free again, the next capture has to reach the preview, which shows that
        // the earlier failures left nothing stuck.
        TestHost.press(capture(camera), R.id.preview_next);
    }

    @Test
    public void photoIsSavedAfterTheCameraScreenWentAway() throws Exception {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, startFlow(PASSPORT)).setup();
        // Posted saves are collected here instead of being run, so the test decides when a save
        // runs. postDelayed and shutdown do nothing, so tearing down the screen cannot drop a
        // queued save.
        List<Runnable> saves = Collections.synchronizedList(new ArrayList<>());
        ((BaseCameraFragment) camera.get().getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container))
                .imageScheduler = new Scheduler() {
            @Override
            public void post(Runnable runnable) {
                saves.add(runnable);
            }

            @Override
            public void postDelayed(Runnable runnable, long milliSeconds) {
            }

            @Override
            public void shutdown() {
            }
        };
        camera.get().findViewById(R.id.camera_capture).performClick();
        TestHost.idleUntil("first photo", () -> !saves.isEmpty());
        camera.pause().stop().destroy();
        // The save runs only after the camera screen is destroyed, and it must still write exactly
        // one file into the photo folder.
        saves.get(0).run();
        assertEquals(1, new File(camera.get().getFilesDir(), "garsavex").list().length);
    }

    @Test
    public void timeoutOverThePreviewHandsTheCancelToTheHost() throws Exception {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, startFlow(PASSPORT)).setup();
        PreviewActivity preview = capture(camera);
        // The preview's launching intent and the expected session URL let the helper check that
        // the timeout cancel is passed to the host.
        TestHost.assertHostGetsTheTimeoutCancel(camera.get(), preview.getIntent(),
                TestHost.cancelOnTimeoutError(preview), server.getBaseUrl() + token);
    }

    @Test
    public void videoPathStartsAgainstSignalingAndCapturesToPreview() throws Exception {
        // The webrtc_sdk flag selects the video camera path. Only create() runs here, so the
        // button can be checked before the stream has started.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class,
                startFlow(PASSPORT, "webrtc_sdk")).create();
        View capture = camera.get().findViewById(R.id.camera_capture);
        assertFalse(capture.isEnabled());
        camera.start().postCreate(null).resume().visible();
        TestHost.idleUntil("videoStartSuccess", capture::isEnabled);
        // At least one offer has reached the server's signalling.
        assertTrue(server.readSession(token).getAsJsonObject("signaling").get("offers").getAsInt() > 0);
        TestHost.idleUntil("a local ICE candidate at the server",
                () -> server.readSession(token).getAsJsonObject("signaling").get("ice_candidates").getAsInt() > 0);

        // The fragment's client field is private, so it is read by reflection.
        Field client = VideoCameraFragment.class.getDeclaredField("client");
        client.setAccessible(true);
        ((WebRtcClient) client.get(camera.get().getSupportFragmentManager().findFragmentById(R.id.camera_fragment_container)))
                .startStream(false);
        // The wait ends when a second distinct camera has started its preview. The first camera
        // must have been released by then.
        TestHost.idleUntil("back camera", () -> DeviceCamera.previewed.size() == 2);
        assertTrue("the front camera is let go", DeviceCamera.previewed.get(0).isReleased());
        capture.performClick();
        awaitStart(camera.get(), PreviewActivity.class);
        camera.pause().stop().destroy();
    }

    @Test
    public void documentDecidesTheSteps() throws Exception {
        String selfie = "show_portrait_document_sdk";
        // An ID card needs a front and a back photo. The selfie flag adds a final portrait holding
        // the document.
        assertSteps(startFlowSteps(ID_CARD), TAKE_PORTRAIT, TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE, TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE);
        assertSteps(startFlowSteps(ID_CARD, selfie), TAKE_PORTRAIT, TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE,
                TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE, TAKE_PORTRAIT_WITH_DOCUMENT);
        assertSteps(startFlowSteps(PASSPORT, selfie), TAKE_PORTRAIT, TAKE_PHOTO_OF_PASSPORT, TAKE_PORTRAIT_WITH_PASSPORT);
    }

    @Test
    public void refusedPermissionOrNoCameraOpensCameraErrorAndExitCancels() throws Exception {
        Intent intent = startFlow(PASSPORT);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        CameraActivity refused = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        // Answers the screen's own permission request as if the user had refused it.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertCameraError(refused);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // With no camera registered, the screen must fail with the camera error even though
        // permission is granted.
        ShadowCamera.clearCameraInfo();
        assertCameraError(Robolectric.buildActivity(CameraActivity.class, intent).setup().get());

        addCameras();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        camera.findViewById(R.id.camera_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the work the confirmation posted on the main looper runs
        // before the result is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(GarsavexConstants.STATUS_USER_CANCELED, shadowOf(camera).getResultCode());
    }

    private static void addCameras() {
        // Each camera id equals its facing constant, so a camera id can be compared with
        // CAMERA_FACING_* directly.
        for (int facing : new int[]{CAMERA_FACING_BACK, CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Launch, country (preselected), document chosen and started: the camera screen's intent. */
    private Intent startFlow(int document, String... flags) throws Exception {
        // Creates a server session for country "DE" with the given feature flags and keeps its
        // token for the later server checks.
        token = TestHost.createSession(server, "DE", flags);
        Activity country = TestHost.launch(server, token);
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class,
                awaitStart(country, DocumentActivity.class)).setup().get();
        ((ViewGroup) documents.findViewById(R.id.document_selection)).getChildAt(document).performClick();
        TestHost.press(documents, R.id.document_btn_start);
        return awaitStart(documents, CameraActivity.class);
    }

    private List<AuthenticationFlowStep> startFlowSteps(int document, String... flags) throws Exception {
        startFlow(document, flags);
        // Reads the steps that the document choice produced from the app singleton.
        return Singleton.getInstance(RuntimeEnvironment.getApplication()).getAuthenticationFlowSession().getSteps();
    }

    private static void assertSteps(List<AuthenticationFlowStep> steps, AuthenticationFlowStep... expected) {
        assertEquals(Arrays.asList(expected), steps);
    }

    /** Takes the step's photos; the camera screen goes to the back while the preview is shown. */
    private static PreviewActivity capture(ActivityController<CameraActivity> camera) throws Exception {
        camera.get().findViewById(R.id.camera_capture).performClick();
        Intent intent = awaitStart(camera.get(), PreviewActivity.class);
        // Robolectric does not move the camera screen to the background when the preview starts,
        // so the test does it by hand. returnTo brings the screen back.
        camera.pause().stop();
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static PreviewActivity captureUntilFeedback(ActivityController<CameraActivity> camera) throws Exception {
        PreviewActivity preview = capture(camera);
        TestHost.idleUntil("in-flow feedback", () -> preview.findViewById(R.id.preview_inflow).getVisibility() == View.VISIBLE);
        return preview;
    }

    private static void returnTo(ActivityController<CameraActivity> camera, PreviewActivity preview) {
        // The preview's own intent identifies which request the result answers, and the camera
        // screen then receives the preview's result code and data.
        shadowOf(camera.get()).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // After the last step the camera screen finishes, and a finishing screen is not resumed.
        if (!camera.get().isFinishing()) {
            camera.start().resume();
        }
    }

    private static void assertCameraError(Activity camera) throws Exception {
        Intent error = awaitStart(camera, ErrorActivity.class);
        // The -1 default makes a missing error type fail the assertion.
        assertEquals(GarsavexConstants.ERROR_CAMERA, error.getIntExtra(ErrorActivity.EXTRA_ERROR_TYPE, -1));
        assertTrue(camera.isFinishing());
    }

    /** Runs the looper until the screen has started the given one, passing over others (instructions). */
    private static Intent awaitStart(Activity from, Class<? extends Activity> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        TestHost.idleUntil(screen.getSimpleName(), () -> {
            // Each started intent is taken off the recorded queue as it is read. Screens that do
            // not match are therefore dropped for good and cannot be awaited later.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
