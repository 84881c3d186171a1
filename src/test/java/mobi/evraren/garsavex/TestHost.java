package mobi.evraren.garsavex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import mobi.evraren.garsavex.data.Garsavex;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.views.error.ErrorActivity;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * What the tests share: a fresh Singleton, a session on the server stand-in, the launch as a host
 * app makes it, and running the main looper until the server's answers have arrived.
 */
public final class TestHost {

    public static final int REQUEST_CODE = 7;

    private TestHost() {
    }

    /**
     * The Singleton outlives a test in Robolectric's sandbox; each test starts with none.
     */
    public static void resetSingleton() throws Exception {
        Field instance = Singleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Creates a session on the stand-in with the given feature flags set to true.
     */
    public static String createSession(StubServer server, String preselectedCountry, String... flags) {
        JsonObject featureFlags = new JsonObject();
        for (String flag : flags) {
            featureFlags.addProperty(flag, true);
        }
        JsonObject request = new JsonObject();
        request.add("feature_flags", featureFlags);
        request.addProperty("tos_url", server.getBaseUrl() + "tos");
        if (preselectedCountry != null) {
            request.addProperty("preselected_country", preselectedCountry);
        }
        return server.createSession(request);
    }

    /**
     * Launches the library from a host activity as the Builder does, and returns the first screen.
     */
    public static Activity launch(StubServer server, String token) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Garsavex.Builder(server.getBaseUrl(), token).launch(host, REQUEST_CODE);
        Intent first = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(activityClass(first), first).setup().get();
    }

    /**
     * Builds the screen that the given one started last, checking its class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Clicks a GarsavexButton as a person would, on its frame.
     */
    public static void press(Activity screen, int buttonId) {
        screen.findViewById(buttonId).findViewById(R.id.button_frame).performClick();
    }

    /**
     * Lets the offline timeout fire over the screen in front and presses "Cancel identification" on
     * the timeout error that replaces it; returns that error screen.
     */
    public static ErrorActivity cancelOnTimeoutError(Activity front) {
        Singleton.getInstance(front).startOfflineTimer();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        ErrorActivity error = next(front, ErrorActivity.class);
        press(error, R.id.error_cancel);
        return error;
    }

    /**
     * The screen below got the error screen's result for its request (as FORWARD_RESULT delivers
     * it) and handed 103 with the session URL to the host.
     */
    public static void assertHostGetsTheTimeoutCancel(Activity below, Intent request, ErrorActivity error, String sessionUrl) {
        shadowOf(below).receiveResult(request, shadowOf(error).getResultCode(), shadowOf(error).getResultIntent());
        assertTrue(below.isFinishing());
        assertEquals(GarsavexConstants.STATUS_ERROR_SESSION, shadowOf(below).getResultCode());
        assertEquals(sessionUrl, shadowOf(below).getResultIntent().getStringExtra(GarsavexConstants.INTENT_EXTRA_SESSION_URL));
    }

    /**
     * Runs the main looper, where the server's answers are posted, until the condition holds.
     */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
