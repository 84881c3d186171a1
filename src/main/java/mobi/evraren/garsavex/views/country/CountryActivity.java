/*
 * Hosts the country selection step as the view half of a presenter pair: lifecycle and user events
 * go to CountryPresenter, which calls back through the CountryMVP.View methods to draw, navigate
 * or end the flow. The on-screen CountryView is built in a context localized to the chosen
 * language and rebuilt when that language no longer matches its locale. A Collector runs on a
 * background thread, and its outcome travels back through a chain of small static runnables and a
 * main-looper Handler to the presenter. Moving on to the document or error screen finishes this
 * activity.
 */
package mobi.evraren.garsavex.views.country;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.probity.sdk.Collector;

import org.json.JSONObject;

import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.GeneralUtil;
import mobi.evraren.garsavex.util.LanguageUtil;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.country.ui.CountryView;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.language.LanguageActivity;

/**
 * This is the activity for the country selection screen.
 */
public class CountryActivity extends BaseActivity implements CountryMVP.View {

    /**
     * Intent extra key; only its presence is tested, marking a launch that may reuse countries
     * already fetched for the active session.
     */
    public static final String IS_FIRST_LAUNCH = CountryActivity.class.getSimpleName() + ".IS_FIRST_LAUNCH";

    private CountryView countryView;
    CountryMVP.Presenter presenter;

    public static Intent getIntent(@NonNull Context context, @NonNull String sessionToken) {
        Intent intent = new Intent(context, CountryActivity.class);
        // The token is stored under the base class's EXTRA_SESSION_TOKEN key.
        intent.putExtra(EXTRA_SESSION_TOKEN, sessionToken);
        return intent;
    }

