package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nirl.at.rlq.db.Element;

/** Job 1: the start seeds the checklist and the splash goes on to the terms or the report list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSeedsAndOpensTerms() {
        assertEquals(23, SettingsStore.getInstalledVersionCode(TestSupport.app()));
        assertEquals(17, Element.count(Element.class));
        Activity next = TestSupport.startApp();
        assertTrue(next instanceof TermsOfUseActivity);
    }
}
