/*
 * Describes each capture step of an identity check. For each step it holds which camera to use,
 * whether face detection runs, which framing box and text resources the screen shows, and the
 * analytics contexts for up to two photos. Enum constants exist once per process, so a photo file
 * or instruction flag set on a constant is seen by every caller that reaches that constant and
 * stays until cleared. Setting a photo file records a capture event under that photo's context,
 * while clearing it records nothing. getStepInfoTags chooses the info strings for a step by
 * switching on the constant.
 */
package mobi.evraren.garsavex.data;

import static mobi.evraren.garsavex.fragment.BaseCameraFragment.CAMERA_BOUNDARIES_BOX_TYPE_DOCUMENT;
import static mobi.evraren.garsavex.fragment.BaseCameraFragment.CAMERA_BOUNDARIES_BOX_TYPE_PORTRAIT_PHOTO;

import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.io.File;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;

public enum AuthenticationFlowStep {

    /**
     * Arguments follow the constructor order: camera facing, first and second analytics contexts,
     * tutorial text, face detection, box type, title, then verification text.
     */
    TAKE_PORTRAIT_WITH_DOCUMENT(
            Camera.CameraInfo.CAMERA_FACING_FRONT,
            "document-and-face-pre",
            "document-and-face",
            R.string.vrff_hint_portrait_doc,
            true,
            CAMERA_BOUNDARIES_BOX_TYPE_PORTRAIT_PHOTO,
            R.string.vrff_hint_portrait_doc_title, R.string.vrff_preview_selfie_doc),

    /**
     * Takes the same arguments as TAKE_PORTRAIT_WITH_DOCUMENT, but as a separate constant it keeps
     * its own photo files and instruction flag.
     */
    TAKE_PORTRAIT_WITH_PASSPORT(
            Camera.CameraInfo.CAMERA_FACING_FRONT,
            "document-and-face-pre",
            "document-and-face",
            R.string.vrff_hint_portrait_doc,
            true,
            CAMERA_BOUNDARIES_BOX_TYPE_PORTRAIT_PHOTO,
            R.string.vrff_hint_portrait_doc_title, R.string.vrff_preview_selfie_doc),

    TAKE_PORTRAIT(
            Camera.CameraInfo.CAMERA_FACING_FRONT,
            "face-pre",
            "face",
            R.string.vrff_hint_portrait,
            true,
            CAMERA_BOUNDARIES_BOX_TYPE_PORTRAIT_PHOTO,
            R.string.vrff_hint_portrait_title, R.string.vrff_preview_selfie),

    /**
     * The passport shares the portrait box type with the portrait steps, while the two document
     * sides use the document box type.
     */
    TAKE_PHOTO_OF_PASSPORT(
            Camera.CameraInfo.CAMERA_FACING_BACK,
            "document-front-pre",
            "document-front",
            R.string.vrff_hint_doc_passport,
            false,
            CAMERA_BOUNDARIES_BOX_TYPE_PORTRAIT_PHOTO,
            R.string.vrff_PASSPORT, R.string.vrff_preview_doc),

    /**
     * The front and back document sides use the back camera without face detection, and each side
     * logs under its own analytics contexts.
     */
    TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE(
            Camera.CameraInfo.CAMERA_FACING_BACK,
            "document-front-pre",
            "document-front",
            R.string.vrff_hint_doc_front,
            false,
            CAMERA_BOUNDARIES_BOX_TYPE_DOCUMENT,
            R.string.vrff_hint_doc_front_title, R.string.vrff_preview_doc),

    TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE(
            Camera.CameraInfo.CAMERA_FACING_BACK,
            "document-back-pre",
            "document-back",
            R.string.vrff_hint_doc_back,
            false,
            CAMERA_BOUNDARIES_BOX_TYPE_DOCUMENT,
            R.string.vrff_hint_doc_back_title, R.string.vrff_preview_doc);

    private final int preferredCameraType;
    private final @StringRes int verificationText;

    /**
     * Passed to the capture event each time setFirstPhotoFile runs.
     */
    private final String firstPhotoContext; // analytics context.
    /**
     * Used as the capture-event context by setSecondPhotoFile.
     */
    private final @Nullable String secondPhotoContext;

    /**
     * Held on the enum constant, so a stored file lasts across screens until it is cleared or
     * replaced.
     */
    private File firstPhotoFile;
    private File secondPhotoFile;

