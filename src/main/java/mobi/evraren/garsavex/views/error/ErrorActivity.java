/*
 * Hosts the error screen. The error type from the launching intent goes to ErrorPresenter, which
 * drives the screen through the ErrorMVP.View methods below. Those methods either render a message
 * on ErrorView with a fixed status code, or leave for another screen. Input from ErrorView, back
 * presses, the exit dialog and the language picker result are forwarded to the presenter instead
 * of being handled here. Screens that restart the flow are started before finish(), so this
 * activity leaves the back stack.
 */
package mobi.evraren.garsavex.views.error;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.LangUtils;
import mobi.evraren.garsavex.util.LanguageUtil;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.error.ui.ErrorView;
import mobi.evraren.garsavex.views.language.LanguageActivity;

public class ErrorActivity extends BaseActivity implements ErrorMVP.View {

    public static final String EXTRA_ERROR_TYPE = ErrorActivity.class.getSimpleName() + ".EXTRA_ERROR_TYPE";

    private ErrorMVP.Presenter presenter;

    private ErrorView errorView;


    /**
     * SINGLE_TOP reuses this activity when it is already on top instead of stacking a second error
     * screen. FORWARD_RESULT passes the caller's result target on, so the status codes this screen
     * ends with reach the host.
     */
    public static Intent getIntent(@NonNull Context context,
                                   int errorType) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(EXTRA_ERROR_TYPE, errorType);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }


    @Override
    protected void onCreateLibraryActivity(final Bundle savedInstanceState) {
        // onViewCreated at the end comes after createNewView, so errorView exists if the presenter
        // asks for a show method right away.
        presenter = new ErrorPresenter(this);
        createNewView();

        // If the extra is missing, DEFAULT_VALUE is passed as the error type.
        presenter.onViewCreated(getIntent().getIntExtra(ErrorActivity.EXTRA_ERROR_TYPE, GarsavexConstants.DEFAULT_VALUE));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Resets any loading state on the error view before the presenter reacts to the resume.
        errorView.stopLoading();
        presenter.onViewResumed();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the presenter decides,
        // for example through showConfirmExitDialog.
        presenter.onExitPrompted();
    }


    @Override
    public void setPresenter(ErrorMVP.Presenter presenter) {
        // The view callbacks read this field on every click, so a replaced presenter receives
        // later events.
        this.presenter = presenter;
    }

    @Override
    public void relaunchVerificationFromDocument() {
        // Passes true only when Singleton holds a non-empty preselected country string.
        startActivity(DocumentActivity.getIntent(ErrorActivity.this,
                !LangUtils.isStringEmpty(Singleton.getInstance(ErrorActivity.this).getPreselectedCountry())));
        finish();
    }

    @Override
    public void relaunchVerificationFromCountry() {
        startActivity(CountryActivity.getIntent(this));
        finish();
    }

    @Override
    public void endAuthenticationWithCode(int statusCode) {
        // Passes false with the code to the base activity's flow-ending routine.
        endAuthenticationFlowWithStatusCode(false, statusCode);
    }

    @Override
    public void showSessionError(int statusCode) {
        // Codes are shared: STATUS_ERROR_SESSION covers session and timeout, STATUS_ERROR_NETWORK
        // covers upload and network.
        errorView.showSessionExpired(GarsavexConstants.STATUS_ERROR_SESSION);
    }

    @Override
    public void showSessionFinalError() {
        errorView.showSessionExpiredFinal(GarsavexConstants.STATUS_ERROR_SESSION);
    }

    @Override
    public void showSystemError() {
        errorView.showSystemError(GarsavexConstants.STATUS_ERROR_SETUP);
    }

    @Override
    public void showUploadingError() {
        errorView.showUploadingFailed(GarsavexConstants.STATUS_ERROR_NETWORK);
    }

    @Override
    public void showNetworkError() {
        errorView.showNetworkError(GarsavexConstants.STATUS_ERROR_NETWORK);
    }


    @Override
    public void showTimeoutError() {
        errorView.showTimeoutError(GarsavexConstants.STATUS_ERROR_SESSION);
    }


    @Override
    public void showCameraError() {
        // Camera failures get their own code, unlike the shared session and network codes.
        errorView.showCameraError(GarsavexConstants.STATUS_UNABLE_TO_ACCESS_CAMERA);
    }

    @Override
    public void showConfirmExitDialog() {
        // Both outcomes go back to the presenter; the dialog itself neither closes nor keeps the
        // activity.
        showConfirmFlowCancellationDialog(new CancellationListener() {
            @Override
            public void exitConfirmed() {
                presenter.onExitConfirmed();
            }

            @Override
            public void exitCancelled() {
                presenter.onExitCancelled();
            }
        });
    }

    @Override
    public void createNewView() {
        // The view is built with a language-specific themed context. Calling this again replaces
        // both errorView and the content view, dropping the earlier view's state.
        Context localeContext = LanguageUtil.createLanguageContext(this, R.style.vrffAppTheme);
        errorView = new ErrorView(localeContext , new ErrorView.Listener() {
            @Override
            public void onRetryClicked() {
                // The Singleton's isAcceptedPP flag is read at click time, not when the view is
                // built.
                presenter.onRetryClicked(Singleton.getInstance(ErrorActivity.this.getApplicationContext()).isAcceptedPP());
            }

            @Override
            public void onCancelClicked(int statusCode) {
                presenter.onCancelClicked(statusCode);
            }

            @Override
            public void onLanguageClicked() {
                presenter.onLanguageClicked();
            }

            @Override
            public void onAskPermissionsClicked() {
                presenter.onAskPermissionsClicked();
            }

            @Override
            public void tryAgainCameraFlow() {
               presenter.onTryAgainCameraFlow();
            }

        });

        setContentView(errorView);
    }

    @Override
    public void openLanguageView() {
        // REQUEST_LANGUAGE ties the picker's answer to the check in onActivityResult.
        startActivityForResult(LanguageActivity.getIntent(this), GarsavexToolbar.REQUEST_LANGUAGE);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer from the language picker reaches the presenter; a cancelled
        // picker changes nothing.
        if (requestCode == GarsavexToolbar.REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            presenter.onLanguageChanged();
        }
    }

    @Override
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page, where the user can grant permissions.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void checkPermissions() {
        // A device without a camera is reported as PERMISSION_DENIED, so the presenter handles it
        // like a refused permission. Otherwise the real grant state is passed.
        if (!getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            presenter.onPermissionResult(PackageManager.PERMISSION_DENIED);
        } else {
            presenter.onPermissionResult(ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA));
        }
    }


    @Override
    public void enableTryAgain() {
        errorView.enableTryAgain();
    }

    @Override
    public void launchCameraFlow() {
        startActivity(CameraActivity.getIntent(ErrorActivity.this));
        finish();
    }



    @Override
    protected void validityCheck() {
        // Feeds the Singleton's session validity to the base activity's check routine.
        validityCheckResult(Singleton.getInstance(this).isSessionValid(), true);
    }

    @Override
    protected boolean isError() {
        return true;
    }
}
