package mobi.evraren.garsavex.example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.evraren.garsavex.views.country.CountryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * Runs the example host against the verification server stand-in, with Robolectric as the Android
 * host: the host's backend creates a session, the example launches the library with it, and the
 * library's first screen is run until it lists the countries that the stand-in serves.
 *
 * <p>The screen is tall so that the whole list is laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h2400dp")
public class ExampleRunner {

    /** How long the first screen may take to show the list. */
    private static final long TIMEOUT_MILLIS = 20000;

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launchShowsTheCountriesOfTheStandIn() throws Exception {
        JsonObject flags = new JsonObject();
        flags.addProperty("inflow_feedback", true);
        JsonObject request = new JsonObject();
        request.add("feature_flags", flags);
        request.addProperty("tos_url", server.getBaseUrl() + "tos");
        String token = server.createSession(request);

        Intent intent = ExampleActivity.getIntent(RuntimeEnvironment.getApplication(), server.getBaseUrl(), token);
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult launched = shadowOf(example).getNextStartedActivityForResult();
        assertNotNull("The example launched nothing", launched);
        assertEquals(CountryActivity.class.getName(), launched.intent.getComponent().getClassName());
        assertEquals(ExampleActivity.REQUEST_CODE, launched.requestCode);

        Activity firstScreen = Robolectric.buildActivity(CountryActivity.class, launched.intent).setup().get();

        // The server's answers come on OkHttp's threads and are posted to the main looper, which
        // Robolectric runs only when asked.
        List<String> expected = null;
        List<String> shown = new ArrayList<>();
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            shown.clear();
            collectTexts(firstScreen.getWindow().getDecorView(), shown);
            JsonElement language = server.readSession(token).get("countries_language");
            if (language != null && !language.isJsonNull()) {
                expected = countriesWithDocuments(language.getAsString());
                if (shown.containsAll(expected)) {
                    break;
                }
            }
            Thread.sleep(50);
        }

        System.out.println("Session at the stand-in: " + server.readSession(token));
        System.out.println("The first screen (" + firstScreen.getClass().getSimpleName() + ") shows: " + shown);
        assertNotNull("The first screen never requested the countries", expected);
        List<String> listed = new ArrayList<>();
        for (String name : expected) {
            if (shown.contains(name)) {
                listed.add(name);
            }
        }
        System.out.println("Countries listed from the stand-in's data: " + listed);
        assertTrue("Countries of the stand-in missing from the list: expected " + expected + ", shown " + shown,
                shown.containsAll(expected));
        assertTrue("The session was never started", server.readSession(token).get("starts").getAsInt() > 0);
    }

    /**
     * The names of the stand-in's countries that offer a document, in the language the screen
     * asked for.
     */
    private List<String> countriesWithDocuments(String language) {
        List<String> names = new ArrayList<>();
        for (JsonElement country : server.countries(language)) {
            if (country.getAsJsonObject().getAsJsonArray("docs").size() > 0) {
                names.add(country.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
