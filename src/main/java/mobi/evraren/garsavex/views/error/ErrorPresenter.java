package mobi.evraren.garsavex.views.error;

import android.content.pm.PackageManager;

import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.util.Log;

/**
 * Presenter of the error screen. It shows the error type it was started with; retry starts the
 * flow again, cancel ends it with the code shown. The camera error sends the user to the app's
 * settings for the permission and offers to try again once it is granted.
 */
public class ErrorPresenter implements ErrorMVP.Presenter {

    private static final Log log = Log.getInstance(ErrorPresenter.class.getSimpleName());

    private ErrorMVP.View view;

    private int errorType = GarsavexConstants.DEFAULT_VALUE;

    public ErrorPresenter(ErrorMVP.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        log.d("start()");
    }

    @Override
    public void onViewCreated(int errorType) {
        log.d("onViewCreated(" + errorType + ")");
        this.errorType = errorType;
        showError();
    }

    /**
     * An unknown type shows the system error.
     */
    private void showError() {
        switch (errorType) {
            case GarsavexConstants.ERROR_SESSION:
                view.showSessionError(GarsavexConstants.STATUS_ERROR_SESSION);
                break;
            case GarsavexConstants.ERROR_SESSION_FINAL:
                view.showSessionFinalError();
                break;
            case GarsavexConstants.ERROR_UPLOADING:
                view.showUploadingError();
                break;
            case GarsavexConstants.ERROR_NETWORK:
                view.showNetworkError();
                break;
            case GarsavexConstants.ERROR_TIMEOUT:
                view.showTimeoutError();
                break;
            case GarsavexConstants.ERROR_CAMERA:
                view.showCameraError();
                break;
            default:
                view.showSystemError();
                break;
        }
    }

    /**
     * Back from the settings page: a granted permission turns the primary button into try again.
     */
    @Override
    public void onViewResumed() {
        if (errorType == GarsavexConstants.ERROR_CAMERA) {
            view.checkPermissions();
        }
    }

    @Override
    public void onPermissionResult(int result) {
        log.d("onPermissionResult(" + result + ")");
        if (result == PackageManager.PERMISSION_GRANTED) {
            view.enableTryAgain();
        } else {
            // Shown anew, so that the permission button takes a click again.
            view.showCameraError();
        }
    }

    @Override
    public void onAskPermissionsClicked() {
        log.d("onAskPermissionsClicked(), opening the app settings");
        view.openAppSettings();
    }

    @Override
    public void onTryAgainCameraFlow() {
        log.d("onTryAgainCameraFlow()");
        view.launchCameraFlow();
    }

    /**
     * Once the terms were accepted the flow restarts at the document screen, else at the country
     * screen.
     */
    @Override
    public void onRetryClicked(boolean isAcceptedPP) {
        log.d("onRetryClicked(" + isAcceptedPP + ")");
        if (isAcceptedPP) {
            view.relaunchVerificationFromDocument();
        } else {
            view.relaunchVerificationFromCountry();
        }
    }

    @Override
    public void onCancelClicked(int statusCode) {
        log.d("onCancelClicked(" + statusCode + ")");
        view.endAuthenticationWithCode(statusCode);
    }

    @Override
    public void onExitPrompted() {
        log.d("onExitPrompted()");
        view.showConfirmExitDialog();
    }

    @Override
    public void onBackButtonClicked() {
        log.d("onBackButtonClicked()");
        view.showConfirmExitDialog();
    }

    @Override
    public void onExitConfirmed() {
        log.d("onExitConfirmed()");
        view.endAuthenticationWithCode(GarsavexConstants.STATUS_USER_CANCELED);
    }

    @Override
    public void onExitCancelled() {
        log.d("onExitCancelled()");
    }

    @Override
    public void onLanguageClicked() {
        log.d("onLanguageClicked()");
        view.openLanguageView();
    }

    /**
     * The new view starts empty, so the error is shown on it again.
     */
    @Override
    public void onLanguageChanged() {
        log.d("onLanguageChanged()");
        view.createNewView();
        showError();
    }
}
