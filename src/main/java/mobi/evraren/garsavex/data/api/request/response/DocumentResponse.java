package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

/**
 * The document selection as the server registered it.
 */
public class DocumentResponse {

    @SerializedName("document_type")
    private String documentType;

    @SerializedName("country")
    private String country;
}
