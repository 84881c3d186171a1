/*
 * Every step of the start hands off through a callback: the model answers the session start, the
 * browser id and the countries, and the view answers the collector, so each step is begun in the
 * handler of the step before it. Two fields hold state across calls. preselectedCountry decides
 * whether the list is shown or skipped, and searchText decides what the search icon does. Each
 * failure handler opens one error screen and then logs an analytics event. Session start fails
 * with ERROR_SESSION, network failures with ERROR_NETWORK, and the rest with ERROR_SYSTEM.
 */
package mobi.evraren.garsavex.views.country;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.util.LangUtils;
import mobi.evraren.garsavex.util.LanguageUtil;
import mobi.evraren.garsavex.util.Log;

/**
 * Starts the session and then leads the country choice. The start runs in order: session start,
 * browser id, device-data collector, countries; each failure opens the error that names it.
 */
public class CountryPresenter implements CountryMVP.Presenter {

    private static final Log log = Log.getInstance(CountryPresenter.class.getSimpleName());

    /**
     * Both are set once in the constructor and never replaced.
     */
    private CountryMVP.View view;
    private CountryMVP.Model model;

    /**
     * Code of the country the session comes with, or null; set once the collector has run, or from
     * the stored one when the stored countries are shown.
     */
    private String preselectedCountry;

    /**
     * What the search field holds; the search icon clears it when it is not empty.
     */
    private String searchText = "";

    /**
     * Both sides get this presenter here, so their callbacks reach it only after construction;
     * start or startWithoutSessionStart must come later.
     */
    public CountryPresenter(CountryMVP.View view, CountryMVP.Model model) {
        this.view = view;
        this.model = model;
        this.view.setPresenter(this);
        this.model.setPresenter(this);
    }

    @Override
    public void start() {
        log.d("start(), starting the session");
        view.createNewView();
        // The progress stays visible through the whole chain; only the country list
        // (onRequestCountriesSuccess) hides it, and an error or the document screen replaces it
        // instead.
        view.showProgress();
        // The files of an earlier session are removed before the new session is asked for.
        view.deletePreviousSessionFiles();
        model.makeStartSessionRequest();
    }

    @Override
    public void startWithoutSessionStart(@NonNull List<Country> countries) {
        log.d("startWithoutSessionStart(), showing the stored countries");
        view.createNewView();
        // initCollectorSuccessful stores "" when there is none, so an empty value here means the
        // full list is shown.
        preselectedCountry = model.getPreselectedCountry();
        onRequestCountriesSuccess(countries);
    }

    @Override
    public void onStartSessionRequestSuccess(StartSessionResponse body) {
        log.d("onStartSessionRequestSuccess()");
        // A response without a body or verification counts as invalid data (ERROR_SYSTEM, not
        // ERROR_SESSION), and nothing is saved.
        if (body == null || body.getVerification() == null) {
            onInvalidSessionData();
            return;
        }
        // The response and its flags are stored before the browser id is asked for, so later steps
        // can read them.
        model.saveStartSessionResponse(body);
        model.setServerFlags(body.getVerification().getFeatureFlags());
        model.initBrowserId();
    }

    @Override
    public void onStartSessionRequestFailure(@NonNull Throwable error) {
        log.d("Session start failed, opening error - SESSION", error);
        view.openError(GarsavexConstants.ERROR_SESSION);

        Analytics.logEvent(EventFactory.errorCaptured(error, "onStartSessionRequestFailure()"));
    }

    @Override
    public void onBrowserIdSuccess(@NonNull String token) {
        log.d("onBrowserIdSuccess(), running the collector");
        // The token goes to the view's collector, whose answer comes back through
        // initCollectorSuccessful or initCollectorFailed.
        view.initCollector(token);
    }

    @Override
    public void onBrowserIdTokenError() {
        log.d("Browser id response has no token, opening error - SYSTEM");
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        // No exception exists for a missing token, so one is made to carry the message into
        // analytics.
        Analytics.logEvent(EventFactory.errorCaptured(
                new Throwable("Browser id response has no token"), "onBrowserIdTokenError()"));
    }

    @Override
    public void onBrowserIdError(@NonNull Throwable error) {
        log.d("Browser id request failed, opening error - SYSTEM", error);
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        Analytics.logEvent(EventFactory.errorCaptured(error, "onBrowserIdError()"));
    }

    /**
     * Stores the preselected country and sets the language before the countries are loaded, so
     * their names come in that language.
     */
    @Override
    public void initCollectorSuccessful(@NonNull StartSessionResponse startSessionResponse, String language) {
        log.d("initCollectorSuccessful(), requesting countries");
        preselectedCountry = startSessionResponse.getVerification().getPreselectedCountry();
        // The model always gets a non-null string: "" when the session brings no country.
        model.setPreselectedCountry(LangUtils.isStringEmpty(preselectedCountry) ? "" : preselectedCountry);
        view.updateLanguage(chooseLanguage(language));
        model.requestCountries();
    }

