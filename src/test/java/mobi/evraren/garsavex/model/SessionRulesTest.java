/*
 * Robolectric tests for the model's session rules. A session launched through Garsavex.Builder
 * must still be selectable by its token after TestHost.resetSingleton, and a base URL without a
 * scheme is refused. AuthenticationFlowSession must walk its steps and name its photos as
 * expected. Contexts from LanguageUtil must follow the language set on Singleton.
 */
package mobi.evraren.garsavex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

import mobi.evraren.garsavex.R;
import mobi.evraren.garsavex.TestHost;
import mobi.evraren.garsavex.data.AuthenticationFlow;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.data.Garsavex;
import mobi.evraren.garsavex.data.LibraryArguments;
import mobi.evraren.garsavex.util.LanguageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /**
     * The application context that Robolectric provides; every Singleton lookup in this class goes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingleton();
    }

    @Test
    public void launchedSessionSurvivesNewSingletonWithSanitizedUrlAndLogLevel() throws Exception {
        // Builder.launch needs a real Activity as host, so a bare Activity is built and taken
        // through setup first.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Garsavex.Builder("https://verify.example.com:8443/v1/sessions?x=1", "tok")
                .setVideoLoggingLevel("debug").launch(host, TestHost.REQUEST_CODE);
        // The reset falls between launch and lookup. The session must therefore be found from what
        // launch left behind, not from the Singleton instance that launch used.
        TestHost.resetSingleton();

        Singleton singleton = Singleton.getInstance(context);
        // True here means the token matched a launched session, and the session data read next
        // belongs to it.
        assertTrue(singleton.setActiveSession("tok"));
        LibraryArguments arguments = singleton.getActiveSessionData().getLibraryArguments();
        assertEquals("https://verify.example.com:8443/", arguments.getBaseUrl());
        assertEquals("debug", arguments.getWebRtcLogLevel());
        assertTrue(singleton.isSessionValid());

        // An unknown token returns false and also leaves isSessionValid false, so a failed switch
        // does not keep the earlier session valid.
        assertFalse(singleton.setActiveSession("unknown"));
        assertFalse(singleton.isSessionValid());
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedBaseUrlIsRefused() {
        // The exception comes from the Builder constructor itself, before any launch, because the
        // URL has no scheme.
        new Garsavex.Builder("verify.example.com", "tok");
    }

    @Test
    public void flowStepsAddsOnePortraitWithDocStepAndFinishes() {
        // Prefix "pre", a flow of one passport photo step, and document type "PASSPORT".
        AuthenticationFlowSession session = new AuthenticationFlowSession("pre",
                new AuthenticationFlow(Arrays.asList(AuthenticationFlowStep.TAKE_PHOTO_OF_PASSPORT)), "PASSPORT");
        assertEquals(AuthenticationFlowStep.TAKE_PHOTO_OF_PASSPORT, session.getActiveStep());
        // The two names for the same step differ only by the trailing "-pre" on the first photo.
        assertEquals("pre_document-front-pre", session.generateNameForActiveStepFirstPhoto());
        assertEquals("pre_document-front", session.generateNameForActiveStepSecondPhoto());

        // Called twice, yet the list grows by one step, so a repeated call adds nothing. For
        // PASSPORT the added step is TAKE_PORTRAIT_WITH_PASSPORT, placed after the existing step.
        session.addPortraitWithDocStep();
        session.addPortraitWithDocStep();
        assertEquals(Arrays.asList(AuthenticationFlowStep.TAKE_PHOTO_OF_PASSPORT,
                AuthenticationFlowStep.TAKE_PORTRAIT_WITH_PASSPORT), session.getSteps());

        session.nextStep();
        assertEquals(AuthenticationFlowStep.TAKE_PORTRAIT_WITH_PASSPORT, session.getActiveStep());
        assertFalse(session.isFinished());
        // There are two steps, so the third nextStep goes past the end. It raises no error, the
        // session reports finished, and getActiveStep returns null.
        session.nextStep();
        session.nextStep();
        assertTrue(session.isFinished());
        assertNull(session.getActiveStep());

        // For ID_CARD the generic TAKE_PORTRAIT_WITH_DOCUMENT is appended, landing at index 1
        // after TAKE_PORTRAIT.
        AuthenticationFlowSession idCard = new AuthenticationFlowSession("pre",
                new AuthenticationFlow(Arrays.asList(AuthenticationFlowStep.TAKE_PORTRAIT)), "ID_CARD");
        idCard.addPortraitWithDocStep();
        assertEquals(AuthenticationFlowStep.TAKE_PORTRAIT_WITH_DOCUMENT, idCard.getSteps().get(1));
    }

    @Test
    public void languageContextShowsSingletonLanguage() {
        // Both overloads, with a theme and without one, must give the German text once the
        // Singleton language is "de".
        Singleton.getInstance(context).setLanguage("de");
        assertEquals("Reisepass", LanguageUtil.createLanguageContext(context, R.style.vrffAppTheme)
                .getString(R.string.vrff_PASSPORT));
        Context german = LanguageUtil.createLanguageContext(context);
        assertEquals("Reisepass", german.getString(R.string.vrff_PASSPORT));
        Singleton.getInstance(context).setLanguage("en");
        // The German context is used as the base after the switch to "en", yet the result is
        // English. The language is therefore taken from Singleton when the context is made, not
        // from the base context's locale.
        assertEquals("Passport", LanguageUtil.createLanguageContext(german).getString(R.string.vrff_PASSPORT));
    }
}
