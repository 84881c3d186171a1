package mobi.evraren.garsavex.views.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.fragment.BaseCameraFragment;
import mobi.evraren.garsavex.fragment.NoVideoCameraFragment;
import mobi.evraren.garsavex.fragment.PhotoConf;
import mobi.evraren.garsavex.fragment.VideoCameraFragment;
import mobi.evraren.garsavex.model.AuthenticationFlowSession;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.LangUtils;
import mobi.evraren.garsavex.util.Log;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.camera.ui.CameraView;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.instruction.InstructionActivity;
import mobi.evraren.garsavex.views.preview.PreviewActivity;
import mobi.evraren.garsavex.views.upload.UploadActivity;

/**
 * Takes the photos of the flow session's steps, one step at a time: each capture is checked in the
 * preview, and after the last step the upload screen takes over. The camera runs in a
 * NoVideoCameraFragment, or in a VideoCameraFragment when the session uses WebRTC.
 */
public class CameraActivity extends BaseActivity implements BaseCameraFragment.CameraFragmentListener, CameraView.Listener {

    private static final Log log = Log.getInstance(CameraActivity.class);

    private static final int REQUEST_PREVIEW = 9;

    private CameraView cameraView;
    private BaseCameraFragment fragment;
    private AuthenticationFlowSession flowSession;

    /**
     * Facing of the running camera as this screen asked for it; it decides the front flash.
     */
    private boolean frontFacing;

    /**
     * Whether the last preview was left to retake the photo after a failed in-flow check.
     */
    private boolean inflowFailed;

