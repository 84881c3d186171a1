/*
 * Contract between ErrorActivity and its presenter. View lists what the presenter can make the
 * screen do: show an error, restart part of the flow, end with a status code, or open settings or
 * the language picker. Presenter lists the lifecycle and user events the screen forwards to it.
 * Neither interface holds state.
 */
package mobi.evraren.garsavex.views.error;

import mobi.evraren.garsavex.mvp.MVPPresenter;
import mobi.evraren.garsavex.mvp.MVPView;

public class ErrorMVP {

    public interface View extends MVPView<Presenter> {

        void checkPermissions();

        void relaunchVerificationFromDocument();

        void relaunchVerificationFromCountry();

        void endAuthenticationWithCode(int statusCode);

        void showSessionError(int statusCode);

        void showSessionFinalError();

        void showSystemError();

        void showUploadingError();

        void showNetworkError();

        void showTimeoutError();

        void showCameraError();

        void showConfirmExitDialog();

        void createNewView();

        void openLanguageView();

        void openAppSettings();

        void enableTryAgain();

        void launchCameraFlow();

    }

    public interface Presenter extends MVPPresenter {

        void onViewCreated(int errorType);

        void onExitPrompted();

        void onExitConfirmed();

        void onExitCancelled();

        /**
         * ErrorActivity supplies the Singleton's isAcceptedPP value read at the moment of the
         * click.
         */
        void onRetryClicked(boolean isAcceptedPP);

        void onViewResumed();

        void onCancelClicked(int statusCode);

        void onLanguageChanged();

        void onLanguageClicked();

        void onAskPermissionsClicked();

        /**
         * result is a PackageManager permission constant; a device without a camera arrives as
         * PERMISSION_DENIED.
         */
        void onPermissionResult(int result);

        void onTryAgainCameraFlow();

        void onBackButtonClicked();
    }

}
