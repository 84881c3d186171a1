// Part of the stand-in for the verification server (see StubServer), for local runs and tests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the verification server, for local runs and tests. It serves every call of the
 * library's GarsavexAPI on 127.0.0.1 with state kept per session, plus two calls of the host's
 * backend: POST /host/sessions creates a session and answers its token, GET /host/sessions/{token}
 * reads back what the session received. Its socket.io part ({@link Signaling}) listens on a port of
 * its own, named in start session as the signaling URL.
 *
 * <p>Run it with {@code stubserver.StubServer [port]} (0 or nothing: any free port); it prints the
 * base URL to give the library. Tests use {@link #start(int)}, {@link #createSession(JsonObject)},
 * {@link #readSession(String)} and {@link #stop()}.
 */
public final class StubServer {

    /** The header that carries the session token on every library call. */
    public static final String TOKEN_HEADER = "X-Session-Token";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Countries countries = Countries.load();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private Signaling signaling;
    private boolean verbose;

    /** A library call, run for the session of the request's token. */
    private interface Route {
        Reply handle(Session session, Request request);
    }

    /** What a handler reads of a request. */
    private static final class Request {
        final Map<String, String> query;
        final String contentType;
        final byte[] body;

        Request(Map<String, String> query, String contentType, byte[] body) {
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }

        JsonObject json() {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!json.isJsonObject()) {
                throw new JsonParseException("Body is not a JSON object");
            }
            return json.getAsJsonObject();
        }
    }

    /** Status code and JSON body (none when null) of a response. */
    private static final class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Reply error(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            return new Reply(status, body);
        }
    }

    public StubServer() {
        routes.put("POST /v1/session/start", (session, request) -> {
            JsonObject body = new JsonObject();
            body.add("verification", session.start(getSignalingUrl()));
            return new Reply(200, body);
        });
        routes.put("GET /v1/browser-id", (session, request) -> {
            JsonObject body = new JsonObject();
            body.addProperty("token", session.browserIdToken);
            return new Reply(200, body);
        });
        routes.put("GET /v1/countries", (session, request) -> {
            String language = request.query.get("language");
            session.countriesRequested(language);
            JsonObject body = new JsonObject();
            body.add("data", countries.localized(language));
            return new Reply(200, body);
        });
        routes.put("POST /v1/document", this::selectDocument);
        routes.put("POST /v1/status", this::changeStatus);
        routes.put("POST /v1/events", (session, request) -> {
            JsonObject body = request.json();
            if (!body.has("event") || !body.get("event").isJsonObject()) {
                return Reply.error(400, "No event");
            }
            session.addEvent(body.getAsJsonObject("event"));
            return new Reply(204, null);
        });
        routes.put("POST /v1/inflow", this::inflow);
    }

    /**
     * Starts the HTTP server on the port (0: any free port) and the socket.io part on a free port.
     */
    public void start(int port) throws IOException {
        int signalingPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            signalingPort = probe.getLocalPort();
        }
        signaling = new Signaling(signalingPort, this::findByVerificationId);
        signaling.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (signaling != null) {
            signaling.stop();
            signaling = null;
        }
    }

    /** The base URL to give the library, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The URL of the socket.io part, which start session hands to the library. */
    public String getSignalingUrl() {
        return signaling.getUrl();
    }

    /**
     * Creates a session as the host's backend does.
     *
     * @param request optional fields feature_flags ({webrtc_sdk, show_portrait_document_sdk,
     *                show_how_to, inflow_feedback}), tos_url, preselected_country,
     *                preselected_document_type
     * @return the session token
     * @throws IllegalArgumentException for a preselected country or document that does not exist
     */
    public String createSession(JsonObject request) {
        JsonObject given = request.has("feature_flags") ? request.getAsJsonObject("feature_flags") : new JsonObject();
        JsonObject flags = new JsonObject();
        for (String flag : new String[]{"webrtc_sdk", "show_portrait_document_sdk", "show_how_to", "inflow_feedback"}) {
            flags.addProperty(flag, given.has(flag) && given.get(flag).getAsBoolean());
        }
        String country = string(request, "preselected_country");
        String document = string(request, "preselected_document_type");
        if (country != null && countries.find(country) == null) {
            throw new IllegalArgumentException("Unknown country " + country);
        }
        if (document != null && !Countries.DOCUMENT_TYPES.contains(document)) {
            throw new IllegalArgumentException("Unknown document type " + document);
        }
        Session session = new Session(flags, string(request, "tos_url"), country, document);
        sessions.put(session.token, session);
        return session.token;
    }

    /**
     * @return the session as GET /host/sessions/{token} answers it, or null for an unknown token
     */
    public JsonObject readSession(String token) {
        Session session = sessions.get(token);
        return session == null ? null : session.toJson();
    }

    /** A photo that a session received (decoded from its data URL), by order of upload. */
    public byte[] getUploadedFile(String token, int index) {
        return sessions.get(token).uploads().get(index).file;
    }

    /** The countries as the countries call answers them in the language. */
    public JsonArray countries(String language) {
        return countries.localized(language);
    }

    private Session findByVerificationId(String verificationId) {
        for (Session session : sessions.values()) {
            if (session.verificationId.equals(verificationId)) {
                return session;
            }
        }
        return null;
    }

    private Reply selectDocument(Session session, Request request) {
        JsonObject body = request.json();
        String country = string(body, "country");
        String document = string(body, "document_type");
        if (countries.find(country) == null) {
            return Reply.error(400, "Unknown country " + country);
        }
        if (!countries.hasDocument(country, document)) {
            return Reply.error(400, "Country " + country + " does not accept " + document);
        }
        session.selectDocument(country, document);
        JsonObject reply = new JsonObject();
        reply.addProperty("document_type", document);
        reply.addProperty("country", country);
        return new Reply(200, reply);
    }

    private Reply changeStatus(Session session, Request request) {
        String status = string(request.json(), "status");
        switch (session.changeStatus(status)) {
            case UNKNOWN:
                return Reply.error(400, "Unknown status " + status);
            case OUT_OF_ORDER:
                return Reply.error(409, "Status " + status + " cannot follow " + session.status());
            default:
                JsonObject reply = new JsonObject();
                reply.addProperty("status", session.status());
                return new Reply(200, reply);
        }
    }

    /**
     * Stores the photo with its context and checks it; the checks are answered only when the
     * request asks for in-flow feedback.
     */
    private Reply inflow(Session session, Request request) {
        Map<String, byte[]> parts = Multipart.parse(request.contentType, request.body);
        if (!parts.containsKey("context") || !parts.containsKey("file")) {
            return Reply.error(400, "Parts context and file are required");
        }
        String context = new String(parts.get("context"), StandardCharsets.UTF_8);
        byte[] photo = ImageChecks.photoBytes(parts.get("file"));
        BufferedImage image = ImageChecks.decode(photo);
        Session.Upload upload = new Session.Upload(context, photo == null ? parts.get("file") : photo,
                image == null ? -1 : image.getWidth(), image == null ? -1 : image.getHeight(),
                ImageChecks.compute(image, context));
        session.addUpload(upload);
        JsonObject reply = new JsonObject();
        if (Boolean.parseBoolean(request.query.get("inflow_feedback"))) {
            JsonObject combined = new JsonObject();
            combined.addProperty("result", upload.combined());
            reply.add("combined", combined);
            JsonArray checks = new JsonArray();
            upload.checks.forEach((name, result) -> {
                JsonObject check = new JsonObject();
                check.addProperty("name", name);
                check.addProperty("result", result);
                checks.add(check);
            });
            reply.add("checks", checks);
        }
        return new Reply(200, reply);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            Request request = new Request(query(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
            reply = route(method, path, exchange.getRequestHeaders().getFirst(TOKEN_HEADER), request);
        } catch (JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException e) {
            reply = Reply.error(400, "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        if (verbose) {
            System.out.println(method + " " + path + " -> " + reply.status);
        }
        byte[] bytes = reply.body == null ? new byte[0] : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        if (reply.body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, String token, Request request) {
        if (path.equals("/host/sessions") && method.equals("POST")) {
            try {
                JsonObject reply = new JsonObject();
                reply.addProperty("token", createSession(request.json()));
                return new Reply(200, reply);
            } catch (IllegalArgumentException e) {
                return Reply.error(400, e.getMessage());
            }
        }
        if (path.startsWith("/host/sessions/") && method.equals("GET")) {
            JsonObject session = readSession(path.substring("/host/sessions/".length()));
            return session == null ? Reply.error(404, "Unknown session") : new Reply(200, session);
        }
        Route route = routes.get(method + " " + path);
        if (route == null) {
            return Reply.error(404, "No such call: " + method + " " + path);
        }
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            return Reply.error(401, "Unknown session token");
        }
        return route.handle(session, request);
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Serves until the process is ended; the HTTP and socket.io threads keep it running.
     */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.verbose = true;
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Verification server stand-in at " + server.getBaseUrl()
                + " (signaling " + server.getSignalingUrl() + ")");
        System.out.println("Create a session: curl -X POST " + server.getBaseUrl() + "host/sessions"
                + " -d '{\"feature_flags\":{\"inflow_feedback\":true}}'");
    }
}
