package mobi.evraren.garsavex.util;

import org.webrtc.Loggable;
import org.webrtc.Logging;

/**
 * Injected into the WebRTC library so that its log lines go to the library's Log. Errors are
 * logged as errors, every other severity as debug lines.
 */
public class WebRtcLoggable implements Loggable {

    private final Log log;

    public WebRtcLoggable(Log log) {
        this.log = log;
    }

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        // For example tag "PeerConnection" and message "created" give "PeerConnection: created".
        if (severity == Logging.Severity.LS_ERROR) {
            log.e(tag + ": " + message);
        } else {
            log.d(tag + ": " + message);
        }
    }
}
