/*
 * Process-wide holder of verification session state: the active cached session and its API
 * clients, the authentication flow session, network data from the start-session call, server
 * feature flags, the chosen country, language and consent. Sessions are persisted through
 * SharedPrefUtil and made active by setActiveSession, which clears all previous state before
 * building API clients and analytics from the session's base URL and token. A statically shared
 * offline timer marks a network timeout after 30 seconds and notifies the registered listener, or
 * the next one registered.
 */
package mobi.evraren.garsavex.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.garsavex.sdk.internal.Threads;

import java.io.File;
import java.util.List;
import java.util.Locale;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.AnalyticsRepository;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.data.CachedSessionData;
import mobi.evraren.garsavex.data.CachedSessions;
import mobi.evraren.garsavex.data.Country;
import mobi.evraren.garsavex.data.LibraryArguments;
import mobi.evraren.garsavex.data.api.request.SessionNetworkData;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.network.GarsavexAPI;
import mobi.evraren.garsavex.util.GeneralUtil;
import mobi.evraren.garsavex.util.LangUtils;
import mobi.evraren.garsavex.util.Log;
import mobi.evraren.garsavex.util.SharedPrefUtil;

public class Singleton {

    private static final Log log = Log.getInstance(Singleton.class);
    /**
     * Static so any call can cancel the running timer; at most one timer is kept referenced.
     */
    private static CountDownTimer offlineTimer;

    @SuppressLint("StaticFieldLeak")
    private static volatile Singleton instance;
    private CachedSessionData activeSessionData;
    private GarsavexAPI.APIService apiService;
    private GarsavexAPI.APIUploadService uploadService;
    private SessionNetworkData sessionNetworkData;
    private Country selectedCountry;
    private AuthenticationFlowSession authenticationFlowSession;
    private boolean sessionEnabled = true;
    private String language = "";
    private String tosUrl = "";
    private Context appContext;
    private NetworkTimeoutListener timeoutListener;
    private String preselectedCountry = "";
    private boolean acceptedPrivacyPolicy = false;
    private boolean networkTimedOut = false;
    private boolean sdkActive = true;
    /**
     * Starts as a default FeatureFlags so the isUse getters have an object to query before the
     * server's flags are set.
     */
    private StartSessionResponse.Verification.FeatureFlags serverFlags = new StartSessionResponse.Verification.FeatureFlags();

    private Singleton(Context appContext) {
        // Keeps the application context rather than the caller's so the long-lived instance does
        // not hold on to a screen.
        this.appContext = appContext == null ? null : appContext.getApplicationContext();
        this.sessionNetworkData = new SessionNetworkData();
    }

    public static Singleton getInstance(Fragment fragment) {
        // If this call creates the instance and the fragment has no activity, the null is accepted
        // and appContext stays null.
        return getInstance(fragment.getActivity());
    }


    /**
     * The context matters only to the call that creates the instance; later calls ignore it and
     * return the same object.
     */
    public static Singleton getInstance(Context context) {
        if (instance == null) {
            synchronized (Singleton.class) {
                if (instance == null) {
                    instance = new Singleton(context);
                }
            }
        }

        return instance;
    }

    public void startSession(@NonNull LibraryArguments libraryArguments,
                             @NonNull Locale locale) {
        // Only persists the arguments into the cached sessions; it does not make that session
        // active.
        addOrUpdateSession(libraryArguments);
    }

    /**
     * Deletes all files in the "garsavex" folder of the app's files directory.
     *
     * @param appCtx the context used for file retrieval
     */
    public void deleteImages(@NonNull Context appCtx) {
        // Only direct entries of the folder are deleted; the folder itself remains.
        File storagePath = new File(appCtx.getFilesDir(), "garsavex");
        if (storagePath.exists() && storagePath.isDirectory()) {
            //noinspection ConstantConditions
            for (File f : storagePath.listFiles()) {
                log.w("Deleting file: " + f.getPath());
                f.delete();
            }
        }
    }

    /**
     * Removes active session and cached network calls, so that a new session can be started afterwards.
     *
     * @param context The context calling the API.
     */
    public void endSession(ContextThemeWrapper context) {
        // Does not remove the session from the persisted cache, so setActiveSession can restore it
        // later.
        cleanUpSessionData();
    }

    /**
     * Set specific listener (from context) for receiving offline timeout network event
     *
     * @param listener the activity to be notified
     */
    @MainThread
    public void setOfflineTimeoutListener(@NonNull NetworkTimeoutListener listener) {
        Threads.requireMain();
        // A timeout that already happened is delivered at once and the listener is not stored.
        if (networkTimedOut) {
            listener.handleNetworkTimeout();
            return;
        }
        timeoutListener = listener;
    }

