/*
 * Uploads the captured photo for a server-side quality check and turns the reply into a presenter
 * callback. onStartUpload base64-encodes the file and sends it with the active step's first photo
 * context and the inflow feature flag. It keeps the Retrofit call so that cancelPreview can abort
 * it. A passing combined result reports success; otherwise the first failed check is mapped to an
 * Inflow case.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.NonNull;

import java.io.File;

import mobi.evraren.garsavex.data.api.request.response.InflowResponse;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.network.RequestCallback;
import mobi.evraren.garsavex.network.GarsavexAPI;
import mobi.evraren.garsavex.util.GeneralUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class PreviewModel implements PreviewMVP.Model {

	private Singleton singleton;

	private PreviewMVP.Presenter presenter;

	private GarsavexAPI.APIUploadService service;

	/**
	 * Holds the most recently enqueued call. Each upload replaces it, and it is null until the
	 * first one.
	 */
	private Call<InflowResponse> uploadCall;

	PreviewModel(Singleton singleton, GarsavexAPI.APIUploadService uploadService) {
		this.singleton = singleton;
		this.service = uploadService;
	}

	@Override
	public void setPresenter(PreviewMVP.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onStartUpload(@NonNull final File file, @NonNull String sessionToken) {
		String context = singleton.getAuthenticationFlowSession().getActiveStep().getFirstPhotoContext();
		String pictureBase64 = GeneralUtil.convertImageToBase64(file);
		RequestBody contextRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), context);
		// The image goes out as a data URI string in a text part, not as raw bytes.
		RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), "data:image/gif;base64,"+pictureBase64);

		boolean inflowFeedbackEnabled = singleton.getActiveSessionNetworkData().getStartSessionResponse().getVerification().getFeatureFlags().isInflowFeedback();

		uploadCall = service.uploadFileForInFlow(sessionToken, contextRequestBody, inflowFeedbackEnabled, fileRequestBody);
		uploadCall.enqueue(new RequestCallback<InflowResponse>() {

			@Override
			public final void onSuccess(Call<InflowResponse> call, Response<InflowResponse> response) {
				// A null body, a null combined block or a false combined result falls through to
				// the per-check scan below.
				if (response.body() != null && response.body().getCombined() != null && response.body().getCombined().getResult()) {
					presenter.onInflowUploadComplete(true, null);
					return;
				}
				// If the body is null, the checks are null or no check is false, no presenter
				// method is called, and only the presenter's timer ends the wait.
				if (response.body() != null && response.body().getChecks() != null) {
					// Only the first failed check is reported
					for (InflowResponse.InflowCheck check : response.body().getChecks()) {
						if (check.getResult() == false) {
							switch (check.getName()) {
								case "atleast_one_face_check":
									presenter.onInflowUploadComplete(false, Inflow.FACE_BLURRY);
									break;
								case "multiple_faces_check":
									presenter.onInflowUploadComplete(false, Inflow.FACE_BLURRY);
									break;
								case "document_size_check":
									presenter.onInflowUploadComplete(false, Inflow.DOCUMENT_READABLE);
									break;
								case "document_edge_check":
									presenter.onInflowUploadComplete(false, Inflow.DOCUMENT_IN_FRAME);
									break;
								case "document_blur_check":
									presenter.onInflowUploadComplete(false, Inflow.DOCUMENT_BLURRY);
									break;
								case "atleast_one_document_check":
									presenter.onInflowUploadComplete(false, Inflow.NO_DOCUMENT);
									break;
								// Unknown check names are reported as FACE_BLURRY, as are both
								// face checks. For example, a reply whose first false check is
								// "document_edge_check" yields DOCUMENT_IN_FRAME even if a later
								// check also failed.
								default:
									presenter.onInflowUploadComplete(false, Inflow.FACE_BLURRY);
									break;
							}
							// This break leaves the for loop; the breaks inside the switch only
							// end the switch.
							break;
						}
					}
				}
			}

			@Override
			public final void onFail(Call<InflowResponse> call, Throwable t) {
				if (presenter != null) {
					presenter.onInflowUploadFailed(t);
				}
			}

			@Override
			public final void onNetworkFail(Call<InflowResponse> call, Throwable t) {
				presenter.onInflowUploadFailed(t);
			}

		});
	}

	@Override
	public void cancelPreview() {
		if (uploadCall != null && !uploadCall.isCanceled()) {
			uploadCall.cancel();
		}
	}

}