    /**
     * Photo files of the running capture that are not written yet; the preview opens at zero.
     */
    private int pendingFiles;

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes the caller's result target on, so the final status goes
     * back to the host.
     */
    public static Intent getIntent(@NonNull Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected void validityCheck() {
        validityCheckResult(Singleton.getInstance(this).isSessionValid(), false);
    }

    @Override
    protected void onCreateLibraryActivity(@Nullable Bundle savedInstanceState) {
        flowSession = getActiveAuthenticationFlowSession();
        if (flowSession == null) {
            openError(GarsavexConstants.ERROR_SESSION);
            return;
        }
        setContentView(R.layout.vrff_activity_camera);
        cameraView = new CameraView(this, this);
        addContentView(cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showActiveStep();

        // The video path streams sound as well as pictures.
        String[] permissions = Singleton.getInstance(this).isUseWebRTC()
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, GarsavexConstants.PERMISSION_RECORDING_CODE);
                return;
            }
        }
        startCameraFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != GarsavexConstants.PERMISSION_RECORDING_CODE) {
            return;
        }
        // An interrupted request comes back without results and counts as a refusal.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            startCameraFragment();
        } else {
            openError(GarsavexConstants.ERROR_CAMERA);
        }
    }

    /**
     * The buttons start reporting only now, since flip and capture need the fragment.
     */
    private void startCameraFragment() {
        fragment = Singleton.getInstance(this).isUseWebRTC()
                ? VideoCameraFragment.newInstance() : NoVideoCameraFragment.newInstance();
        if (!fragment.isLegacy()) {
            // Photos of the video path are taken from the stream, so capture waits for it.
            cameraView.disableCameraButton();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_fragment_container, fragment).commit();
        cameraView.initButtons();
    }

    /**
     * Shows the active step's texts, and its instruction the first time the step comes up.
     */
    private void showActiveStep() {
        AuthenticationFlowStep step = flowSession.getActiveStep();
        cameraView.setTutorialText(step);
        if (!step.isInstructionShown()) {
            step.setInstructionShown();
            startActivity(InstructionActivity.getIntent(this, getInstructionType(step)));
        }
    }

    private static InstructionActivity.Type getInstructionType(AuthenticationFlowStep step) {
        switch (step) {
            case TAKE_PORTRAIT:
                return InstructionActivity.Type.PORTRAIT;
            case TAKE_PORTRAIT_WITH_DOCUMENT:
            case TAKE_PORTRAIT_WITH_PASSPORT:
                return InstructionActivity.Type.PORTRAIT_AND_DOC;
            case TAKE_PHOTO_OF_PASSPORT:
                return InstructionActivity.Type.PASSPORT;
            case TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE:
                return InstructionActivity.Type.DOC_BACK;
            default:
                return InstructionActivity.Type.DOC_FRONT;
        }
    }

    private void openError(int errorType) {
        startActivity(ErrorActivity.getIntent(this, errorType));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PREVIEW) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                inflowFailed = false;
                flowSession.nextStep();
                if (flowSession.isFinished()) {
                    startActivity(UploadActivity.getIntent(this));
                    finish();
                    return;
                }
                // The camera of the new step starts when the fragment resumes.
                showActiveStep();
                cameraView.enableCameraButton();
                break;
            case RESULT_CANCELED:
                // The extra is only there after a failed in-flow check.
                inflowFailed = data != null && data.getBooleanExtra(PreviewActivity.RESULT_EXTRA_INFLOW_FAILED, false);
                cameraView.enableCameraButton();
                break;
            case 3:
                // 3: the exit was confirmed in the preview
                endAuthenticationFlowWithStatusCode(false, GarsavexConstants.STATUS_USER_CANCELED);
                break;
            case 2:
                // 2: the preview found no valid session
                openError(GarsavexConstants.ERROR_SESSION);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onBackButtonPressed();
    }

    /////////////////////
    // CameraView.Listener
    /////////////////////

    @Override
    public void onBackButtonPressed() {
        showConfirmFlowCancellationDialog(new CancellationListener() {
            @Override
            public void exitConfirmed() {
                endAuthenticationFlowWithStatusCode(false, GarsavexConstants.STATUS_USER_CANCELED);
            }

            @Override
            public void exitCancelled() {
            }
        });
    }

    @Override
    public void onInfoPressed() {
        cameraView.openInfoSheet();
    }

    @Override
    public void onSwapCameraPressed() {
        fragment.switchCamera();
        frontFacing = !frontFacing;
    }

    /**
     * Takes the step's first photo; the second follows once the first is captured, and the
     * preview opens when both files are written.
     */
    @Override
    public void onTakePicturePressed() {
        cameraView.disableCameraButton();
        cameraView.showFrontFlash(frontFacing);
        pendingFiles = 2;
        fragment.takePhoto(new PhotoConf(fragment.hasCurrentCameraFlashCapability(), true,
                flowSession.generateNameForActiveStepFirstPhoto()));
    }

    @Override
    public void clickedAwayFromSheet() {
        cameraView.collapseInfoSheet();
    }

    @Override
    public void onSheetCollapsed() {
        // The sheet hides its own overlay; the camera keeps running under it.
    }

    @Override
    public void onBackToDocumentPressed() {
        startActivity(DocumentActivity.getIntent(this,
                !LangUtils.isStringEmpty(Singleton.getInstance(this).getPreselectedCountry())));
        finish();
    }

    @Override
    public void frameClicked() {
        fragment.focus();
    }

    /////////////////////
    // BaseCameraFragment.CameraFragmentListener
    /////////////////////

    @Override
    public void ready() {
        // Each resume, such as the return from the preview, starts the active step's camera.
        AuthenticationFlowStep step = flowSession.getActiveStep();
        frontFacing = step.getPreferredCameraType() == BaseCameraFragment.CAMERA_TYPE_FRONT;
        cameraView.setFaceDetected(true);
        fragment.startAuthenticationFlowStep(step.getPreferredCameraType(), step.isUseFaceDetection());
    }

    @Override
    public void noCameraDeviceFound() {
        openError(GarsavexConstants.ERROR_CAMERA);
    }

    @Override
    public void videoStartFailed() {
        openError(GarsavexConstants.ERROR_CAMERA);
    }

    @Override
    public void videoStartSuccess() {
        cameraView.enableCameraButton();
    }

    @Override
    public void videoEnded() {
        log.d("video stream ended");
    }

    @Override
    public void photoCaptureSuccess(@NonNull PhotoConf photoConf) {
        if (photoConf.isFirst()) {
            fragment.takePhoto(new PhotoConf(photoConf.isUseFlash(), false,
                    flowSession.generateNameForActiveStepSecondPhoto()));
        } else {
            cameraView.showFrontFlash(false);
        }
    }

    @Override
    public void photoCaptureFailed(PhotoConf photoConf) {
        cameraView.showFrontFlash(false);
        cameraView.enableCameraButton();
    }

    @Override
    public void photoFileReady(@NonNull PhotoConf photoConf) {
        if (photoConf.isFirst()) {
            flowSession.setActiveStepFirstPhoto(photoConf.getFile());
        } else {
            flowSession.setActiveStepSecondPhoto(photoConf.getFile());
        }
        pendingFiles--;
        if (pendingFiles == 0) {
            // The preview checks the first photo, under the first photo's context.
            startActivityForResult(PreviewActivity.getIntent(this, flowSession.getActiveStep().getFirstPhotoFile(),
                    !inflowFailed), REQUEST_PREVIEW);
        }
    }

    @Override
    public void faceDetected(boolean isDetected) {
        cameraView.setFaceDetected(isDetected);
    }
}
