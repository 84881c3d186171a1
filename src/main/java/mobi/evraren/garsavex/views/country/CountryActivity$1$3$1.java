package mobi.evraren.garsavex.views.country;

import mobi.evraren.garsavex.model.Singleton;

/**
 * Posted to the main thread when the collector succeeds. The collector's JSON result is not used;
 * the stored start-session response is passed instead.
 */
final class CountryActivity$1$3$1 implements Runnable {

    private CountryActivity$1$3 listener;

    CountryActivity$1$3$1(CountryActivity$1$3 listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Both checks guard the call; if either value is null, the presenter gets
        // onInvalidSessionData instead.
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
