/*
 * Hosts the how-to screen. It builds a presenter on creation and carries out the presenter's
 * commands: building the view, opening the camera, language or exit-confirmation screens, and
 * ending the flow. Taps on the view go to the presenter, which calls back into this activity, so
 * each user action makes a round trip. A successful language choice rebuilds the whole view with a
 * context for the new language.
 */
package mobi.evraren.garsavex.views.howto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.layouts.GarsavexToolbar;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.LanguageUtil;
import mobi.evraren.garsavex.views.base.BaseActivity;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.howto.ui.HowToView;
import mobi.evraren.garsavex.views.language.LanguageActivity;

public class HowToActivity extends BaseActivity implements HowToMVP.View {

    private HowToMVP.Presenter presenter;
    private HowToView howToView;

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes the caller's result target on to this activity, so a
     * result set later reaches the activity the caller was reporting to.
     */
    public static Intent getIntent(@NonNull Context context) {
        Intent intent = new Intent(context, HowToActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }

    @Override
    public void setPresenter(HowToMVP.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreateLibraryActivity(@Nullable Bundle savedInstanceState) {
        // Assigned here rather than through setPresenter. It must exist before start, because
        // start builds the view whose listeners call presenter.
        this.presenter = new HowToPresenter(this);
        presenter.start();
    }

    @Override
    protected void validityCheck() {
        validityCheckResult(Singleton.getInstance(this).isSessionValid(), false);
    }

    @Override
    public void createNewView() {
        // Wraps the activity in a language context so the new view loads resources in the chosen
        // language; setting it as the content view drops any view built earlier.
        howToView = new HowToView(LanguageUtil.createLanguageContext(this, R.style.vrffAppTheme), new HowToView.Listener() {

            @Override
            public void onButtonClicked() {
                presenter.onButtonClicked();
            }

            @Override
            public void onCloseButtonClicked() {
                presenter.onCloseButtonClicked();
            }

            @Override
            public void onLanguageClicked() {
                presenter.onLanguageClicked();
            }
        });
        setContentView(howToView);
        presenter.onViewCreated();
    }

    @Override
    public void populateView() {
        howToView.populateView();
    }

    @Override
    public void openCameraView() {
        startActivity(CameraActivity.getIntent(this));
        // Finishing removes this screen from the back stack, so going back from the camera does
        // not return here.
        finish();
    }

    @Override
    public void openExitDialog() {
        showConfirmFlowCancellationDialog(new BaseActivity.CancellationListener() {
            @Override
            public void exitConfirmed() {
                presenter.onExitConfirmed();
            }

            @Override
            public void exitCancelled() {
                presenter.onExitCancelled();
            }
        });
    }

    @Override
    public void openLanguageView() {
        startActivityForResult(LanguageActivity.getIntent(this), GarsavexToolbar.REQUEST_LANGUAGE);
    }

    @Override
    public void closeGarsavex() {
        // Ends the flow reporting STATUS_USER_CANCELED.
        endAuthenticationFlowWithStatusCode(false, GarsavexConstants.STATUS_USER_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a language screen closed without RESULT_OK, leave the current
        // view as it is.
        if (requestCode == GarsavexToolbar.REQUEST_LANGUAGE && resultCode == RESULT_OK) {
            presenter.onLanguageChanged();
        }
    }

}