    /**
     * The language chosen before, else the device's when the library has it, else English.
     */
    private static String chooseLanguage(String chosen) {
        // A language chosen before wins even if the device has another.
        if (!LangUtils.isStringEmpty(chosen)) {
            return chosen;
        }
        String device = Locale.getDefault().getLanguage();
        // Example: with nothing chosen and a device language "xx" that is not in the supported
        // codes, this gives "en".
        return Arrays.asList(LanguageUtil.getSupportedLanguageCodes()).contains(device) ? device : "en";
    }

    @Override
    public void initCollectorFailed(@NonNull Exception exception) {
        log.d("Collector failed, opening error - SYSTEM", exception);
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        Analytics.logEvent(EventFactory.errorCaptured(exception, "initCollectorFailed()"));
    }

    /**
     * A preselected country that is in the list skips the choice: the document screen opens as
     * the root of the flow.
     */
    @Override
    public void onRequestCountriesSuccess(@NonNull List<Country> countries) {
        log.d("onRequestCountriesSuccess(), " + countries.size() + " countries");
        // The match ignores case, so "de" matches a code "DE". The first match is saved, and the
        // progress is left shown since the screen moves on. With no match the full list is shown.
        if (!LangUtils.isStringEmpty(preselectedCountry)) {
            for (Country country : countries) {
                if (preselectedCountry.equalsIgnoreCase(country.getCode())) {
                    model.saveCountry(country);
                    view.openDocumentView(true);
                    return;
                }
            }
        }
        view.initCountryView(countries);
        view.hideProgress();
    }

    @Override
    public void onRequestCountriesFailed(@NonNull Throwable error) {
        log.d("Countries request failed, opening error - SYSTEM", error);
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        Analytics.logEvent(EventFactory.errorCaptured(error, "onRequestCountriesFailed()"));
    }

    @Override
    public void onNetworkFailedError(@NonNull Throwable error, @NonNull String operation) {
        log.d("Network failure in " + operation + ", opening error - NETWORK", error);
        view.openError(GarsavexConstants.ERROR_NETWORK);

        Analytics.logEvent(EventFactory.errorCaptured(error, operation));
    }

    @Override
    public void onInvalidSessionData() {
        log.d("Session data is invalid, opening error - SYSTEM");
        view.openError(GarsavexConstants.ERROR_SYSTEM);

        Analytics.logEvent(EventFactory.errorCaptured(
                new Throwable("Invalid session data in country selection"), "onInvalidSessionData()"));
    }

    @Override
    public void onCountrySelected(@NonNull Country country) {
        log.d("onCountrySelected(" + country + ")");
        // A country with no documents is not saved; the user stays on the list and sees a
        // snackbar.
        if (country.getDocs().length == 0) {
            view.showNoDocumentSnackbar();
            return;
        }
        model.saveCountry(country);
        view.openDocumentView(false);
    }

    @Override
    public void onTextEdited(String text) {
        // Null is kept as "", so searchText is never null and onSearchIconTouched can call
        // isEmpty.
        searchText = text == null ? "" : text;
        view.changeIcon(searchText.isEmpty() ? android.R.drawable.ic_menu_search : R.drawable.vrff_ic_close);
    }

    @Override
    public void onSearchTouched() {
        log.d("onSearchTouched()");
        view.focusOnEditText();
    }

    @Override
    public void onSearchIconTouched() {
        log.d("onSearchIconTouched()");
        // The icon is the clear icon while there is text.
        if (searchText.isEmpty()) {
            view.focusOnEditText();
        } else {
            view.deleteSearchInput();
        }
    }

    @Override
    public void onShowKeyboard() {
        // The title gives way to the keyboard and comes back in onHideKeyboard.
        view.hideTitle();
    }

    @Override
    public void onHideKeyboard() {
        view.showTitle();
    }

    @Override
    public void onLanguageClicked() {
        log.d("onLanguageClicked()");
        view.openLanguageView();
    }

    /**
     * Loads the countries again, since their names come from the server in the language.
     */
    @Override
    public void onLanguageChanged() {
        log.d("onLanguageChanged(), reloading countries");
        view.showProgress();
        // The reload goes through onRequestCountriesSuccess again, so a preselected country found
        // in the new list opens the document screen instead of the list.
        model.requestCountries();
    }

    @Override
    public void onBackPressed() {
        log.d("onBackPressed(), showing confirm exit dialog");
        view.showConfirmExitDialog();
    }

    @Override
    public void onExitConfirmed() {
        log.d("onExitConfirmed()");
        // Leaving by the user ends the flow as a failure with the user-cancelled status.
        view.endAuthenticationWithCode(false, GarsavexConstants.STATUS_USER_CANCELED);
    }

    @Override
    public void onExitCancelled() {
        log.d("onExitCancelled()");
    }
}
