package mobi.evraren.garsavex.views.country;

import io.probity.sdk.Collector;

import org.json.JSONObject;

/**
 * Collector callbacks post work onto the task's main-looper handler, so presenter calls never run
 * on the collector's thread.
 */
final class CountryActivity$1$3 implements Collector.Listener {

    final CountryActivity$1 task;

    CountryActivity$1$3(CountryActivity$1 task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        this.task.handler.post(new CountryActivity$1$3$1(this));
    }

    @Override
    public final void onFail(Exception error) {
        this.task.handler.post(new CountryActivity$1$3$3(this, error));
    }
}
