package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

/**
 * The session status as the server recorded it after a status change.
 */
public class SubmissionResponse {

    @SerializedName("status")
    private String status;
}
