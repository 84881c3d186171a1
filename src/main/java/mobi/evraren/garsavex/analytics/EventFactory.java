package mobi.evraren.garsavex.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One factory per event that the library logs. Each names its event; what the caller passes
 * travels as the event's message.
 */
public class EventFactory {

    private static final String TYPE_INFO = "info";
    private static final String TYPE_ERROR = "error";

    private static final String FEATURE_SESSION = "session";
    private static final String FEATURE_DOCUMENT_SELECTION = "document_selection";
    private static final String FEATURE_LANGUAGE = "language";
    private static final String FEATURE_CAMERA = "camera";
    private static final String FEATURE_PREVIEW = "preview";

    /**
     * @param photoContext the step's photo context, e.g. "document-front"
     */
    public static Event photoCaptured(@Nullable String photoContext) {
        return new Event("photo_captured", photoContext, TYPE_INFO, FEATURE_CAMERA);
    }

    public static Event faceApproved() {
        return new Event("face_approved", TYPE_INFO, FEATURE_PREVIEW);
    }

    public static Event faceDocApproved() {
        return new Event("face_doc_approved", TYPE_INFO, FEATURE_PREVIEW);
    }

    public static Event docFrontApproved() {
        return new Event("doc_front_approved", TYPE_INFO, FEATURE_PREVIEW);
    }

    public static Event docBackApproved() {
        return new Event("doc_back_approved", TYPE_INFO, FEATURE_PREVIEW);
    }

    /**
     * @param documentType the key of the chosen document, e.g. "PASSPORT"
     */
    public static Event documentTypeSelected(String documentType) {
        return new Event("document_type_selected", documentType, TYPE_INFO, FEATURE_DOCUMENT_SELECTION);
    }

    public static Event privacyPolicyOpened() {
        return new Event("privacy_policy_opened", TYPE_INFO, FEATURE_DOCUMENT_SELECTION);
    }

    public static Event flowStarted() {
        return new Event("flow_started", TYPE_INFO, FEATURE_SESSION);
    }

    /**
     * The one event that carries the device information.
     */
    public static Event sessionStarted() {
        return new Event("session_started", TYPE_INFO, FEATURE_SESSION, new DeviceInfo());
    }

    public static Event languageSelected(String languageCode) {
        return new Event("language_selected", languageCode, TYPE_INFO, FEATURE_LANGUAGE);
    }

    /**
     * @param operation where the error was caught; it leads the message, followed by the stack
     *                  trace
     */
    public static Event errorCaptured(@NonNull Throwable throwable, String operation) {
        return new Event("error_captured", operation + ": " + getStackTrace(throwable), TYPE_ERROR, FEATURE_SESSION);
    }

    /**
     * For an uncaught exception; the message is its stack trace.
     */
    public static Event crashCaptured(@NonNull Throwable throwable) {
        return new Event("crash_captured", getStackTrace(throwable), TYPE_ERROR, FEATURE_SESSION);
    }

    private static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
