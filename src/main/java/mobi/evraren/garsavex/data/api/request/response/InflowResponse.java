package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of the in-flow checks of an uploaded photo: the combined result and each check by name.
 */
public class InflowResponse {

    @SerializedName("combined")
    private CombinedResult combined;

    @SerializedName("checks")
    private List<InflowCheck> checks;

    public CombinedResult getCombined() {
        return combined;
    }

    public List<InflowCheck> getChecks() {
        return checks;
    }

    /**
     * True when the photo passed every check.
     */
    public static class CombinedResult {

        @SerializedName("result")
        private boolean result;

        public boolean getResult() {
            return result;
        }
    }

    public static class InflowCheck {

        @SerializedName("name")
        private String name;

        @SerializedName("result")
        private boolean result;

        public String getName() {
            return name;
        }

        public boolean getResult() {
            return result;
        }
    }
}
