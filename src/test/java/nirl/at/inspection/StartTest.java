/*
 * Tests app start and the splash screen. SeedingApplication fills the checklist on start and
 * stores the installed version code. A later start only runs seeding steps above the stored code.
 * SplashActivity shows a stored logo and moves on to the report list once the terms are accepted.
 * Otherwise it asks for the terms and finishes if they are declined. runSplash is shared with
 * TermsOfUseTest.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import nirl.at.rlq.db.AntwortOption;
import nirl.at.rlq.db.BranchenInfo;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.Frage;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Profile;

/** Job 1: the start seeds the checklist and the splash goes on to the terms or the report list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSeedsAndOpensTerms() {
        // After the first start, version 23 is stored and 17 elements exist. Each element has at
        // least one question class and exactly one BranchenInfo.
        assertEquals(23, SettingsStore.getInstalledVersionCode(TestSupport.app()));
        assertEquals(17, Element.count(Element.class));
        for (Element e : Element.listAll(Element.class)) {
            String[] id = {String.valueOf(e.getId())};
            assertTrue(e.getBezeichnung(), Fragenklasse.count(Fragenklasse.class, "element = ?", id) > 0);
            assertEquals(e.getBezeichnung(), 1, BranchenInfo.count(BranchenInfo.class, "element = ?", id));
        }
        assertTrue(Frage.count(Frage.class) > 0 && AntwortOption.count(AntwortOption.class) > 0);
        Activity next = TestSupport.startApp();
        assertTrue(next instanceof TermsOfUseActivity);
    }

    /** Only the steps above the stored one run: from 13 just step 15, from 15 none; a later start seeds nothing. */
    @Test
    public void seedingRunsOnlyStepsAboveStoredVersion() {
        // counts() is taken before any change so the last start can be compared against it.
        SeedingApplication app = (SeedingApplication) TestSupport.app();
        long[] before = counts();
        BranchenInfo.deleteAll(BranchenInfo.class);
        // With 15 stored, onCreate adds no BranchenInfo back, so the count stays 0 after the
        // delete.
        SettingsStore.setInstalledVersionCode(app, 15);
        app.onCreate();
        assertEquals(0, BranchenInfo.count(BranchenInfo.class));
        SettingsStore.setInstalledVersionCode(app, 13);
        // With 13 stored, the step above it runs. It restores one BranchenInfo for the exhaust
        // filter stage, brings the total back to the first count, and stores 23 again.
        app.onCreate();
        assertEquals(23, SettingsStore.getInstalledVersionCode(app));
        String[] id = {String.valueOf(Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ABLUFT).getId())};
        assertEquals(1, BranchenInfo.count(BranchenInfo.class, "element = ?", id));
        assertEquals(before[3], BranchenInfo.count(BranchenInfo.class));
        // A third start, with 23 stored, must leave all four counts unchanged.
        app.onCreate();
        assertEquals(before[0], counts()[0]);
        assertEquals(before[1], counts()[1]);
        assertEquals(before[2], counts()[2]);
        assertEquals(before[3], counts()[3]);
    }

    @Test
    public void splashWithAcceptedTermsShowsLogoAndOpensReportList() throws Exception {
        // Writes a 40×20 PNG to app storage and stores its path in the current profile, so the
        // splash has a logo to show.
        File logo = new File(TestSupport.app().getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Profile profile = Profile.getCurrentProfile();
        profile.setLogoFilenameLocal(logo.getAbsolutePath());
        profile.save();
        SettingsStore.setTermsAccepted(TestSupport.app(), true);
        SplashActivity splash = runSplash();
        assertEquals(View.VISIBLE, splash.logoContainer.getVisibility());
        IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ReportListActivity_.class.getName(), next.intent.getComponent().getClassName());
        // A request code of -1 means the report list was started with plain startActivity and no
        // result is awaited.
        assertEquals(-1, next.requestCode);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutTermsAsksThemAndClosesWhenDeclined() {
        // With no stored logo, the container stays INVISIBLE. The terms screen is started for a
        // result, and the splash only finishes once RESULT_CANCELED comes back, starting nothing
        // more.
        SplashActivity splash = runSplash();
        assertEquals(View.INVISIBLE, splash.logoContainer.getVisibility());
        IntentForResult terms = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(TermsOfUseActivity_.class.getName(), terms.intent.getComponent().getClassName());
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(terms.intent, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    /** Builds the launcher's splash and runs the looper until it has started its next screen. */
    static SplashActivity runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity_.class, new Intent()).setup().get();
        // Runs at most 100 rounds of 100 ms of looper time, 10 seconds in total, and stops as soon
        // as a next activity is recorded.
        for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return splash;
    }

    private static long[] counts() {
        // The order is elements, question classes, answer options, BranchenInfo. The seeding test
        // reads them as indices 0 to 3.
        return new long[] {Element.count(Element.class), Fragenklasse.count(Fragenklasse.class),
                AntwortOption.count(AntwortOption.class), BranchenInfo.count(BranchenInfo.class)};
    }
}
