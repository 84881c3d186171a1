package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

/**
 * The token that the device-data collector is started with.
 */
public class BrowserIdResponse {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
