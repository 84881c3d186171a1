/*
 * Shows the screen where the user picks an identity document type for the chosen country, and acts
 * as the passive view of a presenter. `onCreateLibraryActivity` builds the presenter and model. It
 * copies settings from the `Singleton` into the presenter and only then calls `start()`, because
 * `start()` builds the screen from those values. Clicks from `DocumentView` and system back
 * presses go to the presenter. The presenter answers by calling the view methods below, which
 * update `DocumentView` or move to another activity.
 */
package mobi.evraren.garsavex.views.document;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.UiDocument;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.LanguageUtil;
import mobi.evraren.garsavex.util.SystemClock;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.document.ui.DocumentView;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.howto.HowToActivity;
import mobi.evraren.garsavex.views.language.LanguageActivity;

public class DocumentActivity extends BaseActivity implements DocumentMVP.View {
    /**
     * Only the presence of this extra is checked when the screen starts; its boolean value is
     * never read.
     */
    public static final String EXTRA_PRESELECTED_COUNTRY = DocumentActivity.class.getSimpleName() + ".EXTRA_PRESELECTED_COUNTRY";

    private DocumentMVP.Presenter presenter;

    private DocumentView documentView;

    /**
     * The extra is added only when `preselectedCountry` is true, so a false argument gives an
     * intent without the extra and a non-root screen.
     */
    public static Intent getIntent(@NonNull Context context, boolean preselectedCountry) {
        Intent intent = new Intent(context, DocumentActivity.class);
        // With `FLAG_ACTIVITY_FORWARD_RESULT`, the result target of the calling activity passes to
        // this one, so a result set later in the flow reaches the original caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (preselectedCountry) {
            intent.putExtra(EXTRA_PRESELECTED_COUNTRY, true);
        }
        return intent;
    }

    @Override
    protected void onCreateLibraryActivity(@Nullable Bundle savedInstanceState) {
        // The presenter constructor calls `setPresenter` on this view and on the model, so both
        // hold the same instance before any setter below runs.
        presenter = new DocumentPresenter(this, new DocumentModel(Singleton.getInstance(this)),
                new SystemClock());

        // These setters must come before `start()`: `setSelectedCountry` fills the document list
        // that `start()` passes to the new view.
        final Singleton singleton = Singleton.getInstance(this);
        presenter.setUseDocSelfie(singleton.isUseDocSelfie());
        presenter.setUseHowToStep(singleton.isUseHowTo());
        presenter.setTosUrl(singleton.getTosUrl());
        presenter.setSelectedCountry(singleton.getSelectedCountry());
        presenter.setIsRootView(getIntent().hasExtra(EXTRA_PRESELECTED_COUNTRY));
        presenter.start();
    }

    @Override
    protected void validityCheck() {
        validityCheckResult(Singleton.getInstance(this).isSessionValid(), false);
    }

    @Override
    public void createNewView(boolean isRootView) {
        // The view is inflated with a language-specific context so its texts follow the chosen
        // language. The presenter calls this again after a language change, and `setContentView`
        // then replaces the old view.
        Context langContext = LanguageUtil.createLanguageContext(this, R.style.vrffAppTheme);
        documentView = new DocumentView(langContext, isRootView, new DocumentView.Listener() {
            @Override
            public void onCloseButtonPressed() {
                presenter.onCloseButtonPressed();
            }

            @Override
            public void onTosClicked() {
                presenter.onTosClicked();
            }

            @Override
            public void onLanguageClicked() {
                presenter.onLanguageClicked();
            }

            @Override
            public void onBackButtonPressed() {
                presenter.onBackPressed();
            }

            @Override
            public void onCloseTosClicked() {
                // The terms close button maps to the presenter's `onClosePPClicked`, which clears
                // its web-view flag and closes the overlay.
                presenter.onClosePPClicked();
            }

            @Override
            public void onStartClicked() {
                presenter.onStartClicked();
            }

            @Override
            public void onDocumentSelected(int index) {
                presenter.onDocumentSelected(index);
            }
        });
        setContentView(documentView);
    }

    @Override
    public void onBackPressed() {
        // Back is not handled by the base class here. The presenter decides whether to close the
        // terms web view, ask to exit, or return to the country screen.
        presenter.onBackPressed();
    }

    @Override
    public void initDocumentsView(@NonNull UiDocument[] documents) {
        documentView.initDocumentsViewWithDocuments(documents);
    }

    @Override
    public void setPresenter(DocumentMVP.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void openError(int errorCode) {
        // Like the other navigation methods below, this calls `finish()` after starting the next
        // screen, so this screen is removed from the back stack.
        startActivity(ErrorActivity.getIntent(this, errorCode));
        finish();
    }

    @Override
    public void openWebView(@NonNull String url) {
        documentView.startWebView(url);
    }

    @Override
    public void closeWebView() {
        documentView.closeWebView();
    }


    @Override
    public void highlightSelectedDocument(int index) {
        documentView.highlightSelectedDocument(index);
    }

    @Override
    public void setStartButtonEnabled(boolean enabled) {
        documentView.setStartButtonEnabled(enabled);
    }

    @Override
    public void openLanguageView() {
        // Uses `startActivityForResult` so that `onActivityResult` can rebuild the screen when the
        // user picks a language.
        startActivityForResult(LanguageActivity.getIntent(this), GarsavexToolbar.REQUEST_LANGUAGE);
    }

    @Override
    public void reopenCountryActivity() {
        startActivity(CountryActivity.getIntent(this));
        finish();
    }

    @Override
    public void showConfirmExitDialog() {
        // Both dialog outcomes are passed to the presenter, which ends the flow with
        // `STATUS_USER_CANCELED` on confirmation and does nothing on cancel.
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
    public void showDisclaimer() {
        documentView.showDisclaimer();
    }

    @Override
    public void endAuthenticationWithCode(boolean success, int statusCode) {
        endAuthenticationFlowWithStatusCode(success, statusCode);
    }

    @Override
    public void showHowToStep() {
        startActivity(HowToActivity.getIntent(this));
        finish();
    }

    @Override
    public void startAuthenticationFlow() {
        startActivity(CameraActivity.getIntent(this));
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed language choice triggers a rebuild; a cancelled language screen leaves
        // the current view as it is.
        if (requestCode == GarsavexToolbar.REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            presenter.onLanguageChanged();
        }
    }
}
