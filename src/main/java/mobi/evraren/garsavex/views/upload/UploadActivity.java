/*
 * Runs the final upload of a flow as a chain of asynchronous calls. onCreateLibraryActivity
 * flattens the session's steps into two parallel lists, contexts and files, where position i in
 * one belongs to position i in the other, then calls upload(0). Each successful response calls
 * upload with the next index, and when the index reaches the list size, submit changes the session
 * status. Every request is stored in runningCall so onDestroy can cancel the one in flight. Any
 * failure that was not such a cancellation replaces this screen with the error screen.
 */
package mobi.evraren.garsavex.views.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.data.api.request.payload.StatusPayload;
import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.data.api.request.response.SubmissionResponse;
import mobi.evraren.garsavex.model.AuthenticationFlowSession;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.network.RequestCallback;
import mobi.evraren.garsavex.util.GeneralUtil;
import mobi.evraren.garsavex.util.Log;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;
import mobi.evraren.garsavex.views.upload.ui.UploadView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads the photos of every step one after another, submits the session, then shows the
 * finished screen, whose Done ends the flow for the host.
 */
public class UploadActivity extends BaseActivity {

    private static final Log log = Log.getInstance(UploadActivity.class);

    private UploadView view;
    private String sessionToken;
    /**
     * Parallel to files: contexts.get(i) is the context sent with files.get(i).
     */
    private final List<String> contexts = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    /**
     * Kept so that onDestroy can cancel it; a cancelled call opens no error.
     */
    private Call<?> runningCall;

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes the caller's result target on, so the final status goes
     * back to the host.
     */
    public static Intent getIntent(@NonNull Context context) {
        Intent intent = new Intent(context, UploadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    protected void validityCheck() {
        validityCheckResult(Singleton.getInstance(this).isSessionValid(), false);
    }

    @Override
    protected void onCreateLibraryActivity(@Nullable Bundle savedInstanceState) {
        view = new UploadView(this, new UploadView.Listener() {
            @Override
            public void onDoneClicked() {
                // Done ends the flow with the success flag set and STATUS_USER_FINISHED.
                endAuthenticationFlowWithStatusCode(true, GarsavexConstants.STATUS_USER_FINISHED);
            }
        });
        view.init();
        setContentView(view);

        AuthenticationFlowSession flow = getActiveAuthenticationFlowSession();
        // Without a session there is nothing to upload; the lists stay empty and the error screen
        // replaces this one.
        if (flow == null) {
            openError(GarsavexConstants.ERROR_SESSION);
            return;
        }
        // Each step has two photos, each sent under its own context.
        for (AuthenticationFlowStep step : flow.getSteps()) {
            contexts.add(step.getFirstPhotoContext());
            files.add(step.getFirstPhotoFile());
            contexts.add(step.getSecondPhotoContext());
            files.add(step.getSecondPhotoFile());
        }
        sessionToken = Singleton.getInstance(this).getActiveSessionData().getLibraryArguments().getSessionToken();
        // Starts the chain. With 3 steps the lists hold 6 entries, so upload runs for indexes 0 to
        // 5 and upload(6) submits.
        upload(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest request can be in flight, since each one is started from the previous
        // one's success, so cancelling runningCall stops the chain.
        if (runningCall != null) {
            runningCall.cancel();
        }
    }

    /**
     * Sends photo number index, in the same request form as the preview's in-flow upload but
     * without in-flow feedback; after the last photo the session is submitted.
     */
    private void upload(final int index) {
        // Reached after the last photo, or at once when the flow has no steps, since both lists
        // are then empty.
        if (index == files.size()) {
            submit();
            return;
        }
        log.d("uploading " + contexts.get(index));
        RequestBody contextRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), contexts.get(index));
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                "data:image/gif;base64," + GeneralUtil.convertImageToBase64(files.get(index)));
        Call<InflowResponse> call = Singleton.getInstance(this).getGarsavexApiUploadService()
                .uploadFileForInFlow(sessionToken, contextRequestBody, false, fileRequestBody);
        // Overwritten for each request, so it always holds the one started last.
        runningCall = call;
        call.enqueue(new RequestCallback<InflowResponse>() {
            @Override
            public void onSuccess(Call<InflowResponse> call, Response<InflowResponse> response) {
                // Each next upload starts only after this one succeeded, so photos go strictly one
                // at a time and in list order.
                upload(index + 1);
            }

            @Override
            public void onFail(Call<InflowResponse> call, Throwable t) {
                onCallFailed(call, t, GarsavexConstants.ERROR_UPLOADING);
            }

            @Override
            public void onNetworkFail(Call<InflowResponse> call, Throwable t) {
                onCallFailed(call, t, GarsavexConstants.ERROR_NETWORK);
            }
        });
    }

    private void submit() {
        Call<SubmissionResponse> call = Singleton.getInstance(this).getGarsavexApiService()
                .changeStatus(sessionToken, new StatusPayload("submitted"));
        runningCall = call;
        call.enqueue(new RequestCallback<SubmissionResponse>() {
            @Override
            public void onSuccess(Call<SubmissionResponse> call, Response<SubmissionResponse> response) {
                // Only a successful submit shows the finished screen; the flow ends later through
                // its Done button.
                view.showFinishedScreen();
            }

            @Override
            public void onFail(Call<SubmissionResponse> call, Throwable t) {
                onCallFailed(call, t, GarsavexConstants.ERROR_UPLOADING);
            }

            @Override
            public void onNetworkFail(Call<SubmissionResponse> call, Throwable t) {
                onCallFailed(call, t, GarsavexConstants.ERROR_NETWORK);
            }
        });
    }

    private void onCallFailed(Call<?> call, Throwable t, int errorType) {
        log.e("upload failed", t);
        // A call cancelled by onDestroy also lands here; skipping it keeps a closed screen from
        // opening an error.
        if (!call.isCanceled()) {
            openError(errorType);
        }
    }

    private void openError(int errorType) {
        startActivity(ErrorActivity.getIntent(this, errorType));
        // finish removes this screen, so back from the error screen does not return to a
        // half-finished upload.
        finish();
    }
}
