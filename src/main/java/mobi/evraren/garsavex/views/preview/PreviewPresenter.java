/*
 * Drives the preview screen through a small state machine. onPictureRead moves to UPLOADING and
 * starts the model upload, the view timer and the loading indicator. Whichever comes first, the
 * timer, an upload result or a network failure, decides what the screen shows. Button callbacks go
 * straight to view result methods that close the screen.
 */
package mobi.evraren.garsavex.views.preview;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import mobi.evraren.garsavex.util.Log;

public class PreviewPresenter implements PreviewMVP.Presenter {

	private static final Log log = Log.getInstance(PreviewPresenter.class.getSimpleName());

	/**
	 * Feedback is shown only while the state is still UPLOADING; TIMED_OUT, COMPLETE and FAILED
	 * all suppress it.
	 */
	private PresenterState state = PresenterState.IDLE;

	private PreviewMVP.View view;

	private PreviewMVP.Model model;

	private boolean useInflow;

	private boolean inflowFirstTry = false;

	enum PresenterState {
		UPLOADING, FAILED, COMPLETE, IDLE, TIMED_OUT
	}

	PreviewPresenter(@NonNull PreviewMVP.View view, @NonNull PreviewMVP.Model model) {
		this.view = view;
		this.model = model;
		// Registers itself on both the view and the model so that their callbacks can reach it
		// even before start is called.
		view.setPresenter(this);
		model.setPresenter(this);
	}

	@Override
	public void start() {
		log.d("start(), creating new view");
		view.createNewView();
		view.initView();
	}

	@Override
	public void onRetryClicked() {
		log.d("onRetryClicked(), closing with RESULT_CANCELED");
		view.resultCanceled(false);
	}

	@Override
	public void onNextClicked() {
		log.d("onNextClicked(), closing with RESULT_OK");
		view.resultOK();
	}

	@Override
	public void onCloseClicked() {
		log.d("onCloseClicked(), showing cancellation dialog");
		view.showCancellationDialog();
	}

	@Override
	public void onExitConfirmed() {
		log.d("onExitConfirmed(), closing library with USER_CANCELLED");
		view.resultExit();
	}

	@Override
	public void onExitCancelled() {
		log.d("onExitCancelled(), do nothing");
	}

	@Override
	public void onSessionExpired(@NonNull String source) {
		log.d("onSessionExpired(), returning RESULT_SESSION_ERROR");
		view.resultSessionError();
	}

	@Override
	public void onPictureRead(@NonNull File file, @NonNull String sessionToken) {
		log.d("onPictureRead()");
		// With inflow off, nothing is uploaded, the state stays IDLE, and no timer or loading
		// indicator starts.
		if (useInflow) {
			state = PresenterState.UPLOADING;
			model.onStartUpload(file, sessionToken);
			view.startUploadTimer();
			view.showLoading();
		}
	}

	@Override
	public void onTimerDone() {
		log.d("onTimerDone()");
		// Only an upload still in progress times out. Once a result or failure has arrived, the
		// timer callback changes nothing.
		if (state == PresenterState.UPLOADING) {
			state = PresenterState.TIMED_OUT;
			view.hideLoading();
		}
	}

	@Override
	public void onPictureOkClicked() {
		log.d("onPictureOkClicked()");
		view.resultOK();
	}

	@Override
	public void setUseInflow(boolean enabled) {
		log.d("setUseInflow()");
		this.useInflow = enabled;
	}

	@Override
	public void setInflowFirstTry(boolean firstTry) {
		this.inflowFirstTry = firstTry;
	}

	@Override
	@MainThread
	public void onInflowUploadComplete(boolean result, @Nullable Inflow reason) {
		log.d("onInflowUploadComplete()");
		view.hideLoading();
		// If the timer already fired, the state is TIMED_OUT, so a late result shows no feedback
		// but still records COMPLETE or FAILED below. A success passes a null reason, so nothing
		// is shown for it either.
		if (state == PresenterState.UPLOADING) {
			view.endUploadTimer();
			if (!result && reason != null) {
				if (inflowFirstTry) {
					view.showInflowFeedbackForFirstTime(reason);
				} else {
					view.showInflowFeedback(reason);
				}
			}
		}
		state = result ? PresenterState.COMPLETE : PresenterState.FAILED;
	}

	@Override
	@MainThread
	public void onInflowUploadFailed(@NonNull Throwable t) {
		log.d("onInflowUploadFailed()", t);
		view.endUploadTimer();
		view.hideLoading();
		state = PresenterState.FAILED;
	}

	@Override
	public void onInflowTryAgainClicked() {
		log.d("onInflowTryAgainClicked(), closing with RESULT_CANCELED");
		view.resultCanceled(true);
	}

	@Override
	public void cancelPreview() {
		model.cancelPreview();
	}

}
