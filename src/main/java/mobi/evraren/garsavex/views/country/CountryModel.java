/*
 * Handles the data side of country selection: it sends the start-session, browser-id and countries
 * requests through the Singleton's API service and stores results and selections in the Singleton.
 * Each request uses the session token from the active session's library arguments and reports back
 * asynchronously to the presenter, with separate paths for success, failure and network failure.
 * The presenter is supplied through setPresenter rather than the constructor, so it has to be set
 * before any callback arrives.
 */
package mobi.evraren.garsavex.views.country;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.api.request.response.BrowserIdResponse;
import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.network.RequestCallback;
import mobi.evraren.garsavex.util.GeneralUtil;
import mobi.evraren.garsavex.util.LangUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Model for the country selection screen.
 */

public class CountryModel implements CountryMVP.Model {

    /**
     * Set after construction; every request callback dereferences it, so a null presenter makes a
     * callback throw NullPointerException.
     */
    private CountryMVP.Presenter presenter;
    private Singleton singleton;

    public CountryModel(@NonNull Singleton singleton) {
        this.singleton = singleton;
    }

    @Override
    public void setPresenter(CountryMVP.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void makeStartSessionRequest() {
        singleton
                .getGarsavexApiService()
                .startSession(singleton.getActiveSessionData().getLibraryArguments().getSessionToken())
                .enqueue(new RequestCallback<StartSessionResponse>() {
                    @Override
                    public void onSuccess(Call<StartSessionResponse> call, Response<StartSessionResponse> response) {
                        // response.body() is passed on as is, with no null check here.
                        presenter.onStartSessionRequestSuccess(response.body());

                    }

                    @Override
                    public void onFail(Call<StartSessionResponse> call, Throwable error) {
                        presenter.onStartSessionRequestFailure(error);
                    }

                    @Override
                    public void onNetworkFail(Call<StartSessionResponse> call, Throwable error) {
                        // The second argument labels which request failed.
                        presenter.onNetworkFailedError(error, "makeStartSessionRequest()");
                    }
                });
    }

    @Override
    public void setServerFlags(StartSessionResponse.Verification.FeatureFlags featureFlags) {
        singleton.setServerFlags(featureFlags);
    }

    @Override
    public void initBrowserId() {
        singleton.getGarsavexApiService()
                .getBrowserIdProbityToken(singleton.getActiveSessionData().getLibraryArguments().getSessionToken())
                .enqueue(new RequestCallback<BrowserIdResponse>() {
                    @Override
                    public void onSuccess(Call<BrowserIdResponse> call, Response<BrowserIdResponse> response) {
                        BrowserIdResponse res = response.body();
                        // The response is stored even when it is null or has no token, before the
                        // token is checked.
                        singleton.getActiveSessionNetworkData().setBrowserIdResponse(res);
                        // TextUtils.isEmpty covers both null and the empty string, so a body whose
                        // token is either goes to onBrowserIdTokenError rather than to success.
                        if (res != null && !TextUtils.isEmpty(res.getToken())) {
                            presenter.onBrowserIdSuccess(res.getToken());
                        } else {
                            presenter.onBrowserIdTokenError();
                        }
                    }

                    @Override
                    public void onFail(Call<BrowserIdResponse> call, Throwable error) {
                        presenter.onBrowserIdError(error);
                    }

                    @Override
                    public void onNetworkFail(Call<BrowserIdResponse> call, Throwable error) {
                        presenter.onNetworkFailedError(error, "Init browser id");
                    }
                });
    }

    @Override
    public void requestCountries() {
        singleton.getGarsavexApiService()
                .getCountries(singleton.getActiveSessionData().getLibraryArguments().getSessionToken(), singleton.getLanguage())
                .enqueue(new RequestCallback<CountriesResponse>() {
                    @Override
                    public void onSuccess(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                        if (response.body() != null) {
                            // Cached before mapping; CountryActivity reuses this cached response
                            // on a first launch to skip the session start.
                            singleton.getActiveSessionNetworkData().setCountriesResponse(response.body());
                            presenter.onRequestCountriesSuccess(GeneralUtil.mapCountryObject(response.body().getData()));
                        } else {
                            // A missing body is routed through this callback's own onFail, so the
                            // presenter sees it as onRequestCountriesFailed with the message
                            // "Response has no body".
                            onFail(call, new Throwable("Response has no body"));
                        }
                    }

                    @Override
                    public void onFail(Call<CountriesResponse> call, Throwable error) {
                        presenter.onRequestCountriesFailed(error);
                    }

                    @Override
                    public void onNetworkFail(Call<CountriesResponse> call, Throwable error) {
                        presenter.onNetworkFailedError(error, "Request countries");
                    }
                });
    }

    @Override
    public void saveCountry(@NonNull Country selectedCountry) {
        singleton.setSelectedCountry(selectedCountry);
    }

    @Override
    public void saveStartSessionResponse(@NonNull StartSessionResponse body) {
        singleton.getActiveSessionNetworkData().setStartSessionResponse(body);
        // body.getVerification() must not be null, or reading the terms URL throws
        // NullPointerException.
        String tosUrl = body.getVerification().getTosUrl();
        // When LangUtils reports the URL empty, the empty string is stored instead of the raw
        // value that came back.
        singleton.setTosUrl(LangUtils.isStringEmpty(tosUrl) ? "" : tosUrl);
    }

    @Override
    public void setPreselectedCountry(@NonNull String countryCode) {
        singleton.setPreselectedCountry(countryCode);
    }

    @Override
    public String getPreselectedCountry() {
        return singleton.getPreselectedCountry();
    }

}
