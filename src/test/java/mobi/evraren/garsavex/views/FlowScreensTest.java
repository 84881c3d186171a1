/*
 * Robolectric tests that drive the flow screens through their real views against a StubServer. The
 * screens covered are the country list and its search, the document choice, the how-to and
 * language screens, the back-confirmation dialog and the photo preview. Helpers build each screen
 * from the intent the previous one started, so a test reaches later screens as a user would. The
 * server's stored session, read back by token, shows what the screens sent. The tall
 * w411dp-h2400dp qualifier gives lists room to lay out every row as a child view, which rows()
 * depends on.
 */
package mobi.evraren.garsavex.views;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static mobi.evraren.garsavex.data.AuthenticationFlowStep.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.TestHost;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.model.Singleton;
import mobi.evraren.garsavex.views.camera.CameraActivity;
import mobi.evraren.garsavex.views.country.CountryActivity;
import mobi.evraren.garsavex.views.document.DocumentActivity;
import mobi.evraren.garsavex.views.howto.HowToActivity;
import mobi.evraren.garsavex.views.language.LanguageActivity;
import mobi.evraren.garsavex.views.preview.PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class FlowScreensTest {

    private StubServer server;
    /**
     * Token of the current test's session; tests use it to read that session back from the server.
     */
    private String token;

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

    private CountryActivity countries(String... flags) throws Exception {
        // The flags are passed to createSession, and no country is preselected. The helper waits
        // for all 6 rows, then clears recorded starts, so started() later sees only new ones.
        token = TestHost.createSession(server, null, flags);
        final CountryActivity c = (CountryActivity) TestHost.launch(server, token);
        TestHost.idleUntil("the country list", () -> rows(c).size() == 6);
        shadowOf(c).clearNextStartedActivities();
        return c;
    }

    /** Picks the country and the document on the real screens and starts; the document screen has finished. */
    private DocumentActivity start(String country, int document, String... flags) throws Exception {
        // document is a child index in document_selection; for Germany, 0 is the ID card and 1 is
        // the passport.
        CountryActivity c = countries(flags);
        row(c, country).performClick();
        DocumentActivity d = TestHost.next(c, DocumentActivity.class);
        ((ViewGroup) d.findViewById(R.id.document_selection)).getChildAt(document).performClick();
        TestHost.press(d, R.id.document_btn_start);
        TestHost.idleUntil("the flow to start", d::isFinishing);
        return d;
    }

    /**
     * Reads only the child views the list has created, and each child must be a TextView.
     */
    private static List<String> rows(Activity a) {
        List<String> names = new ArrayList<>();
        ViewGroup list = a.findViewById(R.id.country_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static View row(Activity a, String name) {
        // indexOf gives -1 for a missing name, and getChildAt(-1) returns null, so a click on that
        // row throws a NullPointerException.
        return ((ViewGroup) a.findViewById(R.id.country_list)).getChildAt(rows(a).indexOf(name));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void countryListShowsTheStandInsCountriesAndOpensTheDocumentScreen() throws Exception {
        CountryActivity c = countries();
        List<String> expected = new ArrayList<>();
        // The expected names come from the server's English countries in the server's order, so
        // the rows must keep that order.
        for (JsonElement country : server.countries("en")) {
            expected.add(country.getAsJsonObject().get("name").getAsString());
        }
        assertEquals(expected, rows(c));
        assertEquals(GONE, c.findViewById(R.id.country_progress).getVisibility());
        row(c, "Germany").performClick();
        DocumentActivity d = TestHost.next(c, DocumentActivity.class);
        assertTrue(c.isFinishing());
        // Germany offers 4 document choices; Austria offers 3, as the preselection test shows.
        assertEquals(4, ((ViewGroup) d.findViewById(R.id.document_selection)).getChildCount());
    }

    @Test
    public void countryWithoutDocumentsShowsTheSnackbarAndStays() throws Exception {
        CountryActivity c = countries();
        row(c, "Antarctica").performClick();
        // Idling lets the snackbar appear before its text is read.
        shadowOf(getMainLooper()).idle();
        TextView snackbar = c.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(c.getString(R.string.vrff_country_no_documents), snackbar.getText().toString());
        assertNull(shadowOf(c).getNextStartedActivity());
        assertFalse(c.isFinishing());
    }

    @Test
    public void typingFiltersTheListAndTheClearIconEmptiesTheSearch() throws Exception {
        final CountryActivity c = countries();
        EditText search = c.findViewById(R.id.country_search);
        // Typing "AUS" leaves only "Austria", so matching ignores case.
        search.setText("AUS");
        TestHost.idleUntil("the filter", () -> rows(c).equals(Arrays.asList("Austria")));
        View icon = c.findViewById(R.id.country_search_icon);
        // While the search holds text, the icon shows the close drawable. Clicking it empties the
        // search and brings all 6 rows back.
        assertEquals(R.drawable.vrff_ic_close, shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals("", search.getText().toString());
        TestHost.idleUntil("the whole list", () -> rows(c).size() == 6);
    }

    @Test
    public void preselectedCountryOpensTheDocumentScreenAsRoot() throws Exception {
        // With "AT" preselected, the country screen finishes by itself. The document screen is
        // then the root: close is shown and back is hidden.
        token = TestHost.createSession(server, "AT");
        Activity c = TestHost.launch(server, token);
        TestHost.idleUntil("the document screen", c::isFinishing);
        DocumentActivity d = TestHost.next(c, DocumentActivity.class);
        assertEquals(3, ((ViewGroup) d.findViewById(R.id.document_selection)).getChildCount());
        assertEquals(VISIBLE, d.findViewById(R.id.document_disclaimer).getVisibility());
        assertEquals(VISIBLE, d.findViewById(R.id.toolbar_btn_close).getVisibility());
        assertEquals(GONE, d.findViewById(R.id.toolbar_btn_back).getVisibility());
    }

    @Test
    public void idCardStartRecordsTheChoiceAndGoesToHowTo() throws Exception {
        // The "show_how_to" flag makes the start lead to HowToActivity. The server records DE,
        // ID_CARD and "started". The flow holds portrait, front and back in that order.
        DocumentActivity d = start("Germany", 0, "show_how_to");
        JsonObject session = server.readSession(token);
        assertEquals("DE", session.get("selected_country").getAsString());
        assertEquals("ID_CARD", session.get("selected_document_type").getAsString());
        assertEquals("started", session.get("status").getAsString());
        assertEquals(Arrays.asList(TAKE_PORTRAIT, TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE, TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE),
                Singleton.getInstance(d).getAuthenticationFlowSession().getSteps());
        assertEquals(HowToActivity.class.getName(), started(d));
    }

    @Test
    public void howToButtonOpensTheCameraAndItsLanguageButtonTheLanguageScreen() throws Exception {
        HowToActivity h = TestHost.next(start("Germany", 0, "show_how_to"), HowToActivity.class);
        h.findViewById(R.id.toolbar_btn_language).performClick();
        IntentForResult language = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(LanguageActivity.class.getName(), language.intent.getComponent().getClassName());
        // The language screen is opened for a result with request code 8, from the country screen
        // as well.
        assertEquals(8, language.requestCode);
        TestHost.press(h, R.id.howto_button);
        assertEquals(CameraActivity.class.getName(), started(h));
    }

    @Test
    public void languageScreenSwitchesToGermanAndTheCountryScreenFollows() throws Exception {
        final CountryActivity c = countries();
        c.findViewById(R.id.toolbar_btn_language).performClick();
        IntentForResult request = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(8, request.requestCode);
        LanguageActivity l = pickLanguage(request, "Deutsch");
        assertEquals("de", Singleton.getInstance(c).getLanguage());
        assertEquals(RESULT_OK, shadowOf(l).getResultCode());
        // Delivering the result makes the country screen reload its names in German. The server
        // then records "de" as the countries language, and the title changes too.
        shadowOf(c).receiveResult(request.intent, RESULT_OK, null);
        TestHost.idleUntil("German names", () -> rows(c).contains("Deutschland"));
        assertEquals("de", server.readSession(token).get("countries_language").getAsString());
        assertEquals("Welches Land hat Ihr Dokument ausgestellt?", text(c, R.id.country_title));
        // The language already chosen changes nothing.
        assertEquals(RESULT_CANCELED, shadowOf(pickLanguage(request, "Deutsch")).getResultCode());
    }

    @Test
    public void languageChangeKeepsTheChosenDocumentHighlightedAndStartable() throws Exception {
        CountryActivity c = countries();
        row(c, "Germany").performClick();
        DocumentActivity d = TestHost.next(c, DocumentActivity.class);
        ((ViewGroup) d.findViewById(R.id.document_selection)).getChildAt(1).performClick();
        d.findViewById(R.id.toolbar_btn_language).performClick();
        IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
        pickLanguage(request, "Deutsch");
        shadowOf(d).receiveResult(request.intent, RESULT_OK, null);
        TextView passport = ((ViewGroup) d.findViewById(R.id.document_selection)).getChildAt(1)
                .findViewById(R.id.identification_method_title);
        assertEquals("Reisepass", passport.getText().toString());
        assertEquals(ContextCompat.getColor(d, R.color.vrffBlue), passport.getCurrentTextColor());
        assertTrue(d.findViewById(R.id.document_btn_start).isEnabled());
        TestHost.press(d, R.id.document_btn_start);
        TestHost.idleUntil("the flow to start", d::isFinishing);
        assertEquals("PASSPORT", server.readSession(token).get("selected_document_type").getAsString());
    }

    @Test
    public void timeoutOverTheLanguageScreenHandsTheCancelToTheHost() throws Exception {
        CountryActivity c = countries();
        c.findViewById(R.id.toolbar_btn_language).performClick();
        IntentForResult request = shadowOf(c).getNextStartedActivityForResult();
        LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class, request.intent).setup().get();
        // The language screen is open when the timeout error is cancelled. The host must still get
        // the cancel, along with the session URL, which is the server base URL plus the token.
        TestHost.assertHostGetsTheTimeoutCancel(c, request.intent, TestHost.cancelOnTimeoutError(l), server.getBaseUrl() + token);
    }

    private static LanguageActivity pickLanguage(IntentForResult request, String name) throws Exception {
        // Waits for both language rows, clicks the row whose label matches, and expects the screen
        // to finish. It finishes both on a change (RESULT_OK) and on no change (RESULT_CANCELED).
        final LanguageActivity l = Robolectric.buildActivity(LanguageActivity.class, request.intent).setup().get();
        final ViewGroup list = l.findViewById(R.id.language_recyclerview);
        TestHost.idleUntil("the languages", () -> list.getChildCount() == 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.lang_label)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue(l.isFinishing());
        return l;
    }

    @Test
    public void confirmedBackOnTheCountryScreenEndsWithUserCanceledAndTheSessionUrl() throws Exception {
        CountryActivity c = countries();
        // Back only opens an AlertDialog. The positive button confirms, and idling lets the finish
        // happen.
        c.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(c.isFinishing());
        assertEquals(GarsavexConstants.STATUS_USER_CANCELED, shadowOf(c).getResultCode());
        // The result carries STATUS_USER_CANCELED and the session URL, which is the server base
        // URL followed by the token.
        assertEquals(server.getBaseUrl() + token,
                shadowOf(c).getResultIntent().getStringExtra(GarsavexConstants.INTENT_EXTRA_SESSION_URL));
    }

    private PreviewActivity preview(Activity from, boolean firstTry) throws Exception {
        // A black 64×48 JPEG written into the files directory serves as the photo to preview;
        // firstTry is passed on to the preview intent.
        File file = new File(from.getFilesDir(), "face.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Robolectric.buildActivity(PreviewActivity.class, PreviewActivity.getIntent(from, file, firstTry)).setup().get();
    }

    @Test
    public void previewWithoutInflowGoesOnWithOkAndRetakeCancels() throws Exception {
        // Without the "inflow_feedback" flag, the preview shows the first step's title,
        // TAKE_PORTRAIT. Next ends with RESULT_OK. Retry ends with RESULT_CANCELED without the
        // inflow-failed extra, and the server records no upload.
        DocumentActivity d = start("Germany", 0);
        PreviewActivity p = preview(d, true);
        assertEquals(p.getString(TAKE_PORTRAIT.getTitle()), text(p, R.id.preview_title));
        TestHost.press(p, R.id.preview_next);
        assertEquals(RESULT_OK, shadowOf(p).getResultCode());
        p = preview(d, true);
        TestHost.press(p, R.id.preview_retry);
        assertEquals(RESULT_CANCELED, shadowOf(p).getResultCode());
        assertFalse(shadowOf(p).getResultIntent().hasExtra(PreviewActivity.RESULT_EXTRA_INFLOW_FAILED));
        assertEquals(0, server.readSession(token).getAsJsonArray("uploads").size());
    }

    @Test
    public void badPictureOnALaterTryShowsWhyAndMayBeKept() throws Exception {
        // With "inflow_feedback" and a later try (firstTry false), the feedback panel appears with
        // the face title, loading hidden and the keep button shown. Keep ends with RESULT_OK.
        final PreviewActivity p = preview(start("Germany", 0, "inflow_feedback"), false);
        TestHost.idleUntil("the feedback", () -> p.findViewById(R.id.preview_inflow).getVisibility() == VISIBLE);
        assertEquals(p.getString(R.string.vrff_inflow_title_face), text(p, R.id.preview_inflow_title));
        assertEquals(GONE, p.findViewById(R.id.preview_loading).getVisibility());
        assertEquals(VISIBLE, p.findViewById(R.id.preview_inflow_keep).getVisibility());
        TestHost.press(p, R.id.preview_inflow_keep);
        assertEquals(RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void previewWithoutAFlowSessionEndsWithTheSessionError() throws Exception {
        // Built from the country screen, before any flow session exists, the preview finishes at
        // once with result code 2.
        PreviewActivity p = preview(countries(), true);
        assertEquals(2, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
    }
}