    /**
     * Remove specific network timeout event listener
     *
     * @param listener the activity to be compared to
     */
    @MainThread
    public void compareAndClearNetworkTimeoutListener(@NonNull NetworkTimeoutListener listener) {
        Threads.requireMain();
        // Reference comparison, so a screen being torn down clears the listener only if a newer
        // screen has not already replaced it.
        if (timeoutListener != listener) {
            return;
        }
        timeoutListener = null;
    }

    /**
     * Starts a timer to limit offline interval before upload fails.
     */
    public void startOfflineTimer() {
        // Runs 30 s, ticking every 1 s; for example, a tick at 29000 ms logs "29 seconds until
        // timeout". A timer still counting is cancelled first, so only the new one can fire.
        endOfflineTimer();
        offlineTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                log.d("Network connection gone, " + millisUntilFinished / 1000 + " seconds until timeout");
            }

            @Override
            public void onFinish() {
                log.d("Network connection timeout");
                // Recorded even without a listener so that the next setOfflineTimeoutListener call
                // is told immediately.
                networkTimedOut = true;
                if (timeoutListener != null) {
                    timeoutListener.handleNetworkTimeout();
                    // The timer has already finished, so this only drops the reference; without a
                    // listener the finished timer stays referenced until the next start or end
                    // call.
                    endOfflineTimer();
                }
            }
        }.start();
    }

    /**
     * Clears error flag caused by offline period timeout.
     */
    public void resetNetworkStatus() {
        // Does not stop a running timer, which can set the flag again when it finishes.
        networkTimedOut = false;
    }

    /**
     * Cancels and removes an existing offline timer.
     */
    public void endOfflineTimer() {
        if (offlineTimer != null) {
            offlineTimer.cancel();
            offlineTimer = null;
        }
    }

    /**
     * @return the current language code
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        log.d("Language changed from " + this.language + " to " + language);
        // Null or empty input falls back to en, so after any call getLanguage returns a non-empty
        // code; before the first call it is the initial empty string.
        if (TextUtils.isEmpty(language)) {
            this.language = "en";
        } else {
            this.language = language;
        }
    }

    public boolean isSessionValid() {
        // getActiveSessionData never returns null, so no null check on the session is needed; the
        // token and sessionEnabled decide.
        return getActiveSessionData().getLibraryArguments() != null
                && !LangUtils.isStringEmpty(getActiveSessionData().getLibraryArguments().getSessionToken())
                && sessionEnabled;
    }

    public void cleanUpSessionData() {
        Analytics.clearSession();
        // Delete all locally stored files & reset flow to initial state.
        resetAuthenticationFlow(true);
        this.authenticationFlowSession = null;
        this.sessionNetworkData = new SessionNetworkData();
        resetNetworkStatus();
    }

    public void setupCleanSession(CachedSessionData sessionData) {
        cleanUpSessionData();

        setActiveSessionData(sessionData);

        // A null sessionData leaves apiService and uploadService from the previous session in
        // place.
        if (activeSessionData != null) {
            apiService = GarsavexAPI.createApiServiceClient(sessionData.getLibraryArguments().getBaseUrl());
            uploadService = GarsavexAPI.createAPIUploadServiceClient(sessionData.getLibraryArguments().getBaseUrl());
            //setup analytics session
            AnalyticsRepository analyticsRepository = new AnalyticsRepository(apiService);
            Analytics.setSession(analyticsRepository, activeSessionData.getLibraryArguments().getSessionToken());
        }
    }

    public SessionNetworkData getActiveSessionNetworkData() {
        if (sessionNetworkData == null) {
            sessionNetworkData = new SessionNetworkData();
        }
        return sessionNetworkData;
    }

    public GarsavexAPI.APIService getGarsavexApiService() {
        return apiService;
    }

    public GarsavexAPI.APIUploadService getGarsavexApiUploadService() {
        return uploadService;
    }

    public boolean setActiveSession(String sessionToken) {
        // On a miss the active session is cleared without the rest of the cleanup, and later
        // getActiveSessionData calls return a fresh placeholder.
        CachedSessionData foundSession = SharedPrefUtil.getCachedSessions(appContext).getSessionByToken(sessionToken);
        if (foundSession == null) {
            activeSessionData = null;
            return false;
        }
        setupCleanSession(foundSession);
        return true;
    }

    public boolean isSessionCached(String sessionToken) {
        return SharedPrefUtil.getCachedSessions(appContext).getSessionByToken(sessionToken) != null;
    }

    public void addOrUpdateSession(LibraryArguments newLibraryArguments) {
        // Loads the persisted sessions, merges these arguments in and writes the whole set back.
        CachedSessions cachedSessions = SharedPrefUtil.getCachedSessions(appContext);
        cachedSessions.addOrUpdateSession(newLibraryArguments);
        SharedPrefUtil.setCachedSessions(appContext, cachedSessions);
    }

    @NonNull
    public CachedSessionData getActiveSessionData() {
        // Lazily creates a placeholder with empty arguments so callers never get null; the
        // placeholder stays active until replaced.
        if (activeSessionData == null) {
            activeSessionData = new CachedSessionData(new LibraryArguments());
        }
        return activeSessionData;
    }

    public void setActiveSessionData(CachedSessionData activeSessionData) {
        this.activeSessionData = activeSessionData;
    }

    @Nullable
    public AuthenticationFlowSession getAuthenticationFlowSession() {
        return authenticationFlowSession;
    }

    public void setAuthenticationFlowSession(AuthenticationFlowSession authenticationFlowSession) {
        this.authenticationFlowSession = authenticationFlowSession;
    }

    /**
     * Photo state lives on the AuthenticationFlowStep constants themselves, so it is shared by
     * every flow and is cleared here even for steps the current flow never used.
     */
    public void resetAuthenticationFlow(boolean deleteLocalFiles) {

        if (deleteLocalFiles) {
            log.d("deleteLocalFilesForActiveSession");
            // Files are deleted only when a flow session exists; the step references below are
            // cleared either way.
            if (authenticationFlowSession != null) {
                List<AuthenticationFlowStep> allSteps = authenticationFlowSession.getSteps();
                for (AuthenticationFlowStep step : allSteps) {
                    GeneralUtil.deleteFile(step.getFirstPhotoFile());
                    GeneralUtil.deleteFile(step.getSecondPhotoFile());
                }
            }
        }

        // Set all photo steps to initial state.
        AuthenticationFlowStep[] resettableSteps = new AuthenticationFlowStep[]{
                AuthenticationFlowStep.TAKE_PORTRAIT_WITH_DOCUMENT,
                AuthenticationFlowStep.TAKE_PORTRAIT_WITH_PASSPORT,
                AuthenticationFlowStep.TAKE_PORTRAIT,
                AuthenticationFlowStep.TAKE_PHOTO_OF_PASSPORT,
                AuthenticationFlowStep.TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE,
                AuthenticationFlowStep.TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE
        };
        for (AuthenticationFlowStep step : resettableSteps) {
            step.clearFirstPhotoFile();
            step.clearSecondPhotoFile();
            step.clearInstructionShown();
        }
    }

    public void setServerFlags(StartSessionResponse.Verification.FeatureFlags serverFlags) {
        this.serverFlags = serverFlags;
    }

    public String getTosUrl() {
        return tosUrl;
    }

    public void setTosUrl(String url) {
        tosUrl = url;
    }

    public boolean isUseWebRTC() {
        return serverFlags.isWebrtcSdk();
    }

    public boolean isUseDocSelfie() {
        return serverFlags.isShowPortraitDocumentSdk();
    }

    public boolean isUseHowTo() {
        return serverFlags.isShowHowTo();
    }

    public void deactivateSDK() {
        sdkActive = false;
    }

    public boolean isSDKActive() {
        return sdkActive;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    /**
     * Sets selectedCountry; if the country supports the preselected document type,
     * the selection is limited to that document type.
     *
     * @param countryToSelect the country to select
     */
    public void setSelectedCountry(@NonNull Country countryToSelect) {
        // Requires start-session data to be loaded, since the chain assumes the response and its
        // verification are present.
        String preselectedDocumentType = getActiveSessionNetworkData().getStartSessionResponse().getVerification().getPreselectedDocumentType();

        if (!TextUtils.isEmpty(preselectedDocumentType)) {
            // Case-insensitive match: a preselected type of ID_CARD and a country offering id_card
            // and passport yields a copy of the country whose only document is ID_CARD, in the
            // preselected spelling. With no match or no preselection the country is stored as
            // given.
            for (String docType : countryToSelect.getDocs()) {
                if (docType.equalsIgnoreCase(preselectedDocumentType)) {
                    // Create a new object instead of modifying the given country.
                    selectedCountry = new Country(countryToSelect.getCode(), countryToSelect.getName(), new String[]{preselectedDocumentType});
                    return;
                }
            }
        }
        selectedCountry = countryToSelect;
    }

    public boolean isAcceptedPP() {
        return acceptedPrivacyPolicy;
    }

    public void setAcceptedPP(boolean acceptedPP) {
        acceptedPrivacyPolicy = acceptedPP;
    }

    public String getPreselectedCountry() {
        return preselectedCountry;
    }

    public void setPreselectedCountry(String preselectedCountry) {
        this.preselectedCountry = preselectedCountry;
    }

    /**
     * Receives the offline network timeout event.
     */
    public interface NetworkTimeoutListener {
        void handleNetworkTimeout();
    }
}