    @StringRes private int tutorialTextStringId;

    private boolean useFaceDetection;
    private int cameraBoundariesBoxType;

    @StringRes private final int title;
    /**
     * Starts false on each constant, and within this class only setInstructionShown and
     * clearInstructionShown change it.
     */
    private boolean isInstructionShown = false;

    AuthenticationFlowStep(int preferredCameraType, String firstPhotoContext, String secondPhotoContext, int tutorialTextStringId,
                           boolean useFaceDetection, int cameraBoundariesBoxType, int title, int verificationText) {
        this.preferredCameraType = preferredCameraType;
        this.firstPhotoContext = firstPhotoContext;
        this.secondPhotoContext = secondPhotoContext;
        this.firstPhotoFile = null;
        this.secondPhotoFile = null;
        this.tutorialTextStringId = tutorialTextStringId;
        this.useFaceDetection = useFaceDetection;
        this.cameraBoundariesBoxType = cameraBoundariesBoxType;
        this.title = title;
        this.verificationText = verificationText;
    }

    public final int getPreferredCameraType() {
        return preferredCameraType;
    }

    public final int getVerificationText() {
        return verificationText;
    }

    public final @NonNull String getFirstPhotoContext() {
        return firstPhotoContext;
    }

    public final @Nullable File getFirstPhotoFile() {
        return firstPhotoFile;
    }

    /**
     * Passing null still logs a capture event, while clearFirstPhotoFile resets the file without
     * logging.
     */
    public final void setFirstPhotoFile(@Nullable File firstPhotoFile) {
        this.firstPhotoFile = firstPhotoFile;
        Analytics.logEvent(EventFactory.photoCaptured(firstPhotoContext));
    }

    public final void clearFirstPhotoFile() {
        this.firstPhotoFile = null;
    }

    @StringRes
    public final int getTutorialTextStringId() {
        return this.tutorialTextStringId;
    }

    public final @Nullable File getSecondPhotoFile() {
        return secondPhotoFile;
    }

    /**
     * Like setFirstPhotoFile, this logs on every call, including a null argument.
     */
    public final void setSecondPhotoFile(@Nullable File secondPhotoFile) {
        this.secondPhotoFile = secondPhotoFile;
        Analytics.logEvent(EventFactory.photoCaptured(secondPhotoContext));
    }

    public final void clearSecondPhotoFile() {
        this.secondPhotoFile = null;
    }

    public final @Nullable String getSecondPhotoContext() {
        return secondPhotoContext;
    }

    public final boolean isUseFaceDetection() {
        return this.useFaceDetection;
    }

    public final int getCameraBoundariesBoxType() {
        return this.cameraBoundariesBoxType;
    }

    public final int getTitle() {
        return title;
    }

    public final boolean isInstructionShown() {
        return isInstructionShown;
    }

    public final void setInstructionShown() {
        isInstructionShown = true;
    }

    public final void clearInstructionShown() {
        isInstructionShown = false;
    }


    /**
     * Builds a new array on each call, so a caller can change it without affecting other steps.
     * The three document and passport steps get the same four document strings. The two
     * portrait-with-document steps mix document, selfie and combined strings.
     */
    @Nullable
    @StringRes
    public final int[] getStepInfoTags() {
        switch (this) {
            case TAKE_PORTRAIT:
                return new int[]{R.string.vrff_info_selfie_1, R.string.vrff_info_selfie_2};
            case TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE:
            case TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE:
                return new int[]{R.string.vrff_info_document_1, R.string.vrff_info_document_2, R.string.vrff_info_document_3, R.string.vrff_info_document_4};
            case TAKE_PHOTO_OF_PASSPORT:
                return new int[]{R.string.vrff_info_document_1, R.string.vrff_info_document_2, R.string.vrff_info_document_3, R.string.vrff_info_document_4};
            case TAKE_PORTRAIT_WITH_DOCUMENT:
            case TAKE_PORTRAIT_WITH_PASSPORT:
                return new int[]{R.string.vrff_info_document_1, R.string.vrff_info_selfie_1, R.string.vrff_info_both_3, R.string.vrff_info_both_4};
            default:
                // No current constant reaches this, since each of the six has a case above.
                return null;
        }
    }
}
