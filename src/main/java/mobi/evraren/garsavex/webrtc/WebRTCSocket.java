/*
 * Carries WebRTC signaling over a Socket.IO connection. The constructor builds the socket with the
 * two session ids as query parameters and registers the handlers; connect() then opens it.
 * Incoming "turnAccess", "sdp" and "ice" events are parsed from JSON into WebRTC objects and
 * handed to the EventListener. sendSessionDescription and sendIceCandidate turn outgoing objects
 * into JSON with Gson and emit them under the same event names. Every handler reads the shared
 * eventListener field, and disconnect() sets it to null, so events parsed after that are dropped.
 */
package mobi.evraren.garsavex.webrtc;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.util.Log;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class WebRTCSocket {

    private static final Log LOG = Log.getInstance(WebRTCSocket.class);
    private String url;
    private String mediaSessionUuid;
    private String verificationSessionUuid;
    /**
     * The handlers read this field; it is null after disconnect().
     */
    private EventListener eventListener;
    private Gson gson = new Gson();

    /**
     * Created once in the constructor and used for every emit and for connect and disconnect.
     */
    private Socket socket;

    public interface EventListener {
        void receivedTurnServers(PeerConnection.IceServer[] iceServers);
        void receivedIceCandidate(IceCandidate candidate);
        void receivedRemoteSdp(SessionDescription sessionDescription);
    }

    public WebRTCSocket(String url, String mediaSessionUuid, String verificationSessionUuid, EventListener eventListener) {

        LOG.d("Creating a socket for media session: " + mediaSessionUuid + " and url: " + url);

        this.url = url;
        this.mediaSessionUuid = mediaSessionUuid;
        this.verificationSessionUuid = verificationSessionUuid;
        this.eventListener = eventListener;

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Every HTTP request and response body is written to the debug log through LOG.d.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(LOG::d);
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient okHttpClient = builder.addInterceptor(httpLoggingInterceptor).cookieJar(new SessionCookieJar()).readTimeout(60, TimeUnit.SECONDS).build();
            IO.Options options = new IO.Options();
            // forceNew gives each instance its own connection instead of sharing one opened
            // earlier for the same URL. With upgrade off, the client stays on the transport it
            // first connects with.
            options.forceNew = true;
            options.reconnection = true;
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;
            options.upgrade = false;
            // The ids are inserted as they are, e.g.
            // "mediaSessionUuid=a1&verificationSessionUuid=b2".
            options.query = String.format("mediaSessionUuid=%s&verificationSessionUuid=%s", this.mediaSessionUuid, this.verificationSessionUuid);
            this.socket = IO.socket(this.url, options);

        } catch (URISyntaxException e) {
            // A malformed URL makes the constructor fail with an unchecked exception.
            throw new RuntimeException(e);
        }


        // The handler fields are set by their initializers before the constructor body runs, so
        // they are non-null here.
        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        // A connect timeout goes to the same handler as a connect error, so both are logged and
        // reported to Analytics.
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        socket.on(Socket.EVENT_MESSAGE, onMessage);
        socket.on("turnAccess", onTurnAccess);
        socket.on("sdp", onSdp);
        socket.on("ice", onIce);
    }

    public void connect() {
        // Calling connect() again while connected does nothing except log.
        if (!socket.connected()) {
            socket.connect();
        } else {
            LOG.d("Socket already connected.");
        }
    }

    public void disconnect() {
        // The listener is cleared before disconnecting, so handlers that fire during or after the
        // shutdown do not call back.
        eventListener = null;
        socket.disconnect();
    }

    private Emitter.Listener onConnect = args -> LOG.d("Socket.io connected");

    private Emitter.Listener onDisconnect = args -> LOG.d("Socket.io disconnected");

    private Emitter.Listener onConnectError = args -> {
        LOG.d("Socket.io failed to connect");
        Analytics.logEvent(EventFactory.errorCaptured(new IOException("Socket.io failed to connect"), "WebRTCSocket"));
    };

    private Emitter.Listener onMessage = args -> {
        LOG.d("canary onMessage");
    };

    private Emitter.Listener onTurnAccess = args -> {
        LOG.d("onTurnAccess");
        try {
            if (eventListener != null) {
                // The first argument must be a JSONObject with an "iceServers" array. If any entry
                // lacks username, credential or urls, the JSONException is caught below and no
                // servers are delivered, not even the valid ones.
                JSONArray iceServers = ((JSONObject)args[0]).getJSONArray("iceServers");
                PeerConnection.IceServer[] ice = new PeerConnection.IceServer[iceServers.length()];
                for (int i = 0; i < iceServers.length(); i++) {
                    TurnServerInfo turnServer = new TurnServerInfo(iceServers.getJSONObject(i));
                    // Each entry gives one IceServer with a single URL string, so an array of 2
                    // entries yields an array of length 2.
                    ice[i] = PeerConnection.IceServer.builder(turnServer.getUrls())
                            .setUsername(turnServer.getUsername())
                            .setPassword(turnServer.getCredential())
                            .createIceServer();
                }
                eventListener.receivedTurnServers(ice);
            }
        } catch (JSONException e) {
            LOG.d("Error parsing turn response: " + e);
            Analytics.logEvent(EventFactory.errorCaptured(e, "WebRTCSocket#onTurnAccess"));
        }
    };

    private Emitter.Listener onSdp = args -> {
        JSONObject message = (JSONObject) args[0];

        LOG.d("onSdp: " + message);

        try {
            // The canonical form is the lowercase name, e.g. "offer" maps to OFFER. A missing key
            // is rethrown unchecked from the handler.
            SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(message.getString("type"));
            String sdp = message.getString("sdp");
            // Parsing happens before the listener check, so bad messages still throw after
            // disconnect().
            SessionDescription sessionDescription = new SessionDescription(type, sdp);
            // eventListener is null after disconnect()
            if (eventListener != null) {
                eventListener.receivedRemoteSdp(sessionDescription);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    };

    private Emitter.Listener onIce = args -> {
        JSONObject message = (JSONObject) args[0];

        LOG.d("onIce: " + message);

        try {
            String sdpMid = message.getString("sdpMid");
            // The index of the media line in the SDP, e.g. 0 for the first m= line.
            int sdpMLineIndex = message.getInt("sdpMLineIndex");
            String sdp = message.getString("candidate");
            IceCandidate candidate = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
            // eventListener is null after disconnect()
            if (eventListener != null) {
                eventListener.receivedIceCandidate(candidate);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    };

    public void sendSessionDescription(SessionDescription sessionDescription) {
        try {
            // Gson produces a string, which is parsed back into an org.json JSONObject because
            // emit is given a JSONObject here. A failure is only printed, and nothing is sent.
            String json = gson.toJson(new SessionDescriptionMessage(sessionDescription.description, sessionDescription.type.canonicalForm()));
            socket.emit("sdp", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendIceCandidate(IceCandidate iceCandidate) {
        try {
            // The constructor takes candidate, index and mid in that order, not in the
            // IceCandidate field order.
            String json = gson.toJson(new IceCandidateMessage(iceCandidate.sdp, iceCandidate.sdpMLineIndex, iceCandidate.sdpMid));
            socket.emit("ice", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one entry of the turnAccess payload. The constructor throws if any of the three keys
     * is missing.
     */
    final class TurnServerInfo {
        private String username;
        private String credential;
        private String urls;

        TurnServerInfo(JSONObject object) throws JSONException {
            this.username = object.getString("username");
            this.credential = object.getString("credential");
            this.urls = object.getString("urls");
        }

        final String getUsername() {
            return this.username;
        }

        final String getCredential() {
            return this.credential;
        }

        final String getUrls() {
            return this.urls;
        }
    }

    /**
     * Keeps all cookies from every response in one set, whatever the URL, for the life of this
     * socket.
     */
    final class SessionCookieJar implements CookieJar {
        private final Set<Cookie> cookies = new HashSet<>();

        @Override
        public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Cookies are matched by Cookie equality, so a cookie equal to a stored one is not
            // added again.
            this.cookies.addAll(cookies);
        }

        @Override
        public final List<Cookie> loadForRequest(HttpUrl url) {
            // Returns every stored cookie that has not yet expired, ignoring domain and path.
            // Expired cookies are skipped but stay in the set.
            List<Cookie> res = new ArrayList<>();
            for (Cookie cookie : this.cookies) {
                if (cookie.expiresAt() >= System.currentTimeMillis()) {
                    res.add(cookie);
                }
            }
            return res;
        }
    }

    /**
     * Gson serializes this to {"sdp":..., "type":...}, the same keys that onSdp reads.
     */
    final class SessionDescriptionMessage {
        @SerializedName("sdp")
        private String sdp;
        @SerializedName("type")
        private String type;

        public SessionDescriptionMessage(String sdp, String type) {
            this.sdp = sdp;
            this.type = type;
        }
    }

    /**
     * Serialized with the same keys that onIce reads, so both directions use one shape.
     */
    final class IceCandidateMessage {
        @SerializedName("candidate")
        private String candidate;
        @SerializedName("sdpMLineIndex")
        private int sdpMLineIndex;
        @SerializedName("sdpMid")
        private String sdpMid;

        IceCandidateMessage(String candidate, int sdpMLineIndex, String sdpMid) {
            this.candidate = candidate;
            this.sdpMLineIndex = sdpMLineIndex;
            this.sdpMid = sdpMid;
        }
    }
}
