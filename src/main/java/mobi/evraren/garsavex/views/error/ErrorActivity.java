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

    private int errorCode;

    private ErrorMVP.Presenter presenter;

    private ErrorView errorView;


    /**
     * SINGLE_TOP reuses this activity when it is already on top instead of stacking a second error
     * screen. FORWARD_RESULT passes the caller's result target on, so the status codes this screen
     * ends with reach the host.
     */
    public static Intent getIntent(@NonNull Context context,
                                   @NonNull int errorType) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(EXTRA_ERROR_TYPE, errorType);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }


    @Override
    protected void onCreateLibraryActivity(final Bundle savedInstanceState) {
        // The presenter comes first because the view's callbacks forward to it. The view must
        // exist before onViewCreated, since the presenter's show calls write into errorView.
        presenter = new ErrorPresenter(this);
        createNewView();

        final int errorCode = getIntent().getIntExtra(ErrorActivity.EXTRA_ERROR_TYPE, 6);
        presenter.onViewCreated(errorCode);
    }


    @Override
    protected void onResume() {
        super.onResume();

        errorView.stopLoading();
        presenter.onViewResumed();
    }

    @Override
    public void onBackPressed() {
        presenter.onExitPrompted();
    }


    @Override
    public void setPresenter(ErrorMVP.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void relaunchVerificationFromDocument() {
        // Passes true when a preselected country is stored and non-empty. Finishing removes the
        // error screen from the back stack.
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
        endAuthenticationFlowWithStatusCode(false, statusCode);
    }

    @Override
    public void showSessionError(int statusCode) {
        // errorCode keeps the last code shown. Codes are shared: 103 covers session and timeout,
        // 104 covers upload and network.
        errorCode = 103;
        errorView.showSessionExpired(errorCode);
    }

    @Override
    public void showSessionFinalError() {
        errorCode = 103;
        errorView.showSessionExpiredFinal(errorCode);
    }

    @Override
    public void showSystemError() {
        errorCode = 105;
        errorView.showSystemError(errorCode);
    }

    @Override
    public void showUploadingError() {
        errorCode = 104;
        errorView.showUploadingFailed(errorCode);
    }

    @Override
    public void showNetworkError() {
        errorCode = 104;
        errorView.showNetworkError(errorCode);
    }


    @Override
    public void showTimeoutError() {
        errorCode = 103;
        errorView.showTimeoutError(errorCode);
    }


    @Override
    public void showCameraError() {
        errorCode = 50;
        errorView.showCameraError(errorCode);
    }

    @Override
    public void showConfirmExitDialog() {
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
        // Each call builds the view from a context in the selected language and replaces errorView
        // and the content view.
        Context localeContext = LanguageUtil.createLanguageContext(this, R.style.vrffAppTheme);
        errorView = new ErrorView(localeContext , new ErrorView.Listener() {
            @Override
            public void onRetryClicked() {
                // Passes the stored isAcceptedPP flag so the presenter can decide where retry
                // leads.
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
        // Request code 8 must match the check in onActivityResult.
        startActivityForResult(LanguageActivity.getIntent(this), 8);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A language screen closed without RESULT_OK leaves the current view unchanged.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            presenter.onLanguageChanged();
        }
    }

    @Override
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in system settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void checkPermissions() {
        // A device with no camera is reported as PERMISSION_DENIED, so the presenter handles it
        // like a refused permission.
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
        validityCheckResult(Singleton.getInstance(this).isSessionValid(), true);
    }

    @Override
    protected boolean isError() {
        return true;
    }
}
