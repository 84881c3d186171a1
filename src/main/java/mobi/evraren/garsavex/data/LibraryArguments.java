package mobi.evraren.garsavex.data;

import com.google.gson.annotations.SerializedName;

/**
 * What the host launched a session with: the server's base URL, the session token and the video
 * logging level. Kept in the cached sessions, so the fields are serialized with Gson.
 */
public class LibraryArguments {

    @SerializedName("base_url")
    private String baseUrl;

    @SerializedName("session_token")
    private String sessionToken;

    /**
     * "release_silent", "release_errors" or "debug".
     */
    @SerializedName("web_rtc_log_level")
    private String webRtcLogLevel;

    public LibraryArguments(String baseUrl, String sessionToken, String webRtcLogLevel) {
        this.baseUrl = baseUrl;
        this.sessionToken = sessionToken;
        this.webRtcLogLevel = webRtcLogLevel;
    }

    /**
     * Empty arguments: every field is null, so a session built on them is not valid.
     */
    public LibraryArguments() {
    }

    public LibraryArguments(LibraryArguments other) {
        this(other.baseUrl, other.sessionToken, other.webRtcLogLevel);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getWebRtcLogLevel() {
        return webRtcLogLevel;
    }

    public void setWebRtcLogLevel(String webRtcLogLevel) {
        this.webRtcLogLevel = webRtcLogLevel;
    }
}
