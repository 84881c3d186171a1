/*
 * Declares the three sides of the document screen as nested interfaces. The presenter gets its
 * configuration through its setters: terms URL, country, root flag, selfie and how-to options. It
 * then receives user events from the view and request outcomes from the model. The model reports
 * every result only by calling back into the presenter it was given, so setPresenter has to come
 * first. The view only carries out what the presenter asks: listing and highlighting documents,
 * enabling start, opening pages, dialogs and errors, and ending the flow with a status.
 */
package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;

import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.UiDocument;
import mobi.evraren.garsavex.model.AuthenticationFlowSession;
import mobi.evraren.garsavex.mvp.MVPPresenter;
import mobi.evraren.garsavex.mvp.MVPView;

/**
 * Contract of the document screen: the view runs the Android calls, the model the requests and the
 * stored session data, and the presenter decides between them.
 */
public class DocumentMVP {

    public interface View extends MVPView<Presenter> {

        void createNewView(boolean isRootView);

        void initDocumentsView(@NonNull UiDocument[] documents);

        void showDisclaimer();

        void highlightSelectedDocument(int index);

        void setStartButtonEnabled(boolean enabled);

        void openWebView(@NonNull String url);

        void closeWebView();

        void openLanguageView();

        void openError(int errorCode);

        void reopenCountryActivity();

        void showConfirmExitDialog();

        void endAuthenticationWithCode(boolean success, int statusCode);

        void showHowToStep();

        void startAuthenticationFlow();
    }

    public interface Presenter extends MVPPresenter {

        void setTosUrl(@NonNull String url);

        void setSelectedCountry(@NonNull Country selectedCountry);

        void setIsRootView(boolean isRootView);

        void setUseDocSelfie(boolean useDocSelfie);

        void setUseHowToStep(boolean useHowToStep);

        void onDocumentSelected(int index);

        void onStartClicked();

        void onTosClicked();

        void onClosePPClicked();

        void onLanguageClicked();

        void onLanguageChanged();

        void onBackPressed();

        void onCloseButtonPressed();

        void onExitConfirmed();

        void onExitCancelled();

        void onDocumentRegistered(@NonNull String documentName);

        void onDocumentSelectFailed(@NonNull Throwable t);

        void onStatusChangeSuccess();

        void onStatusChangeFailure(@NonNull Throwable t);

        /**
         * The operation string names the request that failed, so one callback serves every network
         * call of the model.
         */
        void onNetworkFailedError(@NonNull Throwable t, @NonNull String operation);

        void onInvalidSessionData();

        void onInvalidSessionToken();
    }

    public interface Model {

        /**
         * The model holds this presenter as the target of all its answers; without it a request
         * has nowhere to report.
         */
        void setPresenter(Presenter presenter);

        /**
         * Registers the chosen document with the server; the answer comes back through
         * Presenter.onDocumentRegistered or one of the failure callbacks.
         */
        void onDocumentSelected(@NonNull String documentName, @NonNull String countryCode);

        void changeStatusToStarted();

        void setAcceptedPP();

        void setAuthenticationFlowSession(@NonNull AuthenticationFlowSession authenticationFlowSession);
    }
}
