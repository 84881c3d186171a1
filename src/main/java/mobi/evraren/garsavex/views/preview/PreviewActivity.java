/*
 * Hosts the preview screen as the passive view of a model-view-presenter trio.
 * onCreateLibraryActivity builds PreviewModel and PreviewPresenter, sets the inflow flag from the
 * session's feature flags, then calls start, which calls back into createNewView and initView.
 * initView reads the photo file and the first-try flag from the launching intent and hands them to
 * the presenter, which may start an upload and the timer owned here. The presenter's decisions
 * come back as result methods that set an activity result and finish.
 */
package mobi.evraren.garsavex.views.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import mobi.evraren.garsavex.data.AuthenticationFlowDataContainer;
import mobi.evraren.garsavex.data.LibraryArguments;
import mobi.evraren.garsavex.model.AuthenticationFlowSession;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.GarsavexTimer;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.preview.view.PreviewView;

public class PreviewActivity extends BaseActivity implements PreviewMVP.View {

	private static final String EXTRA_FILE = "mobi.evraren.garsavex.views.preview.PreviewActivity.EXTRA_FILE";

	private static final String EXTRA_IS_INFLOW_FIRST_TRY = "mobi.evraren.garsavex.views.preview.PreviewActivity.EXTRA_IS_INFLOW_FIRST_TRY";

	public static final String RESULT_EXTRA_INFLOW_FAILED = "mobi.evraren.garsavex.views.preview.PreviewActivity.RESULT_EXTRA_INFLOW_FAILED";

	private final GarsavexTimer timer;

	private PreviewMVP.Presenter presenter;

	private PreviewView view;

	public PreviewActivity() {
		// The timer is built in the constructor but reads presenter only when it fires; by then
		// PreviewPresenter's constructor has assigned that field through setPresenter. Only the
		// presenter starts or cancels it, through startUploadTimer and endUploadTimer.
		timer = new GarsavexTimer(4000L) {

			@Override
			public final void onDone() {
				presenter.onTimerDone();
			}

		};
	}

	/**
	 * The file travels as a Serializable extra, and initView reads it back.
	 */
	public static Intent getIntent(@NonNull Context context, @NonNull File file, boolean inflowFirstTry) {
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra(EXTRA_FILE, file);
		intent.putExtra(EXTRA_IS_INFLOW_FIRST_TRY, inflowFirstTry);
		return intent;
	}

	@Override
	protected void validityCheck() {
		validityCheckResult(Singleton.getInstance(this).isSessionValid(), false);
	}

	@Override
	protected void onCreateLibraryActivity(@Nullable Bundle savedInstanceState) {
		final Singleton singleton = Singleton.getInstance(this);
		final PreviewModel model = new PreviewModel(singleton, singleton.getGarsavexApiUploadService());
		final PreviewPresenter presenter = new PreviewPresenter(this, model);
		// Must run before start on the next line, because start leads to initView and
		// onPictureRead, which uploads only when this flag is true.
		presenter.setUseInflow(singleton.getActiveSessionNetworkData().getStartSessionResponse().getVerification().getFeatureFlags().isInflowFeedback());

		this.presenter = presenter;
		this.presenter.start();
	}

	@Override
	public void resultOK() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void resultCanceled(boolean inflowFailure) {
		final Intent intent = new Intent();
		// The extra is added only for a failed inflow check, so a missing extra marks the plain
		// retry path from onRetryClicked.
		if (inflowFailure) {
			intent.putExtra(RESULT_EXTRA_INFLOW_FAILED, true);
		}
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void showCancellationDialog() {
		showConfirmFlowCancellationDialog(new CancellationListener() {

			@Override
			public final void exitConfirmed() {
				presenter.onExitConfirmed();
			}

			@Override
			public final void exitCancelled() {
				presenter.onExitCancelled();
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so onDone cannot fire after destruction, and cancels any in-flight
		// upload through the presenter and model.
		super.onDestroy();
		timer.cancel();
		presenter.cancelPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void resultExit() {
		// Code 3 is returned for a confirmed exit and code 2 below for a session error, next to
		// RESULT_OK and RESULT_CANCELED.
		setResult(3, new Intent());
		finish();
	}

	@Override
	public void resultSessionError() {
		setResult(2, new Intent());
		finish();
	}

	@Override
	public void showLoading() {
		view.showLoading();
	}

	@Override
	public void hideLoading() {
		view.hideLoading();
	}

	@Override
	public void showInflowFeedbackForFirstTime(@NonNull Inflow inflow) {
		view.showInflowStep(inflow, true);
	}

	@Override
	public void showInflowFeedback(@NonNull Inflow inflow) {
		view.showInflowStep(inflow, false);
	}

	@Override
	public void startUploadTimer() {
		timer.start();
	}

	@Override
	public void endUploadTimer() {
		timer.cancel();
	}

	@Override
	public void setPresenter(PreviewMVP.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void createNewView() {
		view = new PreviewView(this, new PreviewView.Listener() {

			@Override
			public final void onRetryClicked() {
				presenter.onRetryClicked();
			}

			@Override
			public final void onNextClicked() {
				presenter.onNextClicked();
			}

			@Override
			public final void onCloseClicked() {
				presenter.onCloseClicked();
			}

			@Override
			public final void onInflowTryAgainClicked() {
				presenter.onInflowTryAgainClicked();
			}

			@Override
			public final void onPictureOkClicked() {
				presenter.onPictureOkClicked();
			}

		});
		this.setContentView(view);
	}

	@Override
	public void initView() {
		// The file stays null when the extra is absent, which sends the flow to onSessionExpired
		// below instead of to the upload.
		File file = null;
		if (getIntent().hasExtra(EXTRA_FILE)) {
			file = (File) getIntent().getSerializableExtra(EXTRA_FILE);
		}
		// A missing first-try extra counts as false, so failures then show through
		// showInflowFeedback rather than the first-time variant.
		if (getIntent().hasExtra(EXTRA_IS_INFLOW_FIRST_TRY)) {
			presenter.setInflowFirstTry(getIntent().getBooleanExtra(EXTRA_IS_INFLOW_FIRST_TRY, false));
		} else {
			presenter.setInflowFirstTry(false);
		}
		AuthenticationFlowSession flow = getActiveAuthenticationFlowSession();
		if (flow != null) {
			AuthenticationFlowDataContainer containerData = new AuthenticationFlowDataContainer(new LibraryArguments(Singleton.getInstance(this).getActiveSessionData().getLibraryArguments()), flow.getSteps());
			if (file != null) {
				// onPictureRead may call showLoading on view; that works because start ran
				// createNewView before initView.
				presenter.onPictureRead(file, containerData.getLibraryArguments().getSessionToken());
				view.initView(flow.getActiveStep(), file);
			} else {
				presenter.onSessionExpired("PreviewActivity.initView()");
			}
		} else {
			presenter.onSessionExpired("PreviewActivity.initView()");
		}
	}

}
