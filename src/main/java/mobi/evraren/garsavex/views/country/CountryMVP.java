package mobi.evraren.garsavex.views.country;

import android.support.annotation.NonNull;

import java.util.List;

import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.mvp.MVPPresenter;
import mobi.evraren.garsavex.mvp.MVPView;

/**
 * Contract of the country screen: the view runs the Android calls, the model the requests and the
 * stored session data, and the presenter decides between them.
 */
public class CountryMVP {

    public interface View extends MVPView<Presenter> {

        void createNewView();

        void showProgress();

        void hideProgress();

        void showTitle();

        void hideTitle();

        /**
         * @param icon drawable resource of the search field's icon
         */
        void changeIcon(int icon);

        void focusOnEditText();

        void deleteSearchInput();

        void showNoDocumentSnackbar();

        void deletePreviousSessionFiles();

        void updateLanguage(@NonNull String language);

        /**
         * Runs the device-data collector; the answer comes back through
         * Presenter.initCollectorSuccessful or Presenter.initCollectorFailed.
         */
        void initCollector(@NonNull String browserIdToken);

        void initCountryView(@NonNull List<Country> countries);

        void openDocumentView(boolean preselectedCountry);

        void openLanguageView();

        void openError(int errorCode);

        void showConfirmExitDialog();

        void endAuthenticationWithCode(boolean isSuccess, int statusCode);
    }

    public interface Presenter extends MVPPresenter {

        /**
         * Shows the given countries without starting the session again; a stored preselected
         * country in them opens its document screen instead.
         */
        void startWithoutSessionStart(@NonNull List<Country> countries);

        void onStartSessionRequestSuccess(StartSessionResponse body);

        void onStartSessionRequestFailure(@NonNull Throwable error);

        void onBrowserIdSuccess(@NonNull String token);

        void onBrowserIdTokenError();

        void onBrowserIdError(@NonNull Throwable error);

        void initCollectorSuccessful(@NonNull StartSessionResponse startSessionResponse, String language);

        void initCollectorFailed(@NonNull Exception exception);

        void onRequestCountriesSuccess(@NonNull List<Country> countries);

        void onRequestCountriesFailed(@NonNull Throwable error);

        void onNetworkFailedError(@NonNull Throwable error, @NonNull String operation);

        void onInvalidSessionData();

        void onCountrySelected(@NonNull Country country);

        void onTextEdited(String text);

        void onSearchTouched();

        void onSearchIconTouched();

        void onShowKeyboard();

        void onHideKeyboard();

        void onLanguageClicked();

        void onLanguageChanged();

        void onBackPressed();

        void onExitConfirmed();

        void onExitCancelled();
    }

    public interface Model {

        void setPresenter(Presenter presenter);

        void makeStartSessionRequest();

        void saveStartSessionResponse(@NonNull StartSessionResponse body);

        void setServerFlags(StartSessionResponse.Verification.FeatureFlags featureFlags);

        void setPreselectedCountry(@NonNull String countryCode);

        String getPreselectedCountry();

        void initBrowserId();

        void requestCountries();

        void saveCountry(@NonNull Country selectedCountry);
    }
}
