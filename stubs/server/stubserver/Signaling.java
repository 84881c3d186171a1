// Part of the stand-in for the verification server (see StubServer), for local runs and tests.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * The socket.io part of the stand-in, where the library's video path signals. A client connects
 * with the query mediaSessionUuid and verificationSessionUuid (the verification id from start
 * session); it gets "turnAccess" with its TURN credentials, and its SDP offer ("sdp") is answered
 * with an SDP answer and one ICE candidate ("ice") per media section. No media flows: the answer
 * and the candidates are derived from the offer.
 */
final class Signaling {

    private static final String SESSION_KEY = "session";

    private final SocketIOServer server;
    private final int port;
    private final SecureRandom random = new SecureRandom();

    /**
     * @param sessions finds the session of a verification id, or null
     */
    Signaling(int port, Function<String, Session> sessions) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);

        server.addConnectListener(client -> {
            Session session = sessions.apply(client.getHandshakeData().getSingleUrlParam("verificationSessionUuid"));
            if (session == null) {
                client.disconnect();
                return;
            }
            session.signalingConnected();
            client.set(SESSION_KEY, session);
            client.sendEvent("turnAccess", turnAccess(client.getHandshakeData().getSingleUrlParam("mediaSessionUuid")));
        });

        server.addEventListener("sdp", Map.class, (client, message, ack) -> {
            Session session = client.get(SESSION_KEY);
            if (session == null || !"offer".equals(message.get("type")) || !(message.get("sdp") instanceof String)) {
                return;
            }
            session.offerReceived();
            answer(client, (String) message.get("sdp"));
        });

        server.addEventListener("ice", Map.class, (client, message, ack) -> {
            Session session = client.get(SESSION_KEY);
            if (session != null) {
                session.iceCandidateReceived();
            }
        });
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    private Map<String, Object> turnAccess(String mediaSessionUuid) {
        Map<String, Object> turnServer = new LinkedHashMap<>();
        turnServer.put("urls", "turn:127.0.0.1:3478?transport=udp");
        turnServer.put("username", (System.currentTimeMillis() / 1000 + 3600) + ":" + mediaSessionUuid);
        turnServer.put("credential", UUID.randomUUID().toString());
        List<Object> iceServers = new ArrayList<>();
        iceServers.add(turnServer);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("iceServers", iceServers);
        return message;
    }

    /**
     * Sends the answer to an offer: its media sections accepted receive-only with the stand-in's
     * own ICE credentials and fingerprint, then a host candidate for each section.
     */
    private void answer(SocketIOClient client, String offer) {
        String ufrag = hex(4);
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            fingerprint.append(i == 0 ? "" : ":").append(hex(1).toUpperCase());
        }
        StringBuilder answer = new StringBuilder();
        List<String> mids = new ArrayList<>();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("o=")) {
                line = "o=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1";
            } else if (line.startsWith("m=")) {
                mids.add(String.valueOf(mids.size()));
            } else if (line.startsWith("a=mid:") && !mids.isEmpty()) {
                mids.set(mids.size() - 1, line.substring("a=mid:".length()));
            } else if (line.startsWith("a=ice-ufrag:")) {
                line = "a=ice-ufrag:" + ufrag;
            } else if (line.startsWith("a=ice-pwd:")) {
                line = "a=ice-pwd:" + hex(12);
            } else if (line.startsWith("a=fingerprint:")) {
                line = "a=fingerprint:sha-256 " + fingerprint;
            } else if (line.startsWith("a=setup:")) {
                line = "a=setup:active";
            } else if (line.equals("a=sendonly") || line.equals("a=sendrecv")) {
                line = "a=recvonly";
            } else if (line.startsWith("a=ssrc") || line.startsWith("a=msid:") || line.startsWith("a=candidate:")
                    || line.equals("a=end-of-candidates") || line.startsWith("a=ice-options:")) {
                continue;
            }
            answer.append(line).append("\r\n");
        }
        Map<String, Object> sdp = new LinkedHashMap<>();
        sdp.put("type", "answer");
        sdp.put("sdp", answer.toString());
        client.sendEvent("sdp", sdp);

        for (int i = 0; i < Math.max(1, mids.size()); i++) {
            Map<String, Object> ice = new LinkedHashMap<>();
            ice.put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + ufrag);
            ice.put("sdpMid", mids.isEmpty() ? "0" : mids.get(i));
            ice.put("sdpMLineIndex", i);
            client.sendEvent("ice", ice);
        }
    }

    private String hex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder text = new StringBuilder();
        for (byte b : buffer) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
