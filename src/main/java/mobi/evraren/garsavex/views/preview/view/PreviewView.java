package mobi.evraren.garsavex.views.preview.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.views.preview.Inflow;

/**
 * The preview screen: the captured picture with the step's title and question, retry and next,
 * a loading overlay while the picture is checked, and the in-flow feedback over it all when a check
 * failed. Every user action goes to the Listener.
 */
public class PreviewView extends FrameLayout {

    public interface Listener {
        void onRetryClicked();

        void onNextClicked();

        void onCloseClicked();

        void onInflowTryAgainClicked();

        void onPictureOkClicked();
    }

    /**
     * Longest side the picture is decoded to; a full camera picture is far larger than the screen.
     */
    private static final int MAX_PICTURE_SIDE = 2048;

    private Listener listener;
    private TextView titleView;
    private TextView questionView;
    private ImageView imageView;
    private View loadingView;
    private View inflowView;
    private ImageView inflowImage;
    private TextView inflowTitle;
    private TextView inflowDescription;
    private GarsavexButton inflowKeepButton;

    public PreviewView(@NonNull Context context, @NonNull Listener listener) {
        super(context);
        this.listener = listener;
        inflate(context, R.layout.vrff_view_preview, this);

        titleView = findViewById(R.id.preview_title);
        questionView = findViewById(R.id.preview_question);
        imageView = findViewById(R.id.preview_image);
        loadingView = findViewById(R.id.preview_loading);
        inflowView = findViewById(R.id.preview_inflow);
        inflowImage = findViewById(R.id.preview_inflow_image);
        inflowTitle = findViewById(R.id.preview_inflow_title);
        inflowDescription = findViewById(R.id.preview_inflow_description);
        inflowKeepButton = findViewById(R.id.preview_inflow_keep);

        ((GarsavexToolbar) findViewById(R.id.preview_toolbar)).initToolbarClose(new GarsavexToolbar.CloseListener() {
            @Override
            public void onCloseButtonClicked() {
                PreviewView.this.listener.onCloseClicked();
            }
        });
        ((GarsavexButton) findViewById(R.id.preview_retry)).setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                PreviewView.this.listener.onRetryClicked();
            }
        });
        ((GarsavexButton) findViewById(R.id.preview_next)).setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                PreviewView.this.listener.onNextClicked();
            }
        });
        ((GarsavexButton) findViewById(R.id.preview_inflow_try_again)).setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                PreviewView.this.listener.onInflowTryAgainClicked();
            }
        });
        inflowKeepButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                PreviewView.this.listener.onPictureOkClicked();
            }
        });
    }

    /**
     * Shows the picture with the texts of the step it was taken for.
     */
    public void initView(@NonNull AuthenticationFlowStep step, @NonNull File file) {
        titleView.setText(step.getTitle());
        questionView.setText(step.getVerificationText());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /**
     * Shows why the picture failed its check. The first time only "try again" is offered; later
     * the user may also keep the picture.
     */
    public void showInflowStep(@NonNull Inflow inflow, boolean firstTime) {
        inflowImage.setImageResource(inflow.getImage());
        inflowTitle.setText(inflow.getTitle());
        inflowDescription.setText(inflow.getDescription());
        inflowKeepButton.setVisibility(firstTime ? GONE : VISIBLE);
        inflowView.setVisibility(VISIBLE);
    }
}
