package mobi.evraren.garsavex.data;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.VisibleForTesting;

import java.util.Locale;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.network.NetworkChangeReceiver;
import mobi.evraren.garsavex.util.Log;
import mobi.evraren.garsavex.util.LogAccess;
import mobi.evraren.garsavex.views.country.CountryActivity;

import okhttp3.HttpUrl;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Garsavex {

    private static final Log log = Log.getInstance(Garsavex.class);

    public static void setLoggingImplementation(LogAccess logAccess) {
        Log.setImplementation(logAccess);
    }

    public static class Builder {
        /**
         * The handler that setNewUnhandledExceptionHandler installed last.
         */
        private static Thread.UncaughtExceptionHandler crashHandler;
        /**
         * The application that the network change receiver is registered on.
         */
        private static Application receiverApplication;

        private LibraryArguments libraryArguments;

        /**
         * The base URL is reduced to its root before it is stored, so only scheme, host and port
         * reach the session arguments.
         */
        public Builder(String baseUrl, String sessionToken) {
            String sanitizedBaseUrl = sanitizeBaseUrl(baseUrl);
            this.libraryArguments = new LibraryArguments(sanitizedBaseUrl, sessionToken, "release_silent");
        }


        /**
         * The value is ignored and the builder is returned, so chained calls still compile.
         */
        @Deprecated
        public Builder setBackgroundImage(@DrawableRes int backgroundImage) {
            return this;
        }

        @Deprecated
        public Builder setCustomColorSchema(ColorSchema colorSchema) {
            return this;
        }

        public Builder setVideoLoggingLevel(String level) {
            libraryArguments.setWebRtcLogLevel(level);
            return this;
        }

        @VisibleForTesting static String sanitizeBaseUrl(String baseUrl) {
            final HttpUrl parsedBaseUrl = HttpUrl.parse(baseUrl);
            if(parsedBaseUrl == null){
                throw new IllegalArgumentException("Malformed URL '" + baseUrl + "'");
            }
            // A "/v1" path only produces a warning and does not stop the launch. The exception
            // object is passed just to log a stack trace.
            if(parsedBaseUrl.pathSegments().contains("v1")) {
                android.util.Log.w("Garsavex", new IllegalArgumentException("Using incorrect Garsavex baseUrl containing '/v1'. This may break in the future."));
            }
            return parsedBaseUrl.newBuilder().encodedPath("/").query(null).fragment(null).build().toString();
        }

        /**
         * The receiver is registered on the application, so it outlives the calling activity. A
         * later launch on the same application keeps the one registered.
         */
        private void registerNetworkChangeReceiver(Activity activity) {
            if (activity.getApplication() == receiverApplication) {
                return;
            }
            receiverApplication = activity.getApplication();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.getApplication().registerReceiver(new NetworkChangeReceiver(), intentFilter);
        }

        /**
         * set default crash handler for better capturing crash information
         */
        private void setNewUnhandledExceptionHandler(Activity activity) {
            // The previous handler is captured so it can still run after logging, which keeps the
            // platform's normal crash handling. A later launch finds the library's handler in place
            // and leaves it, so a crash is logged once.
            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (defaultUncaughtExceptionHandler != null && defaultUncaughtExceptionHandler == crashHandler) {
                return;
            }
            Thread.setDefaultUncaughtExceptionHandler(crashHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Thread thread, final Throwable e) {
                    // A crash is recorded only while the SDK is active. The previous handler runs
                    // either way.
                    if (Singleton.getInstance(activity).isSDKActive()) {
                        Analytics.logEvent(EventFactory.crashCaptured(e));
                    }
                    defaultUncaughtExceptionHandler.uncaughtException(thread, e);
                }
            });
        }


        /**
         * Launch as a activity.
         * You must handle the response in your activity's onActivityResult(int requestCode, int resultCode, Intent data)
         * e.g.
         * <p>
         * if(requestCode == requestCodeGarsavex) {
         * if(resultCode == GarsavexConstants.STATUS_USER_FINISHED) {
         * // Will happen after very user (after submit, or after done, or offboarded user)
         * String sessionUrl = data.getStringExtra(GarsavexConstants.INTENT_EXTRA_SESSION_URL);
         * <p>
         * // application specific flow in here
         * showSubmittedInFragment(sessionUrl);
         * visibilityOfFragmentHome();
         * }
         * <p>
         * if(resultCode == GarsavexConstants.STATUS_ERROR_SESSION) {
         * // session expired
         * // See if session is still valid through data.getStringExtra(GarsavexConstants.INTENT_EXTRA_SESSION_URL)
         * }
         * <p>
         * if(resultCode == GarsavexConstants.STATUS_USER_CANCELED) {
         * // User canceled, session is no longer valid
         * }
         * }
         * <p>
         * }
         */
        public void launch(final Activity activity, int requestCode) {
            log.d("launch() called with: activity = [" + activity + "], requestCode = [" + requestCode + "]");
            Singleton.getInstance(activity).startSession(libraryArguments, Locale.getDefault());
            setNewUnhandledExceptionHandler(activity);
            registerNetworkChangeReceiver(activity);
            // The country screen is started last, after the session, the handler and the receiver
            // exist. The caller receives the result in onActivityResult with this request code.
            activity.startActivityForResult(CountryActivity.getIntent(activity, libraryArguments.getSessionToken()), requestCode);
        }


    }
}
