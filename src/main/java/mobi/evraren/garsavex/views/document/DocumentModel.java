/*
 * Handles the network and storage side of document selection. `onDocumentSelected` sends the
 * chosen document name and country code with the session token, stores the server response in the
 * active session's network data, and then tells the presenter. `changeStatusToStarted` marks the
 * session as started on the server. The other two methods write flags and the flow session into
 * the `Singleton`. Every request result goes back through presenter callbacks, so `setPresenter`
 * must be called before any request starts.
 */
package mobi.evraren.garsavex.views.document;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import mobi.evraren.garsavex.data.api.request.payload.DocumentRequestPayload;
import mobi.evraren.garsavex.data.api.request.payload.StatusPayload;
import mobi.evraren.garsavex.data.api.request.response.DocumentResponse;
import mobi.evraren.garsavex.data.api.request.response.SubmissionResponse;
import mobi.evraren.garsavex.model.AuthenticationFlowSession;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.network.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

public class DocumentModel implements DocumentMVP.Model {

    private DocumentMVP.Presenter presenter;
    private Singleton singleton;

    public DocumentModel(Singleton singleton) {
        this.singleton = singleton;
    }

    @Override
    public void setPresenter(DocumentMVP.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDocumentSelected(@NonNull final String documentName, @NonNull String countryCode) {
        // The token comes from the library arguments of the active session held by the
        // `Singleton`.
        String token = singleton.getActiveSessionData().getLibraryArguments().getSessionToken();

        // `TextUtils.isEmpty` is true for null and for "", so a missing token goes to
        // `onInvalidSessionToken` and no request is sent.
        if (TextUtils.isEmpty(token)) {
            presenter.onInvalidSessionToken();
            return;
        }

        Call<DocumentResponse> call = singleton.getGarsavexApiService().documentSelect(token,
                new DocumentRequestPayload(documentName, countryCode));

        // `enqueue` runs the call asynchronously, so the presenter hears the outcome later through
        // one of these callbacks.
        call.enqueue(new RequestCallback<DocumentResponse>() {
            @Override
            public void onSuccess(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                // A successful response with no body is routed through `onFail`, so the presenter
                // treats it like any other selection failure.
                if (response.body() != null) {
                    // The response is stored before the presenter is notified, so it is already in
                    // the session when the presenter builds the flow.
                    singleton.getActiveSessionNetworkData().setDocumentResponse(response.body());
                    // The captured `documentName` is passed back so the presenter can choose the
                    // capture steps for that document type.
                    presenter.onDocumentRegistered(documentName);
                } else {
                    onFail(call, new Throwable("Response has no body"));
                }
            }

            @Override
            public void onFail(Call<DocumentResponse> call, Throwable t) {
                presenter.onDocumentSelectFailed(t);
            }

            @Override
            public void onNetworkFail(Call<DocumentResponse> call, Throwable t) {
                // The operation label is used by the presenter for its log line and analytics
                // event.
                presenter.onNetworkFailedError(t, "Document selection");
            }
        });
    }

    @Override
    public void changeStatusToStarted() {
        // Sends a status payload of "started" using the same session token as the document
        // request.
        Call<SubmissionResponse> changeStatus = singleton.getGarsavexApiService()
                .changeStatus(singleton.getActiveSessionData().getLibraryArguments().getSessionToken(),
                        new StatusPayload("started"));
        changeStatus.enqueue(new RequestCallback<SubmissionResponse>() {
            @Override
            public void onSuccess(Call<SubmissionResponse> call, Response<SubmissionResponse> response) {
                presenter.onStatusChangeSuccess();
            }

            @Override
            public void onFail(Call<SubmissionResponse> call, Throwable t) {
                presenter.onStatusChangeFailure(t);
            }

            @Override
            public void onNetworkFail(Call<SubmissionResponse> call, Throwable t) {
                presenter.onNetworkFailedError(t, "changeStatusToStarted()");
            }
        });
    }

    @Override
    public void setAcceptedPP() {
        singleton.setAcceptedPP(true);
    }

    @Override
    public void setAuthenticationFlowSession(@NonNull AuthenticationFlowSession authenticationFlowSession) {
        singleton.setAuthenticationFlowSession(authenticationFlowSession);
    }
}
