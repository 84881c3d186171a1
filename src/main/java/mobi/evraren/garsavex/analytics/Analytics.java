/*
 * Routes events to the backend through one process-wide session. setSession installs a repository
 * and session id, and logEvent forwards each event with that id. After clearSession, events are
 * only logged locally and dropped.
 */
package mobi.evraren.garsavex.analytics;

import mobi.evraren.garsavex.util.Log;

/**
 * Helper for logging pre-defined events.
 */
public class Analytics {

	private static final Log log = Log.getInstance(Analytics.class);
	private static volatile Analytics instance;

	private AnalyticsRepository repository;
	private String session;

	private Analytics(AnalyticsRepository repository, String session) {
		this.repository = repository;
		this.session = session;
	}

	public static void setSession(AnalyticsRepository repository, String session) {
		synchronized (Analytics.class) {
			instance = new Analytics(repository, session);
		}
	}

	public static void clearSession() {
		instance = null;
	}

	public static void logEvent(Event event) {
		if (instance == null) {
			log.d("Cannot log event. No active session.");
			return;
		}
		// Reads the shared instance into a local so the repository and session below come from one
		// session object.
		Analytics analytics = instance;
		analytics.repository.sendEvent(event, analytics.session);
	}


}
