package mobi.evraren.garsavex.views.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.data.LibraryArguments;
import mobi.evraren.garsavex.model.AuthenticationFlowSession;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.util.LanguageUtil;
import mobi.evraren.garsavex.util.Log;
import mobi.evraren.garsavex.views.error.ErrorActivity;

/**
 * Base of every screen of the flow. It checks the session before the screen is built, shows the
 * screen in the language chosen in Singleton, handles the offline timeout while the screen is in
 * front and ends the flow for the host.
 */
public abstract class BaseActivity extends AppCompatActivity implements Singleton.NetworkTimeoutListener {

    private static final Log log = Log.getInstance(BaseActivity.class);

    /**
     * Token of the session that the host launched; the country screen makes it the active one.
     */
    public static final String EXTRA_SESSION_TOKEN = BaseActivity.class.getSimpleName() + ".EXTRA_SESSION_TOKEN";

    /**
     * Answer of the confirm-exit dialog.
     */
    public interface CancellationListener {
        void exitConfirmed();

        void exitCancelled();
    }

    /**
     * Kept for onCreateLibraryActivity, which runs from validityCheckResult.
     */
    private Bundle savedInstanceState;

    /**
     * Builds the screen; runs only when validityCheck found the session valid.
     */
    protected abstract void onCreateLibraryActivity(@Nullable Bundle savedInstanceState);

    /**
     * Must answer through validityCheckResult.
     */
    protected abstract void validityCheck();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.createLanguageContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // The entry screen makes the launched session active, which creates the API clients and
        // the analytics session. An unknown token is an invalid session.
        if (isCountry() && getIntent().hasExtra(EXTRA_SESSION_TOKEN)
                && !Singleton.getInstance(this).setActiveSession(getIntent().getStringExtra(EXTRA_SESSION_TOKEN))) {
            validityCheckResult(false, isError());
            return;
        }
        validityCheck();
    }

    /**
     * @param valid        whether the screen may open
     * @param isErrorScreen true on the error screen, which ends the flow with
     *                     STATUS_ERROR_SESSION on an invalid session instead of opening itself again
     */
    protected void validityCheckResult(boolean valid, boolean isErrorScreen) {
        if (valid) {
            onCreateLibraryActivity(savedInstanceState);
        } else if (isErrorScreen) {
            log.w("Invalid session on the error screen, ending the flow");
            endAuthenticationFlowWithStatusCode(false, GarsavexConstants.STATUS_ERROR_SESSION);
        } else {
            log.w("Invalid session, opening error - SESSION");
            startActivity(ErrorActivity.getIntent(this, GarsavexConstants.ERROR_SESSION));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Singleton.getInstance(this).setOfflineTimeoutListener(this);
    }

    @Override
    protected void onPause() {
        Singleton.getInstance(this).compareAndClearNetworkTimeoutListener(this);
        super.onPause();
    }

    /**
     * The error screen stays as it is; any other screen gives way to the timeout error.
     */
    @Override
    public void handleNetworkTimeout() {
        if (isError()) {
            return;
        }
        log.w("Network timeout, opening error - TIMEOUT");
        startActivity(ErrorActivity.getIntent(this, GarsavexConstants.ERROR_TIMEOUT));
        finish();
    }

    /**
     * A status code for the host (50, or 100 and up) that comes back from a screen this one started
     * for result, such as the timeout error that replaced the preview or the language screen, goes
     * on to the host, and this screen closes. The screens' own result codes lie below it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode >= GarsavexConstants.STATUS_UNABLE_TO_ACCESS_CAMERA) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Asks whether to leave the flow. Closing the dialog without an answer counts as cancelled.
     */
    protected void showConfirmFlowCancellationDialog(final CancellationListener listener) {
        new AlertDialog.Builder(LanguageUtil.createLanguageContext(this, R.style.vrffAppTheme))
                .setTitle(R.string.vrff_exit_title)
                .setMessage(R.string.vrff_exit_message)
                .setPositiveButton(R.string.vrff_exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exitConfirmed();
                    }
                })
                .setNegativeButton(R.string.vrff_exit_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exitCancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.exitCancelled();
                    }
                })
                .show();
    }

    /**
     * Hands the status code to the host as this screen's result, with the session URL, and ends
     * the session. The screens' intents forward the host's result target, so the result reaches it.
     */
    protected void endAuthenticationFlowWithStatusCode(boolean success, int status) {
        log.d("endAuthenticationFlowWithStatusCode(" + success + ", " + status + ")");
        Singleton singleton = Singleton.getInstance(this);
        LibraryArguments arguments = singleton.getActiveSessionData().getLibraryArguments();
        Intent data = new Intent();
        // The base URL ends with "/", so the token follows it as the last path segment. Without an
        // active session there is no URL.
        if (arguments.getBaseUrl() != null) {
            data.putExtra(GarsavexConstants.INTENT_EXTRA_SESSION_URL, arguments.getBaseUrl() + arguments.getSessionToken());
        }
        setResult(status, data);
        singleton.endSession(this);
        finish();
    }

    @Nullable
    protected AuthenticationFlowSession getActiveAuthenticationFlowSession() {
        return Singleton.getInstance(this).getAuthenticationFlowSession();
    }

    /**
     * True on the country screen, the entry of the flow.
     */
    protected boolean isCountry() {
        return false;
    }

    /**
     * True on the error screen.
     */
    protected boolean isError() {
        return false;
    }
}
