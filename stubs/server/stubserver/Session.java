// Part of the stand-in for the verification server (see StubServer), for local runs and tests.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One verification session: what the host's backend created it with and everything the library
 * sent for it. Every member is used from the HTTP and socket.io threads, hence synchronized.
 */
final class Session {

    /** The statuses in the order a session goes through them. */
    static final List<String> STATUS_ORDER = Arrays.asList("created", "started", "submitted");

    /** Status change outcomes. */
    enum StatusChange { ACCEPTED, UNKNOWN, OUT_OF_ORDER }

    /**
     * Each session draws three independent random UUIDs at construction; none is derived from
     * another or from the constructor arguments.
     */
    final String token = UUID.randomUUID().toString();
    final String verificationId = UUID.randomUUID().toString();
    final String browserIdToken = UUID.randomUUID().toString();
    /**
     * Never handed out as is: verification answers a deepCopy each time, so a caller that edits an
     * answer leaves these flags unchanged.
     */
    private final JsonObject featureFlags;
    private final String tosUrl;
    private final String preselectedCountry;
    private final String preselectedDocumentType;

    /**
     * The history never empties, because it starts with "created" and changeStatus only appends,
     * so status() can always read its last entry.
     */
    private final List<String> statusHistory = new ArrayList<>(Arrays.asList("created"));
    private final List<JsonObject> events = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    /**
     * How many times start was called; toJson reports it as starts.
     */
    private int starts;
    private String countriesLanguage;
    private String selectedCountry;
    private String selectedDocumentType;
    /**
     * These three counters are only raised by the signaling methods below and are read back in
     * toJson under "signaling".
     */
    private int signalingConnections;
    private int offers;
    private int iceCandidates;

    /**
     * One uploaded photo with its context and what the checks found.
     */
    static final class Upload {
        final String context;
        final byte[] file;
        final int width;
        final int height;
        final Map<String, Boolean> checks;

        Upload(String context, byte[] file, int width, int height, Map<String, Boolean> checks) {
            this.context = context;
            this.file = file;
            this.width = width;
            this.height = height;
            this.checks = checks;
        }

        /**
         * True only when there is at least one check and none failed, so an upload built with an
         * empty check map counts as not combined.
         */
        boolean combined() {
            return !checks.isEmpty() && !checks.containsValue(false);
        }
    }

    /**
     * The four arguments are kept as given; featureFlags must not be null, since verification and
     * toJson call deepCopy on it.
     */
    Session(JsonObject featureFlags, String tosUrl, String preselectedCountry, String preselectedDocumentType) {
        this.featureFlags = featureFlags;
        this.tosUrl = tosUrl;
        this.preselectedCountry = preselectedCountry;
        this.preselectedDocumentType = preselectedDocumentType;
    }

    /**
     * The verification that start session answers.
     */
    synchronized JsonObject start(String signalingUrl) {
        // The count rises before the answer is built; repeated starts answer the same id, flags
        // and preselections, and only the signaling URL can differ.
        starts++;
        return verification(signalingUrl);
    }

    /**
     * Shared by start and toJson. It is not synchronized itself and is only called from those two
     * synchronized methods.
     */
    private JsonObject verification(String signalingUrl) {
        JsonObject verification = new JsonObject();
        verification.addProperty("id", verificationId);
        verification.addProperty("tos_url", tosUrl);
        verification.addProperty("preselected_document_type", preselectedDocumentType);
        verification.addProperty("preselected_country", preselectedCountry);
        verification.addProperty("signaling_url", signalingUrl);
        verification.add("feature_flags", featureFlags.deepCopy());
        return verification;
    }

    /**
     * Keeps only the latest language; an earlier request is overwritten.
     */
    synchronized void countriesRequested(String language) {
        countriesLanguage = language;
    }

    /**
     * Both values are stored as given, with no check against the country list, and a later call
     * replaces both.
     */
    synchronized void selectDocument(String country, String documentType) {
        selectedCountry = country;
        selectedDocumentType = documentType;
    }

    /**
     * A status is accepted when it is the current one again or the next one in
     * {@link #STATUS_ORDER}; skipping a status or going back is out of order.
     */
    synchronized StatusChange changeStatus(String status) {
        // Example: with history [created, started], current is 1. "started" (1) and "submitted"
        // (2) are accepted, "created" (0) is out of order, and a name not in the list is unknown.
        int next = STATUS_ORDER.indexOf(status);
        if (next < 0) {
            return StatusChange.UNKNOWN;
        }
        // Never -1, because the history starts with "created" and only names accepted here are
        // appended.
        int current = STATUS_ORDER.indexOf(status());
        if (next != current && next != current + 1) {
            return StatusChange.OUT_OF_ORDER;
        }
        // A repeat of the current status is appended too, so the history can hold entries such as
        // created, created.
        statusHistory.add(status);
        return StatusChange.ACCEPTED;
    }

    synchronized String status() {
        return statusHistory.get(statusHistory.size() - 1);
    }

    synchronized void addEvent(JsonObject event) {
        events.add(event);
    }

    synchronized void addUpload(Upload upload) {
        uploads.add(upload);
    }

    /**
     * A copy of the list, so a caller can iterate while other threads add uploads; the Upload
     * objects in it are the same ones the session holds.
     */
    synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    synchronized void signalingConnected() {
        signalingConnections++;
    }

    synchronized void offerReceived() {
        offers++;
    }

    synchronized void iceCandidateReceived() {
        iceCandidates++;
    }

    /**
     * The session as the host's backend reads it back.
     */
    synchronized JsonObject toJson() {
        // Passing null and then removing the key keeps signaling_url out of the read-back, since
        // Gson's addProperty would otherwise store a JSON null.
        JsonObject json = verification(null);
        json.remove("signaling_url");
        json.addProperty("token", token);
        json.addProperty("browser_id_token", browserIdToken);
        json.addProperty("starts", starts);
        json.addProperty("status", status());
        JsonArray history = new JsonArray();
        statusHistory.forEach(history::add);
        json.add("status_history", history);
        json.addProperty("countries_language", countriesLanguage);
        json.addProperty("selected_country", selectedCountry);
        json.addProperty("selected_document_type", selectedDocumentType);
        json.addProperty("events_count", events.size());
        JsonArray eventNames = new JsonArray();
        for (JsonObject event : events) {
            // An event without a name shows up as JSON null, so this array stays as long as
            // events_count.
            eventNames.add(event.has("name") ? event.get("name").getAsString() : null);
        }
        json.add("events", eventNames);
        JsonArray uploadList = new JsonArray();
        for (Upload upload : uploads) {
            JsonObject item = new JsonObject();
            item.addProperty("context", upload.context);
            item.addProperty("size", upload.file.length);
            item.addProperty("width", upload.width);
            item.addProperty("height", upload.height);
            // Each upload is reported by its context, byte size, dimensions, combined verdict and
            // checks; the file bytes themselves are not sent back.
            item.addProperty("combined", upload.combined());
            JsonObject checks = new JsonObject();
            upload.checks.forEach(checks::addProperty);
            item.add("checks", checks);
            uploadList.add(item);
        }
        json.add("uploads", uploadList);
        JsonObject signaling = new JsonObject();
        signaling.addProperty("connections", signalingConnections);
        signaling.addProperty("offers", offers);
        signaling.addProperty("ice_candidates", iceCandidates);
        json.add("signaling", signaling);
        return json;
    }
}
