/*
 * Shows an upload screen inflated from a layout and switches it from the uploading state to the
 * completed state. The constructor only inflates the layout, so init() must run before
 * showFinishedScreen(), or the view fields are still null.
 */
package mobi.evraren.garsavex.views.upload.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.GarsavexButton;

public class UploadView extends RelativeLayout {

    private Listener listener;
    private GarsavexButton completeButton;
    private View uploadingContainer;
    private View completedContainer;

    public UploadView(@NonNull Context context, @NonNull Listener listener) {
        super(context);
        this.listener = listener;
        inflate(context, R.layout.vrff_view_upload, this);
    }

    /**
     * Looks up the button and the two containers in the inflated layout and keeps them for
     * showFinishedScreen().
     */
    public void init() {
        completeButton = findViewById(R.id.upload_complete_btn);
        uploadingContainer = findViewById(R.id.upload_uploading_container);
        completedContainer = findViewById(R.id.upload_completed_container);
    }

    /**
     * Hides the uploading container and shows the completed one. The done button is wired only at
     * this point, so it does nothing before this runs.
     */
    public void showFinishedScreen() {
        completedContainer.setVisibility(View.VISIBLE);
        uploadingContainer.setVisibility(View.GONE);
        completeButton.setOnClick(() -> listener.onDoneClicked());
    }

    public interface Listener {
        void onDoneClicked();
    }

}
