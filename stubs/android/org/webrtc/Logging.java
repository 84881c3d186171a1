// Stand-in for the WebRTC library's class org.webrtc.Logging: the severities the code names, and
// the injected logger that the stand-in engine writes its own lines to.
package org.webrtc;

public class Logging {

    public enum Severity { LS_VERBOSE, LS_ERROR }

    private static volatile Loggable loggable;
    private static volatile Severity minSeverity = Severity.LS_ERROR;

    static void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        minSeverity = severity;
    }

    static void d(String tag, String message) {
        Loggable target = loggable;
        if (target != null && minSeverity == Severity.LS_VERBOSE) {
            target.onLogMessage(message, Severity.LS_VERBOSE, tag);
        }
    }

    static void e(String tag, String message) {
        Loggable target = loggable;
        if (target != null) {
            target.onLogMessage(message, Severity.LS_ERROR, tag);
        }
    }
}
