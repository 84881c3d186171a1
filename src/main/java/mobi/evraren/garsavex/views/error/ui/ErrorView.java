/*
 * Shows one of several error screens inside a single inflated layout and sends its button presses
 * to a Listener given at construction. Each show method sets the icon, title, description and
 * button labels, then installs new click handlers that replace whatever an earlier call set, so
 * the most recent call decides what the buttons do. The code passed to a show method is captured
 * by its handler and returned through onCancelClicked. The toolbar's language button is wired once
 * in the constructor and forwards to the same listener.
 */
package mobi.evraren.garsavex.views.error.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.layouts.GarsavexButton;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;

/**
 * Custom view for the error screen.
 */

public class ErrorView extends RelativeLayout {

    /**
     * Callbacks the host receives from this view; every button handler and the toolbar's language
     * tap ends in one of these methods.
     */
    public interface Listener {
        /**
         * Receives the code given to the show method that installed the handler, so the host can
         * tell which error screen the user cancelled from.
         */
        void onCancelClicked(int code);

        void onRetryClicked();

        void onAskPermissionsClicked();

        void onLanguageClicked();

        /**
         * Reached only through the retry handler that enableTryAgain installs.
         */
        void tryAgainCameraFlow();
    }

    /**
     * Set once in the constructor; handlers read it when clicked, not when they are installed.
     */
    private Listener listener;

    private TextView titleView;
    private TextView descriptionView;
    private ImageView iconView;
    private GarsavexButton retryButton;
    private GarsavexButton cancelButton;
    private GarsavexToolbar toolbar;

    public ErrorView(@NonNull Context context, @NonNull Listener listener) {
        super(context);

        this.listener = listener;

        // Inflates the layout with this view as its parent, so the findViewById lookups below
        // search the inflated children and must come after this call.
        View.inflate(context, R.layout.vrff_view_error, this);

        this.retryButton = findViewById(R.id.error_retry);
        this.cancelButton = findViewById(R.id.error_cancel);
        this.titleView = findViewById(R.id.error_title);
        this.descriptionView = findViewById(R.id.error_description);
        this.iconView = findViewById(R.id.error_icon);
        this.toolbar = findViewById(R.id.error_toolbar);

        // The anonymous class has its own scope, so the outer listener is reached through
        // ErrorView.this.
        toolbar.initToolbarLanguage(new GarsavexToolbar.LanguageListener() {
            @Override
            public void onLanguageClicked() {
                ErrorView.this.listener.onLanguageClicked();
            }
        });
    }

    /**
     * Skips the call if no retry view was found in the layout.
     */
    public void stopLoading() {
        if (retryButton != null) {
            retryButton.stopLoading();
        }
    }

    /**
     * Offers to start over through onRetryClicked or to cancel with the given code, and makes the
     * cancel button visible.
     */
    public void showSessionExpired(final int code) {
        iconView.setImageResource(R.drawable.vrff_ic_error_session);
        cancelButton.setVisibility(VISIBLE);
        titleView.setText(R.string.vrff_err_session_restart_title);
        descriptionView.setText(R.string.vrff_err_session_restart_description);
        retryButton.setText(R.string.vrff_start_over);
        cancelButton.setText(R.string.vrff_cancel_identification);

        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onRetryClicked();
            }
        });
        cancelButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onCancelClicked(code);
            }
        });
    }

    /**
     * Sets the same icon, texts and handlers as showSessionExpired.
     */
    public void showTimeoutError(final int code) {
        iconView.setImageResource(R.drawable.vrff_ic_error_session);
        cancelButton.setVisibility(VISIBLE);
        titleView.setText(R.string.vrff_err_session_restart_title);
        descriptionView.setText(R.string.vrff_err_session_restart_description);
        retryButton.setText(R.string.vrff_start_over);
        cancelButton.setText(R.string.vrff_cancel_identification);

        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onRetryClicked();
            }
        });
        cancelButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onCancelClicked(code);
            }
        });
    }

    /**
     * The retry button is relabelled to allow access and asks the host for permissions instead of
     * retrying.
     */
    public void showCameraError(final int code) {
        iconView.setImageResource(R.drawable.vrff_ic_error_camera);
        cancelButton.setVisibility(VISIBLE);
        titleView.setText(R.string.vrff_err_camera_title);
        descriptionView.setText(R.string.vrff_err_camera_description);
        retryButton.setText(R.string.vrff_allow_access);

        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onAskPermissionsClicked();
            }
        });
        cancelButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onCancelClicked(code);
            }
        });
    }

    /**
     * Wires only the retry button, relabelled as cancel, which reports onCancelClicked with the
     * code.
     */
    public void showSessionExpiredFinal(final int code) {
        iconView.setImageResource(R.drawable.vrff_ic_error_session);
        titleView.setText(R.string.vrff_err_session_title);
        descriptionView.setText(R.string.vrff_err_session_description);
        retryButton.setText(R.string.vrff_cancel_identification);

        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onCancelClicked(code);
            }
        });
    }

    /**
     * The system, uploading and network variants differ only in icon, title and description; each
     * retries through onRetryClicked and cancels with the code.
     */
    public void showSystemError(final int code) {
        iconView.setImageResource(R.drawable.vrff_ic_error_system);
        cancelButton.setVisibility(VISIBLE);
        titleView.setText(R.string.vrff_err_system_title);
        descriptionView.setText(R.string.vrff_err_system_description);
        retryButton.setText(R.string.vrff_try_again);
        cancelButton.setText(R.string.vrff_cancel_identification);

        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onRetryClicked();
            }
        });
        cancelButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onCancelClicked(code);
            }
        });
    }

    /**
     * Uses the same system icon as showSystemError, with texts for a failed upload.
     */
    public void showUploadingFailed(final int code) {
        iconView.setImageResource(R.drawable.vrff_ic_error_system);
        cancelButton.setVisibility(VISIBLE);
        titleView.setText(R.string.vrff_err_uploading_title);
        descriptionView.setText(R.string.vrff_err_uploading_description);
        retryButton.setText(R.string.vrff_try_again);
        cancelButton.setText(R.string.vrff_cancel_identification);

        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onRetryClicked();
            }
        });
        cancelButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onCancelClicked(code);
            }
        });
    }

    public void showNetworkError(final int code) {
        iconView.setImageResource(R.drawable.vrff_ic_error_network);
        cancelButton.setVisibility(VISIBLE);
        titleView.setText(R.string.vrff_err_internet_title);
        descriptionView.setText(R.string.vrff_err_internet_description);
        retryButton.setText(R.string.vrff_try_again);
        cancelButton.setText(R.string.vrff_cancel_identification);

        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onRetryClicked();
            }
        });
        cancelButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.onCancelClicked(code);
            }
        });
    }

    /**
     * Replaces only the retry label and handler, so the icon, texts and cancel wiring from the
     * last show call stay in place and retry now calls tryAgainCameraFlow. Any later show call
     * installs its own retry handler and undoes this.
     */
    public void enableTryAgain() {
        retryButton.setText(R.string.vrff_try_again);
        retryButton.setOnClick(new GarsavexButton.Listener() {
            @Override
            public void onClick() {
                listener.tryAgainCameraFlow();
            }
        });
    }

}
