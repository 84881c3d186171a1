package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The countries of the verification, with their names in the requested language.
 */
public class CountriesResponse {

    @SerializedName("data")
    private List<CountryData> data;

    public List<CountryData> getData() {
        return data;
    }

    /**
     * One country: its code, its name and the keys of the documents it accepts.
     */
    public static class CountryData {

        @SerializedName("code")
        private String code;

        @SerializedName("name")
        private String name;

        @SerializedName("docs")
        private String[] docs;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String[] getDocs() {
            return docs;
        }
    }
}