    public static Intent getIntent(@NonNull Context context) {
        Intent intent = new Intent(context, CountryActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT hands on the caller's result target, so a result this
        // activity sets goes to whoever started the launching activity.
        intent.putExtra(IS_FIRST_LAUNCH, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected void onCreateLibraryActivity(@Nullable Bundle savedInstanceState) {
        // The presenter is built here and bound to a model that works over the shared Singleton.
        presenter = new CountryPresenter(this, new CountryModel(Singleton.getInstance(this)));
        // Only when both the first-launch flag is present and a countries response is already
        // cached is the session start skipped and the cached data mapped to Country objects; e.g.
        // a first launch with nothing cached still goes through start().
        if (getIntent().hasExtra(IS_FIRST_LAUNCH) && Singleton.getInstance(this).getActiveSessionNetworkData().getCountriesResponse() != null) {
            presenter.startWithoutSessionStart(GeneralUtil.mapCountryObject(Singleton.getInstance(this).getActiveSessionNetworkData().getCountriesResponse().getData()));
        } else {
            presenter.start();
        }
    }

    @Override
    protected void validityCheck() {
        validityCheckResult(true, false);
    }

    @Override
    public void showTitle() {
        countryView.showTitle();
    }

    @Override
    public void hideTitle() {
        countryView.hideTitle();
    }

    @Override
    public void changeIcon(int icon) {
        countryView.changeIcon(icon);
    }

    @Override
    public void focusOnEditText() {
        countryView.focusOnEditText();
    }

    @Override
    public void createNewView() {
        // Views inflated from this context use the app theme and the language resources chosen by
        // LanguageUtil, so each rebuild reflects the current language.
        Context context = LanguageUtil.createLanguageContext(this, R.style.vrffAppTheme);

        // Each call replaces both countryView and the content view; the listener only forwards UI
        // events to the presenter.
        countryView = new CountryView(context, new CountryView.Listener() {

            @Override
            public void onBackButtonPressed() {
                presenter.onBackPressed();
            }

            @Override
            public void onLanguageClicked() {
                presenter.onLanguageClicked();
            }

            @Override
            public void onCountrySelected(@NonNull Country country) {
                presenter.onCountrySelected(country);
            }

            @Override
            public void onKeyboardShown() {
                presenter.onShowKeyboard();

            }

            @Override
            public void onKeyboardClosed() {
                presenter.onHideKeyboard();
            }

            @Override
            public void onSearchTouched() {
                presenter.onSearchTouched();
            }

            @Override
            public void onSearchIconTouched() {
                presenter.onSearchIconTouched();
            }

            @Override
            public void onTextEdited(String text) {
                presenter.onTextEdited(text);
            }
        });
        setContentView(countryView);
    }

    @Override
    public void setPresenter(CountryMVP.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateLanguage(@NonNull String language) {
        // The Singleton is written only when the language actually differs from the stored one.
        if (!Singleton.getInstance(this).getLanguage().equals(language)) {
            Singleton.getInstance(this).setLanguage(language);
        }
    }

    @Override
    public void showNoDocumentSnackbar() {
        countryView.showSnackbar();
    }

    @Override
    public void deleteSearchInput() {
        countryView.deleteSearchInput();
    }

    @Override
    public void deletePreviousSessionFiles() {
        Singleton.getInstance(this).deleteImages(this); //cleanup old session data
    }

    @Override
    public void openError(int errorCode) {
        startActivity(ErrorActivity.getIntent(this, errorCode));
        // Finishing removes this screen, so back navigation does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the presenter instead of the default finish.
        presenter.onBackPressed();
    }

    @Override
    public void showProgress() {
        countryView.showProgress();
    }

    @Override
    public void hideProgress() {
        countryView.hideProgress();
    }

    @Override
    public void showConfirmExitDialog() {
        // Both dialog outcomes are handed to the presenter, which decides whether the flow ends.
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
    public void openLanguageView() {
        // The result comes back in onActivityResult under REQUEST_LANGUAGE.
        startActivityForResult(LanguageActivity.getIntent(this), GarsavexToolbar.REQUEST_LANGUAGE);
    }

    @Override
    public void initCountryView(@NonNull List<Country> countries) {
        // Rebuilds the view when its configured locale no longer equals the current language, for
        // instance after a language change, so the list and labels are created with the new
        // strings before the countries are set.
        if (!countryView.getResources().getConfiguration().locale.equals(LanguageUtil.getCurrentLanguage(countryView.getContext()))) {
            createNewView();
        }
        countryView.initCountryView(countries);
    }

    @Override
    public void endAuthenticationWithCode(boolean isSuccess, int statusCode) {
        endAuthenticationFlowWithStatusCode(isSuccess, statusCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed language pick triggers onLanguageChanged; a cancelled pick or any other
        // request code is ignored.
        if (requestCode == GarsavexToolbar.REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            presenter.onLanguageChanged();
        }
    }

    @Override
    public void initCollector(@NonNull String browserIdToken) {
        // The handler is bound to the main looper here so the Collector's results are re-posted
        // onto the UI thread, whatever thread reports them.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts a new thread, keeping the collection off the main thread.
        new Thread(new CollectorTask(this, browserIdToken, handler)).start();
    }

    @Override
    public void openDocumentView(boolean preselectedCountry) {
        startActivity(DocumentActivity.getIntent(this, preselectedCountry));
        finish();
    }

    @Override
    protected boolean isCountry() {
        return true;
    }

    /**
     * These static nested classes hold explicit references instead of capturing the activity
     * implicitly; task, listener and result runnables form a chain through which the activity,
     * token and handler are reached.
     */
    private static final class CollectorTask implements Runnable {

        private String browserIdToken;
        final Handler handler;
        final CountryActivity activity;

        CollectorTask(CountryActivity activity, String browserIdToken, Handler handler) {
            this.activity = activity;
            this.browserIdToken = browserIdToken;
            this.handler = handler;
        }

        @Override
        public final void run() {
            // Each run creates a new Collector bound to this browser-id token.
            new Collector(this.browserIdToken).post(activity, new CollectorListener(this));
        }

    }

    private static final class CollectorListener implements Collector.Listener {

        /**
         * Back-reference to the task, through which the handler and activity are read.
         */
        final CollectorTask task;

        CollectorListener(CollectorTask task) {
            this.task = task;
        }

        @Override
        public final void onSuccess(JSONObject result) {
            // Both outcomes are posted to the handler rather than handled here, so presenter calls
            // happen on the main thread.
            this.task.handler.post(new CollectorSuccess(this));
        }

        @Override
        public final void onFail(Exception error) {
            this.task.handler.post(new CollectorFailure(this, error));
        }
    }

    private static final class CollectorSuccess implements Runnable {

        private CollectorListener listener;

        CollectorSuccess(CollectorListener listener) {
            this.listener = listener;
        }

        @Override
        public final void run() {
            // Collector success alone is not enough: the active session must still have network
            // data with a start-session response, which is passed on together with the current
            // language; if either is missing the presenter is told the session data is invalid.
            if (Singleton.getInstance(this.listener.task.activity).getActiveSessionNetworkData() != null &&
                    Singleton.getInstance(this.listener.task.activity).getActiveSessionNetworkData().getStartSessionResponse() != null) {
                this.listener.task.activity.presenter.initCollectorSuccessful(
                        Singleton.getInstance(this.listener.task.activity)
                                .getActiveSessionNetworkData()
                                .getStartSessionResponse(),
                        Singleton.getInstance(this.listener.task.activity).getLanguage());
            } else {
                this.listener.task.activity.presenter.onInvalidSessionData();
            }
        }
    }

    private static final class CollectorFailure implements Runnable {

        private CollectorListener listener;
        private Exception exception;

        CollectorFailure(CollectorListener listener, Exception exception) {
            this.listener = listener;
            this.exception = exception;
        }

        @Override
        public final void run() {
            // The collector's exception is handed to the presenter unchanged.
            this.listener.task.activity.presenter.initCollectorFailed(this.exception);
        }

    }
}
