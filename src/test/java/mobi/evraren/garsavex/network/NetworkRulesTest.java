/*
 * Robolectric tests for the network layer, run against an okhttp MockWebServer. RequestCallback
 * must sort each reply into onSuccess, onFail or onNetworkFail, on the main thread. The
 * Singleton's offline timer must call its NetworkTimeoutListener after thirty seconds without
 * connectivity, unless connectivity comes back first. Connectivity is faked by setting the shadow
 * ConnectivityManager's active network and broadcasting CONNECTIVITY_ACTION. Time moves by idling
 * the main looper. The fields route, failure and timeouts carry what the callbacks saw back to the
 * test methods.
 */
package mobi.evraren.garsavex.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;

import mobi.evraren.garsavex.TestHost;
import mobi.evraren.garsavex.data.Garsavex;
import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;
import mobi.evraren.garsavex.model.Singleton;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * Started in setUp and shut down in tearDown. Each test enqueues replies in the order its
     * calls use them.
     */
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null until a callback runs; call() waits for it to become non-null.
     */
    private String route;
    private Throwable failure;
    private int timeouts;
    /**
     * Counts timeout calls. The same instance is later passed to
     * compareAndClearNetworkTimeoutListener so that the compare can match it.
     */
    private final Singleton.NetworkTimeoutListener listener = () -> timeouts++;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingleton();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void requestCallbackRoutesSuccessHttpErrorAndIoFailure() throws Exception {
        // An empty JSON object is enough for a success. The request must carry the token "tok" in
        // the session-token header.
        server.enqueue(new MockResponse().setBody("{}"));
        assertEquals("success", call());
        assertEquals("tok", server.takeRequest().getHeader(GarsavexAPI.HEADER_SESSION_TOKEN));

        // A 404 reply still arrives over HTTP, so it goes to onFail with an HttpException that
        // holds the code, not to onNetworkFail.
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("fail", call());
        assertEquals(404, ((HttpException) failure).code());

        // The connection drops before any reply, so no HTTP status exists and the call routes to
        // onNetworkFail.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals("networkFail", call());
    }

    @Test
    public void offlineTimeoutReachesListenerAfterThirtySeconds() {
        // A session is launched before the listener is set, as in both timer tests.
        launch();
        Singleton.getInstance(context).setOfflineTimeoutListener(listener);
        setConnected(false);
        // At 29 seconds offline there is no call yet; after 2 more seconds (31 in all) the
        // listener is told exactly once.
        idle(29);
        assertEquals(0, timeouts);
        idle(2);
        assertEquals(1, timeouts);
    }

    @Test
    public void connectivityBackEndsTimerAndResetsTimeout() {
        launch();
        Singleton singleton = Singleton.getInstance(context);
        singleton.setOfflineTimeoutListener(listener);
        setConnected(false);
        // A second offline broadcast arrives at 10 seconds, then connectivity returns at 20. The
        // 60 further seconds bring no call, so reconnecting stopped the timer.
        idle(10);
        setConnected(false);
        idle(10);
        setConnected(true);
        idle(60);
        assertEquals(0, timeouts);

        // With the listener cleared, the 31 seconds offline run out with nobody told. Setting the
        // listener afterwards delivers the stored timeout at once.
        singleton.compareAndClearNetworkTimeoutListener(listener);
        setConnected(false);
        idle(31);
        singleton.setOfflineTimeoutListener(listener);
        assertEquals("a listener set after the timeout is told at once", 1, timeouts);
        // After connectivity returns, setting the listener again adds no call, so the count stays
        // at 1.
        setConnected(true);
        singleton.setOfflineTimeoutListener(listener);
        assertEquals(1, timeouts);
    }

    /**
     * Builds a client for the mock server's root and enqueues getCountries with token "tok" and
     * language "en". It then waits until a callback has set route and returns that route.
     */
    private String call() throws Exception {
        // Cleared first, so the route left by an earlier call cannot satisfy the wait.
        route = null;
        GarsavexAPI.createApiServiceClient(server.url("/").toString()).getCountries("tok", "en")
                .enqueue(new RequestCallback<CountriesResponse>() {
                    @Override
                    public void onSuccess(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                        done("success", null);
                    }

                    @Override
                    public void onFail(Call<CountriesResponse> call, Throwable t) {
                        done("fail", t);
                    }

                    @Override
                    public void onNetworkFail(Call<CountriesResponse> call, Throwable t) {
                        done("networkFail", t);
                    }
                });
        TestHost.idleUntil("callback", () -> route != null);
        return route;
    }

    private void done(String route, Throwable t) {
        // Each callback must arrive on the main looper. A callback on a worker thread fails the
        // test.
        assertTrue("callback off the main thread", Looper.myLooper() == getMainLooper());
        this.failure = t;
        this.route = route;
    }

    private void launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Garsavex.Builder(server.url("/").toString(), "tok").launch(host, TestHost.REQUEST_CODE);
    }

    private void setConnected(boolean connected) {
        // Detailed state and state are set to match each other, as a Wi-Fi network that is
        // available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the broadcast receivers before returning, so the timer has already reacted
        // when the caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    private void idle(int seconds) {
        // Moves the main looper's clock forward, running every delayed task that falls due, such
        // as the offline timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
