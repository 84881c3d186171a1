/*
 * Holds the selection state for the document screen and decides each step of navigation. The
 * activity first sets the configuration; `start()` then builds the view and fills the document
 * list. Tapping a document toggles the selection and the start button. A start click asks the
 * model to register the document. `onDocumentRegistered` then builds the capture steps and session
 * and asks for a status change. `onStatusChangeSuccess` stores the session and moves on to the
 * how-to screen or the camera. Every failure opens an error screen with a code and logs an
 * analytics event. `webViewOpen` tracks the terms overlay so that back closes it first.
 */
package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.data.AuthenticationFlow;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.data.UiDocument;
import mobi.evraren.garsavex.model.AuthenticationFlowSession;
import mobi.evraren.garsavex.util.Clock;
import mobi.evraren.garsavex.util.GeneralUtil;
import mobi.evraren.garsavex.util.Log;

public class DocumentPresenter implements DocumentMVP.Presenter {
    private final static Log log = Log.getInstance(DocumentPresenter.class.getSimpleName());

    private DocumentMVP.View view;
    private DocumentMVP.Model model;
    private UiDocument[] documents;
    private String tosUrl;
    /**
     * -1 means no document is chosen; otherwise it is an index into `documents`.
     */
    private int selectedDocumentIndex;
    private boolean isRootView;
    private boolean webViewOpen;
    /**
     * Built in `onDocumentRegistered` and handed to the model only after the server accepts the
     * status change.
     */
    private AuthenticationFlowSession authenticationFlowSession;
    private boolean useDocSelfie;
    private boolean useHowToStep;
    private Clock clock;
    private Country selectedCountry;

    public DocumentPresenter(DocumentMVP.View view, DocumentMVP.Model model, Clock clock) {
        selectedDocumentIndex = -1;
        webViewOpen = false;
        this.view = view;
        this.model = model;
        this.clock = clock;
        // Registering with both sides lets the view forward user actions and the model report
        // request results to this presenter.
        this.view.setPresenter(this);
        this.model.setPresenter(this);
    }

    @Override
    public void start() {
        // Relies on the setters having run first: `documents` comes from `setSelectedCountry`, and
        // `isRootView` decides whether the disclaimer is shown.
        view.createNewView(isRootView);
        view.initDocumentsView(documents);

        if (isRootView) {
            view.showDisclaimer();
        }
    }


    @Override
    public void setTosUrl(@NonNull String url) {
        log.d(String.format("setTosUrl(%s)", url));
        tosUrl = url;
    }

    @Override
    public void setSelectedCountry(@NonNull Country selectedCountry) {
        log.d(String.format("setSelectedCountry(%s)", selectedCountry));
        this.selectedCountry = selectedCountry;
        // The country's documents are converted to UI entries. A country with exactly one document
        // has it preselected at index 0.
        documents = GeneralUtil.getUiDocument(selectedCountry.getDocs());

        if (documents.length == 1) {
            selectedDocumentIndex = 0;
        }
    }

    @Override
    public void setIsRootView(boolean isRootView) {
        log.d("setIsRootView(" + isRootView + ")");
        this.isRootView = isRootView;
    }

    @Override
    public void setUseDocSelfie(boolean useDocSelfie) {
        log.d(String.format("setUseDocSelfie(%b)", useDocSelfie));
        this.useDocSelfie = useDocSelfie;
    }

    @Override
    public void setUseHowToStep(boolean useHowToStep) {
        this.useHowToStep = useHowToStep;
    }

    @Override
    public void onCloseButtonPressed() {
        log.d("onCloseButtonPressed()");
        view.showConfirmExitDialog();
    }

    @Override
    public void onExitConfirmed() {
        log.d("onExitConfirmed()");
        view.endAuthenticationWithCode(false, GarsavexConstants.STATUS_USER_CANCELED);
    }

    @Override
    public void onExitCancelled() {
        log.d("onExitCancelled()");
    }

    @Override
    public void onDocumentSelected(int index) {
        log.d("onDocumentSelected(" + index + ")");

        // Tapping the selected document again clears the choice. For example, if 2 is selected,
        // tapping 2 gives -1 and disables start, and tapping 0 afterwards gives 0 and enables it.
        if (index == selectedDocumentIndex) {
            selectedDocumentIndex = -1;
        } else {
            selectedDocumentIndex = index;
        }

        boolean isEnabled = selectedDocumentIndex != -1;

        // The analytics event is sent only when a tap leaves a document selected, not when it
        // clears the selection.
        if (isEnabled && documents != null) {
            Analytics.logEvent(EventFactory.documentTypeSelected(documents[selectedDocumentIndex].getKey()));
        }

        view.highlightSelectedDocument(selectedDocumentIndex);
        view.setStartButtonEnabled(isEnabled);
    }

    @Override
    public void onTosClicked() {
        log.d("onTosClicked()");
        // The flag lets a later back press close this web view instead of leaving the screen.
        webViewOpen = true;
        view.openWebView(tosUrl);
    }

    @Override
    public void onLanguageClicked() {
        log.d("onLanguageClicked()");
        view.openLanguageView();
    }

