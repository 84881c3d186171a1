package mobi.evraren.garsavex.data.api.request.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to the session start: the verification that the host's backend created for the token.
 */
public class StartSessionResponse {

    @SerializedName("verification")
    private Verification verification;

    public Verification getVerification() {
        return verification;
    }

    public static class Verification {

        /**
         * The verification session id, which the video path hands to the signaling server.
         */
        @SerializedName("id")
        private String id;

        @SerializedName("tos_url")
        private String tosUrl;

        @SerializedName("preselected_document_type")
        private String preselectedDocumentType;

        @SerializedName("preselected_country")
        private String preselectedCountry;

        @SerializedName("signaling_url")
        private String signalingUrl;

        /**
         * A response without flags leaves the default instance, with every flag off.
         */
        @SerializedName("feature_flags")
        private FeatureFlags featureFlags = new FeatureFlags();

        public String getId() {
            return id;
        }

        public String getTosUrl() {
            return tosUrl;
        }

        public String getPreselectedDocumentType() {
            return preselectedDocumentType;
        }

        public String getPreselectedCountry() {
            return preselectedCountry;
        }

        public String getSignalingUrl() {
            return signalingUrl;
        }

        public FeatureFlags getFeatureFlags() {
            return featureFlags;
        }

        /**
         * Server-side switches of the flow. A flag missing from the response is off.
         */
        public static class FeatureFlags {

            @SerializedName("webrtc_sdk")
            private boolean webrtcSdk;

            @SerializedName("show_portrait_document_sdk")
            private boolean showPortraitDocumentSdk;

            @SerializedName("show_how_to")
            private boolean showHowTo;

            @SerializedName("inflow_feedback")
            private boolean inflowFeedback;

            public boolean isWebrtcSdk() {
                return webrtcSdk;
            }

            public boolean isShowPortraitDocumentSdk() {
                return showPortraitDocumentSdk;
            }

            public boolean isShowHowTo() {
                return showHowTo;
            }

            public boolean isInflowFeedback() {
                return inflowFeedback;
            }
        }
    }
}
