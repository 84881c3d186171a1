package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the document selection: the document key and the code of the selected country.
 */
public class DocumentRequestPayload {

    @SerializedName("document_type")
    private String documentType;

    @SerializedName("country")
    private String country;

    public DocumentRequestPayload(String documentName, String countryCode) {
        this.documentType = documentName;
        this.country = countryCode;
    }
}
