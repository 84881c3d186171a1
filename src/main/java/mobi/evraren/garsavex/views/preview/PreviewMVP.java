package mobi.evraren.garsavex.views.preview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import mobi.evraren.garsavex.mvp.MVPPresenter;
import mobi.evraren.garsavex.mvp.MVPView;

/**
 * Contract of the preview screen: the view shows the picture and sets the screen's result, the
 * model uploads the picture for the in-flow checks, and the presenter decides between them.
 */
public class PreviewMVP {

    public interface View extends MVPView<Presenter> {

        void createNewView();

        void initView();

        void showLoading();

        void hideLoading();

        void showInflowFeedbackForFirstTime(@NonNull Inflow inflow);

        void showInflowFeedback(@NonNull Inflow inflow);

        void startUploadTimer();

        void endUploadTimer();

        void showCancellationDialog();

        void resultOK();

        /**
         * @param inflowFailure whether the picture is retaken because an in-flow check failed
         */
        void resultCanceled(boolean inflowFailure);

        void resultExit();

        void resultSessionError();
    }

    public interface Presenter extends MVPPresenter {

        void setUseInflow(boolean enabled);

        void setInflowFirstTry(boolean firstTry);

        void onPictureRead(@NonNull File file, @NonNull String sessionToken);

        void onSessionExpired(@NonNull String source);

        void onTimerDone();

        void onInflowUploadComplete(boolean result, @Nullable Inflow reason);

        void onInflowUploadFailed(@NonNull Throwable t);

        void onRetryClicked();

        void onNextClicked();

        void onInflowTryAgainClicked();

        void onPictureOkClicked();

        void onCloseClicked();

        void onExitConfirmed();

        void onExitCancelled();

        void cancelPreview();
    }

    public interface Model {

        void setPresenter(Presenter presenter);

        void onStartUpload(@NonNull File file, @NonNull String sessionToken);

        void cancelPreview();
    }
}
