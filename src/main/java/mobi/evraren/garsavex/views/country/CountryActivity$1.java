package mobi.evraren.garsavex.views.country;

import android.os.Handler;

import io.probity.sdk.Collector;

/**
 * Runs on the background thread started by initCollector. The handler and activity stay reachable
 * for the result callbacks.
 */
final class CountryActivity$1 implements Runnable {

    private String sessionToken;
    final Handler handler;
    final CountryActivity activity;

    CountryActivity$1(CountryActivity activity, String sessionToken, Handler handler) {
        this.activity = activity;
        this.sessionToken = sessionToken;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Each run creates a new Collector bound to this session token.
        new Collector(this.sessionToken).post(activity, new CountryActivity$1$3(this));
    }

}
