/*
 * Sends one analytics event per call as an asynchronous request carrying the session id and an
 * EventRequestPayload that wraps the event. The request is enqueued and not awaited, so sendEvent
 * returns at once. Success, backend failure and network failure are each only logged, and a failed
 * event is not retried.
 */
package mobi.evraren.garsavex.analytics;

import mobi.evraren.garsavex.data.api.request.payload.EventRequestPayload;
import mobi.evraren.garsavex.network.RequestCallback;
import mobi.evraren.garsavex.network.GarsavexAPI;
import mobi.evraren.garsavex.util.Log;

import retrofit2.Call;
import retrofit2.Response;

public class AnalyticsRepository {
	private static final Log log = Log.getInstance(AnalyticsRepository.class);
	private GarsavexAPI.APIService apiService;

	public AnalyticsRepository(GarsavexAPI.APIService service) {
		this.apiService = service;
	}

	/**
	 * Callbacks can run after this method returns, so the event is captured as a final parameter
	 * for their log lines.
	 */
	final void sendEvent(final Event event, String session) {
		this.apiService.sendEvent(session, new EventRequestPayload(event)).enqueue(
				new RequestCallback<Void>() {

					@Override
					public void onSuccess(Call<Void> call, Response<Void> response) {
						log.d("Successfully sent the event: " + event);
					}

					@Override
					public void onFail(Call<Void> call, Throwable e) {
						log.d("Failed to send event to backend: " + event);
					}

					@Override
					public void onNetworkFail(Call<Void> call, Throwable e) {
						log.d("Failed to send event due to network error " + event);
					}
				});
	}
}
