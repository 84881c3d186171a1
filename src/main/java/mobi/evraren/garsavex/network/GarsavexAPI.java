/*
 * Builds the Retrofit clients that the library uses to talk to the verification server. Both
 * factory methods run the same builder, which pairs Gson conversion with a callback executor that
 * hands each response to the main looper. APIService covers the session's JSON calls: start,
 * browser id, countries, document choice, status and events. APIUploadService sends photos as
 * multipart bodies. Each interface method takes the session token as its first argument.
 */
package mobi.evraren.garsavex.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import mobi.evraren.garsavex.data.api.request.payload.DocumentRequestPayload;
import mobi.evraren.garsavex.data.api.request.payload.EventRequestPayload;
import mobi.evraren.garsavex.data.api.request.payload.StatusPayload;
import mobi.evraren.garsavex.data.api.request.response.BrowserIdResponse;
import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;
import mobi.evraren.garsavex.data.api.request.response.DocumentResponse;
import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;
import mobi.evraren.garsavex.data.api.request.response.SubmissionResponse;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit clients of the verification server. Every call carries the session token in the
 * {@link #HEADER_SESSION_TOKEN} header.
 */
public class GarsavexAPI {

    public static final String HEADER_SESSION_TOKEN = "X-Session-Token";

    /**
     * @param baseUrl the session's base URL, already reduced to "scheme://host:port/"
     */
    public static APIService createApiServiceClient(String baseUrl) {
        // Every call builds a new Retrofit with its own OkHttpClient, so two clients made for the
        // same base URL share no connection pool or dispatcher threads.
        return createRetrofit(baseUrl).create(APIService.class);
    }

    public static APIUploadService createAPIUploadServiceClient(String baseUrl) {
        return createRetrofit(baseUrl).create(APIUploadService.class);
    }

    private static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch the screens, so they always run on the main thread.
                .callbackExecutor(new Executor() {
                    // One Handler is bound to the main looper per Retrofit instance. post queues
                    // the callback, so it runs after the current main-thread message even when
                    // execute is itself called on the main thread.
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }

    public interface APIService {

        /**
         * Answers with the verification created for the token. A response without feature_flags
         * keeps the default instance, with every flag off.
         */
        @POST("v1/session/start")
        Call<StartSessionResponse> startSession(@Header(HEADER_SESSION_TOKEN) String token);

        @GET("v1/browser-id")
        Call<BrowserIdResponse> getBrowserIdProbityToken(@Header(HEADER_SESSION_TOKEN) String token);

        /**
         * A null language is left out of the query by Retrofit. A value such as "en" is sent as
         * "?language=en".
         */
        @GET("v1/countries")
        Call<CountriesResponse> getCountries(@Header(HEADER_SESSION_TOKEN) String token,
                                             @Query("language") String language);

        /**
         * The Gson converter writes the payload as a JSON object with "document_type" and
         * "country".
         */
        @POST("v1/document")
        Call<DocumentResponse> documentSelect(@Header(HEADER_SESSION_TOKEN) String token,
                                              @Body DocumentRequestPayload payload);

        /**
         * The payload carries the new status string, for example "submitted".
         */
        @POST("v1/status")
        Call<SubmissionResponse> changeStatus(@Header(HEADER_SESSION_TOKEN) String token,
                                              @Body StatusPayload payload);

        /**
         * The session of an analytics event is the session token.
         */
        @POST("v1/events")
        Call<Void> sendEvent(@Header(HEADER_SESSION_TOKEN) String session,
                             @Body EventRequestPayload payload);
    }

    /**
     * Multipart parts are RequestBody values, so they go out as given. inflow_feedback travels in
     * the query as true or false, not as a part.
     */
    public interface APIUploadService {

        /**
         * Uploads one photo of a step. With inflowFeedback the server also answers with the
         * results of its in-flow checks of the photo.
         */
        @Multipart
        @POST("v1/inflow")
        Call<InflowResponse> uploadFileForInFlow(@Header(HEADER_SESSION_TOKEN) String token,
                                                 @Part("context") RequestBody context,
                                                 @Query("inflow_feedback") boolean inflowFeedback,
                                                 @Part("file") RequestBody file);
    }
}
