/*
 * Builds the camera screen's overlay from a layout and forwards every user action to the Listener
 * given at construction, while the host drives it through the public setters. Overlay, frame and
 * sheet clicks are wired in the constructor, but the four main buttons respond only after
 * initButtons runs. The info sheet and its dimming overlay share state: openInfoSheet shows the
 * overlay, and the sheet callback hides it again once the sheet rests collapsed or hidden.
 */
package mobi.evraren.garsavex.views.camera.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.layouts.CornerFrame;
import mobi.evraren.garsavex.views.camera.CameraActivity;

public class CameraView extends RelativeLayout {

    /**
     * Implemented by the host; the view only forwards these events and does not act on them
     * itself.
     */
    public interface Listener {
        void onBackButtonPressed();
        void onInfoPressed();
        void onSwapCameraPressed();
        void onTakePicturePressed();
        void clickedAwayFromSheet();
        void onSheetCollapsed();
        void onBackToDocumentPressed();
        void frameClicked();
    }

    private View closeButton;
    private View captureButton;
    private View infoButton;
    private View flipButton;
    private TextView titleView;
    private TextView instructionView;
    private View faceNotDetectedView;
    private View frontFlashView;

    private BottomSheetBehavior infoSheetBehavior;
    private FrameLayout roundedFrame;
    private Listener listener;
    private View infoSheetOverlay;

    /**
     * The lambdas set up below capture the listener parameter directly, so sheet, overlay and
     * frame events work at once, while the capture, close, info and flip buttons stay without
     * handlers until initButtons is called.
     */
    public CameraView(@NonNull Context context, @NonNull Listener listener) {
        super(context);
        this.listener = listener;
        inflate(context, R.layout.vrff_view_camera, this);
        closeButton = this.findViewById(R.id.camera_close);
        captureButton = this.findViewById(R.id.camera_capture);
        infoButton = this.findViewById(R.id.camera_info);
        flipButton = this.findViewById(R.id.camera_flip);
        titleView = this.findViewById(R.id.camera_title);
        instructionView = this.findViewById(R.id.camera_instruction);
        faceNotDetectedView = this.findViewById(R.id.camera_face_not_detected);
        frontFlashView = this.findViewById(R.id.camera_front_flash);
        roundedFrame =  findViewById(R.id.camera_rounded_frame);
        infoSheetOverlay = this.findViewById(R.id.camera_info_sheet_overlay);
        infoSheetOverlay.setOnClickListener(v -> listener.clickedAwayFromSheet());

        LinearLayout infoSheet = this.findViewById(R.id.info_sheet);
        // BottomSheetBehavior.from throws unless info_sheet is a direct child of a
        // CoordinatorLayout in the inflated layout.
        infoSheetBehavior = BottomSheetBehavior.from(infoSheet);
        // The sheet starts hidden, and because the callback is registered only afterwards this
        // initial state does not reach onSheetCollapsed.
        infoSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        infoSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only the resting collapsed or hidden states count as closing: the listener is
                // told and the overlay removed, so dragging or settling mid-gesture leaves the
                // overlay in place.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN:
                        listener.onSheetCollapsed();
                        infoSheetOverlay.setVisibility(GONE);
                        break;
                }
            }
        });
        // CornerFrame is appended after the frame's existing children, so it draws on top of them
        // using the black colour resource; a tap anywhere on the frame reports frameClicked.
        roundedFrame.addView(new CornerFrame(getContext(), R.color.vrffBlack));
        roundedFrame.setOnClickListener(view -> listener.frameClicked());
    }

    /**
     * Calling this more than once just replaces the same four click handlers.
     */
    public void initButtons() {
        closeButton.setOnClickListener(v -> listener.onBackButtonPressed());
        infoButton.setOnClickListener(v -> listener.onInfoPressed());
        flipButton.setOnClickListener(v -> listener.onSwapCameraPressed());
        captureButton.setOnClickListener(v -> listener.onTakePicturePressed());
    }

    /**
     * Fills the title, instruction and the info sheet's tag rows from the step; rows from a
     * previous step are removed first, so repeated calls do not accumulate rows.
     */
    public void setTutorialText(@NonNull AuthenticationFlowStep step) {
        titleView.setText(this.getResources().getString(step.getTitle()));
        instructionView.setText(step.getTutorialTextStringId());
        int[] stepInfo = step.getStepInfoTags();

        LinearLayout infoTagContainer = findViewById(R.id.info_tag_container);
        infoTagContainer.removeAllViews();

        // The view's context must be a CameraActivity or the cast throws ClassCastException; its
        // display density turns the 8dp top margin into pixels, e.g. density 2.75 gives ceil(22.0)
        // = 22 px and 1.33 gives ceil(10.64) = 11 px.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((CameraActivity)this.getContext()).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int margin = (int) Math.ceil(8 * displayMetrics.density);
        // One LayoutParams instance is shared by every row, so all rows get the same wrap-content
        // size and top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, 0);

        for (int tagStringId : stepInfo) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, which is why the layout params are set explicitly before
            // the row is added.
            View rowView = inflater.inflate(R.layout.vrff_info_sheet_item, null);
            rowView.setLayoutParams(params);
            TextView infoTag = rowView.findViewById(R.id.item_text);
            infoTag.setText(tagStringId);
            infoTagContainer.addView(rowView);
        }
    }

    /**
     * A front-facing camera shows the flash cover, which the user can dismiss by tapping it; any
     * other camera hides it.
     */
    public void showFrontFlash(boolean isFrontFacing) {
        if(isFrontFacing) {
            frontFlashView.setVisibility(VISIBLE);
            frontFlashView.setOnClickListener(view -> frontFlashView.setVisibility(GONE));
        } else {
            frontFlashView.setVisibility(GONE);
        }
    }

    public void enableCameraButton() {
        captureButton.setEnabled(true);
        captureButton.setAlpha(1f);
    }

    public void disableCameraButton() {
        captureButton.setEnabled(false);
        // Half opacity marks the disabled state; enableCameraButton restores full opacity.
        captureButton.setAlpha(0.5f);
    }

    /**
     * The overlay is shown here, but collapseInfoSheet leaves hiding it to the sheet callback once
     * the collapsed state is reached.
     */
    public void openInfoSheet() {
        infoSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        infoSheetOverlay.setVisibility(VISIBLE);
    }

    public void collapseInfoSheet() {
        infoSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void setOverlayVisibility(boolean isVisible) {
        // Sets the overlay directly, independent of the sheet's current state.
        infoSheetOverlay.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setFaceDetected(boolean isDetected) {
        // The hint is visible while no face is detected and hidden once one is.
        faceNotDetectedView.setVisibility(isDetected ? GONE : VISIBLE);
    }

}
