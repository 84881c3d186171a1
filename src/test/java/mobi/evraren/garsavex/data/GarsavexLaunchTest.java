/*
 * Robolectric tests of the library's launch against the StubServer, driven through TestHost. setUp
 * clears the Singleton, starts a new server before each test, and saves the JVM's default uncaught
 * exception handler, because the first test replaces it. tearDown stops the server, puts that
 * handler back and clears host logging, so no test leaks into the next. One test follows a launch
 * to the document screen and checks the flow and crash events the server records. The other checks
 * where log lines go while host logging is set and after it is cleared.
 */
package mobi.evraren.garsavex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.TestHost;
import mobi.evraren.garsavex.util.LogAccess;
import mobi.evraren.garsavex.views.document.DocumentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GarsavexLaunchTest {

    private static final String LAUNCH_LINE = "launch() called";

    private StubServer server;
    private Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingleton();
        server = new StubServer();
        server.start(0);
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        Garsavex.setLoggingImplementation(null);
    }

    /**
     * Reads the event names the server has stored for the session, in the order of its events
     * array.
     */
    private List<String> events(String token) {
        List<String> names = new ArrayList<>();
        for (JsonElement name : server.readSession(token).getAsJsonArray("events")) {
            names.add(name.getAsString());
        }
        return names;
    }

    @Test
    public void flowEventsReachTheSessionAndACrashAfterTwoLaunchesIsCapturedOnce() throws Exception {
        // An array so the lambda can count; the host handler is installed before any launch.
        int[] hostHandlerCalls = {0};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> hostHandlerCalls[0]++);
        // A first launch that is never followed, so the crash comes after the library was launched
        // twice.
        TestHost.launch(server, TestHost.createSession(server, null));
        // With a preselected country the country screen finishes on its own once the server has
        // answered, which the wait below relies on.
        String token = TestHost.createSession(server, "DE");
        Activity country = TestHost.launch(server, token);
        TestHost.idleUntil("the document screen", country::isFinishing);
        DocumentActivity documents = TestHost.next(country, DocumentActivity.class);
        ((ViewGroup) documents.findViewById(R.id.document_selection)).getChildAt(1).performClick();
        TestHost.press(documents, R.id.document_btn_start);
        TestHost.idleUntil("the flow events", () -> events(token).containsAll(
                Arrays.asList("document_type_selected", "flow_started", "session_started")));

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        TestHost.idleUntil("the crash event", () -> events(token).contains("crash_captured"));
        // Gives a second crash_captured event time to arrive before the count, so a duplicate
        // would be seen.
        Thread.sleep(500);
        assertEquals(1, Collections.frequency(events(token), "crash_captured"));
        // The crash still reaches the host's own handler, exactly once.
        assertEquals(1, hostHandlerCalls[0]);
    }

    @Test
    public void hostLoggingTakesTheLaunchLinesUntilItIsCleared() {
        List<String> hostLines = new ArrayList<>();
        Garsavex.setLoggingImplementation(new LogAccess() {
            @Override
            public void d(@NonNull String tag, String message, Throwable throwable) {
                hostLines.add(message);
            }

            @Override
            public void i(@NonNull String tag, String message) {
                hostLines.add(message);
            }

            @Override
            public void w(@NonNull String tag, String message) {
                hostLines.add(message);
            }

            @Override
            public void e(@NonNull String tag, String message, Throwable throwable) {
                hostLines.add(message);
            }
        });
        TestHost.launch(server, TestHost.createSession(server, null));
        assertTrue(hostLines.stream().anyMatch(line -> line.startsWith(LAUNCH_LINE)));
        // While host logging is set, it takes the launch line instead of the Android log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> String.valueOf(item.msg).startsWith(LAUNCH_LINE)));

        Garsavex.setLoggingImplementation(null);
        // Snapshot before the second launch: with logging cleared, the host list must not grow.
        int hostLineCount = hostLines.size();
        TestHost.launch(server, TestHost.createSession(server, null));
        assertEquals(hostLineCount, hostLines.size());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> String.valueOf(item.msg).startsWith(LAUNCH_LINE)));
    }
}