    @Override
    public void onLanguageChanged() {
        log.d("onLanguageChanged(), reloading view");

        if (documents != null) {
            // The new view starts empty, so the document list and the choice are passed to it again.
            view.createNewView(isRootView);
            view.initDocumentsView(documents);
            view.highlightSelectedDocument(selectedDocumentIndex);
            view.setStartButtonEnabled(selectedDocumentIndex != -1);
        }

        // The disclaimer belongs to the old view, so a root screen shows it again on the rebuilt
        // one.
        if (isRootView) {
            view.showDisclaimer();
        }
    }

    @Override
    public void onNetworkFailedError(@NonNull Throwable t, @NonNull String operation) {
        log.d("Network failure in " + operation + ", opening error - NETWORK", t);
        // Network failures use `ERROR_NETWORK`; the other failures below use `ERROR_SYSTEM`, and a
        // missing token uses `ERROR_SESSION_FINAL`.
        view.openError(GarsavexConstants.ERROR_NETWORK);

        Analytics.logEvent(EventFactory.errorCaptured(t, operation));
    }

    @Override
    public void onDocumentSelectFailed(@NonNull Throwable t) {
        log.d("Document selection failed", t);
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        Analytics.logEvent(EventFactory.errorCaptured(t, "onDocumentSelectFailed()"));
    }

    @Override
    public void onStatusChangeSuccess() {
        log.d("onStatusChangeSuccess()");
        Analytics.logEvent(EventFactory.flowStarted());
        Analytics.logEvent(EventFactory.sessionStarted());

        // The session is stored only here, after the server has accepted the "started" status.
        model.setAuthenticationFlowSession(authenticationFlowSession);

        // `useHowToStep` comes from the `Singleton` setting and decides whether the how-to screen
        // comes before the camera.
        if (useHowToStep) {
            view.showHowToStep();
        } else {
            view.startAuthenticationFlow();
        }
    }

    @Override
    public void onStatusChangeFailure(@NonNull Throwable t) {
        log.d("onStatusChangeFailure()", t);
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        Analytics.logEvent(EventFactory.errorCaptured(t, "onStatusChangeFailure()"));
    }

    @Override
    public void onDocumentRegistered(@NonNull String documentName) {
        log.d("Document selection registered: " + documentName);
        // The portrait is always the first step. For example, a non-passport document with
        // `useDocSelfie` true gives four steps: portrait, front side, back side, portrait with
        // document.
        List<AuthenticationFlowStep> authenticationSteps = new LinkedList<>();
        authenticationSteps.add(AuthenticationFlowStep.TAKE_PORTRAIT);

        // The document name is upper-cased before it is compared with the `PASSPORT` constant.
        if (documentName.toUpperCase().equals(GarsavexConstants.PASSPORT)) {
            authenticationSteps.add(AuthenticationFlowStep.TAKE_PHOTO_OF_PASSPORT);

            if (useDocSelfie) {
                authenticationSteps.add(AuthenticationFlowStep.TAKE_PORTRAIT_WITH_PASSPORT);
            }
        } else {
            authenticationSteps.add(AuthenticationFlowStep.TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE);
            authenticationSteps.add(AuthenticationFlowStep.TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE);

            if (useDocSelfie) {
                authenticationSteps.add(AuthenticationFlowStep.TAKE_PORTRAIT_WITH_DOCUMENT);
            }
        }

        // The session identifier is the injected clock's current milliseconds as a string, so a
        // test clock can fix it.
        authenticationFlowSession = new AuthenticationFlowSession(String.valueOf(clock.currentMillis()),
                new AuthenticationFlow(authenticationSteps), documentName);
        // The status change runs asynchronously, so `setAcceptedPP` is recorded right away without
        // waiting for the server's answer.
        model.changeStatusToStarted();
        model.setAcceptedPP();
    }

    @Override
    public void onInvalidSessionData() {
        log.d("Session data is invalid, opening error - SYSTEM");
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        Analytics.logEvent(EventFactory.errorCaptured(
                new Throwable("Invalid session data in document selection"), "onInvalidSessionData()"));
    }

    @Override
    public void onInvalidSessionToken() {
        log.d("Session token missing, opening error - SESSION FINAL");
        view.openError(GarsavexConstants.ERROR_SESSION_FINAL);

        Analytics.logEvent(EventFactory.errorCaptured(
                new Throwable("Invalid session token"), "onInvalidSessionToken()"));
    }

    @Override
    public void onBackPressed() {
        log.d("onBackPressed(), showing confirm exit dialog");

        // Back first closes an open terms view. Otherwise, a root screen asks to confirm exit and
        // a non-root screen returns to country selection.
        if (webViewOpen) {
            webViewOpen = false;
            view.closeWebView();
        } else {
            if (isRootView) {
                view.showConfirmExitDialog();
            } else {
                view.reopenCountryActivity();
            }
        }
    }

    @Override
    public void onStartClicked() {
        log.d("onStartClicked(), starting the select document request");
        // Sends the key of the selected document together with the selected country's code to the
        // model's request.
        model.onDocumentSelected(documents[selectedDocumentIndex].getKey(), selectedCountry.getCode());
    }

    @Override
    public void onClosePPClicked() {
        log.d("onClosePPClicked()");
        // Clearing the flag makes the next back press act on the screen itself again.
        webViewOpen = false;
        view.closeWebView();
    }
}
