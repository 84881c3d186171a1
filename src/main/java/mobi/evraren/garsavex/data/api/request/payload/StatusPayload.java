package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a session status change, for example "started" or "submitted".
 */
public class StatusPayload {

    @SerializedName("status")
    private String status;

    public StatusPayload(String status) {
        this.status = status;
    }
}
