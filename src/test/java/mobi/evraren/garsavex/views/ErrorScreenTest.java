/*
 * Robolectric tests for ErrorActivity and for the paths that open it, each run against a fresh
 * StubServer. They check the title each error type shows and the result code it finishes with, and
 * where retry leads: the country, document, settings or camera screen. They also check that an
 * unknown token, an unreachable server, a missing session and the offline timer each open the
 * matching error type. Screens are built one by one with Robolectric, each from the intent that
 * the previous screen's shadow recorded as started.
 */
package mobi.evraren.garsavex.views;

import static android.os.Looper.getMainLooper;
import static mobi.evraren.garsavex.data.GarsavexConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.TestHost;
import mobi.evraren.garsavex.data.Garsavex;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.error.ErrorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorScreenTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingleton();
        server = new StubServer();
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The country screen of a started session, in front. */
    private Activity session() throws Exception {
        // No preselected country, so the country screen stays in front. Recorded starts are
        // cleared after the countries arrive, so later reads of started() see only what the test
        // itself triggers.
        final Activity c = TestHost.launch(server, TestHost.createSession(server, null));
        TestHost.idleUntil("the countries", () -> Singleton.getInstance(c).getActiveSessionNetworkData().getCountriesResponse() != null);
        shadowOf(c).clearNextStartedActivities();
        return c;
    }

    private static ActivityController<ErrorActivity> error(Activity from, int type) {
        // Each call builds a new ErrorActivity through setup from the intent made by
        // ErrorActivity.getIntent for the given type.
        return Robolectric.buildActivity(ErrorActivity.class, ErrorActivity.getIntent(from, type)).setup();
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachErrorTypeShowsItsTextsAndEndsWithItsCode() throws Exception {
        Activity c = session();
        // Each row holds an error type, the expected title, the button to press and the expected
        // result code. ERROR_SESSION_FINAL ends through its retry button, and the rest through
        // cancel. The unknown type 99 falls back to the system title and STATUS_ERROR_SETUP.
        int[][] cases = {
                {ERROR_SESSION_FINAL, R.string.vrff_err_session_title, R.id.error_retry, STATUS_ERROR_SESSION},
                {ERROR_SYSTEM, R.string.vrff_err_system_title, R.id.error_cancel, STATUS_ERROR_SETUP},
                {ERROR_UPLOADING, R.string.vrff_err_uploading_title, R.id.error_cancel, STATUS_ERROR_NETWORK},
                {ERROR_NETWORK, R.string.vrff_err_internet_title, R.id.error_cancel, STATUS_ERROR_NETWORK},
                {ERROR_TIMEOUT, R.string.vrff_err_session_restart_title, R.id.error_cancel, STATUS_ERROR_SESSION},
                {ERROR_CAMERA, R.string.vrff_err_camera_title, R.id.error_cancel, STATUS_UNABLE_TO_ACCESS_CAMERA},
                {99, R.string.vrff_err_system_title, R.id.error_cancel, STATUS_ERROR_SETUP}};
        for (int[] k : cases) {
            ErrorActivity e = error(c, k[0]).get();
            assertEquals(e.getString(k[1]), ((TextView) e.findViewById(R.id.error_title)).getText().toString());
            TestHost.press(e, k[2]);
            // The message names the type, so a failing row can be told apart.
            assertEquals("type " + k[0], k[3], shadowOf(e).getResultCode());
            assertTrue(e.isFinishing());
        }
    }

    @Test
    public void retryGoesToTheDocumentScreenOnceTheTermsWereAcceptedElseToTheCountryScreen() throws Exception {
        Activity c = session();
        ErrorActivity e = error(c, ERROR_SYSTEM).get();
        TestHost.press(e, R.id.error_retry);
        // The terms are not yet accepted, so retry opens the country screen. After
        // setAcceptedPP(true), retry opens the document screen instead.
        assertEquals(CountryActivity.class.getName(), started(e).getComponent().getClassName());
        Singleton.getInstance(c).setAcceptedPP(true);
        e = error(c, ERROR_NETWORK).get();
        TestHost.press(e, R.id.error_retry);
        assertEquals(DocumentActivity.class.getName(), started(e).getComponent().getClassName());
        assertTrue(e.isFinishing());
    }

    @Test
    public void startOverFromTheStoredCountriesKeepsThePreselectedCountry() throws Exception {
        // With "GB" preselected, the country screen finishes by itself once it has moved on to the
        // document screen.
        Activity c = TestHost.launch(server, TestHost.createSession(server, "GB"));
        TestHost.idleUntil("the document screen", c::isFinishing);
        // Started over from a session with a preselected country, the new country screen finishes
        // at once. The document screen it opens keeps GB and shows the close button.
        Activity again = startOver(c);
        assertTrue(again.isFinishing());
        DocumentActivity d = TestHost.next(again, DocumentActivity.class);
        assertEquals("GB", Singleton.getInstance(d).getSelectedCountry().getCode());
        assertEquals(View.VISIBLE, d.findViewById(R.id.toolbar_btn_close).getVisibility());

        // Without a preselected country, the rebuilt country screen stays open and lists all 6
        // countries.
        again = startOver(session());
        assertFalse(again.isFinishing());
        assertEquals(6, ((RecyclerView) again.findViewById(R.id.country_list)).getAdapter().getItemCount());
    }

    /** Presses "Start over" on a timeout error and builds the country screen that it opens. */
    private static Activity startOver(Activity from) {
        ErrorActivity e = error(from, ERROR_TIMEOUT).get();
        TestHost.press(e, R.id.error_retry);
        return Robolectric.buildActivity(CountryActivity.class, started(e)).setup().get();
    }

    @Test
    public void unknownTokenEndsWithTheSessionErrorForTheHost() throws Exception {
        Activity c = TestHost.launch(server, "no-such-token");
        // The country screen finishes when the server does not know the token.
        TestHost.idleUntil("the error screen", c::isFinishing);
        ErrorActivity e = TestHost.next(c, ErrorActivity.class);
        assertEquals(e.getString(R.string.vrff_err_session_restart_title), ((TextView) e.findViewById(R.id.error_title)).getText().toString());
        // FLAG_ACTIVITY_FORWARD_RESULT passes the error screen's result on to the activity that
        // started the finished screen, so the host receives STATUS_ERROR_SESSION.
        assertTrue((e.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        TestHost.press(e, R.id.error_cancel);
        assertEquals(STATUS_ERROR_SESSION, shadowOf(e).getResultCode());
    }

    @Test
    public void serverOutOfReachOpensTheNetworkError() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 1 on the loopback address, whose connection is expected to fail.
        new Garsavex.Builder("http://127.0.0.1:1/", "token").launch(host, TestHost.REQUEST_CODE);
        // The country screen is built from the intent that the host was asked to start for a
        // result.
        Activity c = Robolectric.buildActivity(CountryActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        TestHost.idleUntil("the error screen", c::isFinishing);
        // The default 0 makes a missing extra fail the compare.
        assertEquals(ERROR_NETWORK, started(c).getIntExtra(ErrorActivity.EXTRA_ERROR_TYPE, 0));
    }

    @Test
    public void cameraErrorAsksForThePermissionInSettingsAndTriesAgainOnceGranted() throws Exception {
        ActivityController<ErrorActivity> controller = error(session(), ERROR_CAMERA);
        ErrorActivity e = controller.get();
        TestHost.press(e, R.id.error_retry);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(e).getAction());
        // Pausing and resuming stands for the return from Settings before the next press.
        controller.pause().resume();
        TestHost.press(e, R.id.error_retry);
        assertEquals("Back without the permission, it asks again",
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(e).getAction());
        // Both the camera permission and the camera feature are set before retry opens
        // CameraActivity.
        shadowOf(e.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(e.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        controller.pause().resume();
        TestHost.press(e, R.id.error_retry);
        assertEquals(CameraActivity.class.getName(), started(e).getComponent().getClassName());
    }

    @Test
    public void invalidSessionOpensTheSessionErrorWhichEndsTheFlow() {
        // Only create() runs, and no session was launched after the reset. Creating the screen
        // already starts the error screen and finishes it.
        Activity d = Robolectric.buildActivity(DocumentActivity.class,
                DocumentActivity.getIntent(RuntimeEnvironment.getApplication(), false)).create().get();
        Intent intent = started(d);
        assertEquals(ERROR_SESSION, intent.getIntExtra(ErrorActivity.EXTRA_ERROR_TYPE, 0));
        assertTrue(d.isFinishing());
        // With ERROR_SESSION, the error screen sets STATUS_ERROR_SESSION and finishes during
        // create, with no button pressed.
        ErrorActivity e = Robolectric.buildActivity(ErrorActivity.class, intent).create().get();
        assertEquals(STATUS_ERROR_SESSION, shadowOf(e).getResultCode());
        assertTrue(e.isFinishing());
    }

    @Test
    public void networkTimeoutOpensTheTimeoutErrorOverTheScreenInFront() throws Exception {
        Activity c = session();
        // The timer is started directly. 31 seconds pass the 30-second limit, so the timeout error
        // opens over the screen in front and that screen finishes.
        Singleton.getInstance(c).startOfflineTimer();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(ERROR_TIMEOUT, started(c).getIntExtra(ErrorActivity.EXTRA_ERROR_TYPE, 0));
        assertTrue(c.isFinishing());
    }
}
