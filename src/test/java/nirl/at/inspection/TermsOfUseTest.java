/*
 * Tests TermsOfUseActivity with local servers from StubServers. When the terms page can be
 * reached, it loads in the WebView and the accept and decline buttons become visible. Accepting
 * stores the acceptance, and the splash then goes on to the report list. Declining finishes with
 * RESULT_CANCELED and stores nothing. Opened with show_buttons=false, the page shows without
 * buttons. When the servers are stopped, an asset error page is loaded and the buttons stay gone.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.androidannotations.api.BackgroundExecutor;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** Job 2: the terms of use, reachable or not, accepted, declined or only shown from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest {

    @Test
    public void acceptStoresAndSplashGoesOnToReportList() {
        // The tests wait for the buttons to become visible after StubServers.startAll().
        StubServers.startAll();
        SplashActivity splash = StartTest.runSplash();
        Intent toTerms = shadowOf(splash).getNextStartedActivityForResult().intent;
        TermsOfUseActivity terms = TestSupport.open(toTerms);
        View buttons = terms.findViewById(R.id.relativeLayout_buttons);
        TestSupport.waitFor(() -> buttons.getVisibility() == View.VISIBLE);
        assertEquals(terms.getString(R.string.link_terms_of_use), lastUrl(terms));
        TestSupport.click(terms, R.id.button_accept);
        assertTrue(terms.isFinishing());
        assertTrue(SettingsStore.isTermsAccepted(TestSupport.app()));
        // Passes the terms screen's result code and intent back to the splash. With the acceptance
        // stored, this makes the splash start the report list.
        shadowOf(splash).receiveResult(toTerms, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        assertEquals(ReportListActivity_.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void declineFinishesWithoutAcceptance() {
        StubServers.startAll();
        TermsOfUseActivity terms = TestSupport.open(new Intent(TestSupport.app(), TermsOfUseActivity_.class));
        TestSupport.waitFor(() -> terms.findViewById(R.id.relativeLayout_buttons).getVisibility() == View.VISIBLE);
        TestSupport.click(terms, R.id.button_decline);
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        assertFalse(SettingsStore.isTermsAccepted(TestSupport.app()));
    }

    /** With the check run at once: from the drawer (show_buttons=false) the page shows without buttons. */
    @Test
    public void drawerModeHasNoButtonsAndUnreachableShowsErrorPage() {
        StubServers.startAll();
        // Background tasks run inline on the calling thread. The finally block restores the
        // default executor so other tests are not affected.
        BackgroundExecutor.setExecutor(Runnable::run);
        try {
            TermsOfUseActivity first = TestSupport.open(new Intent(TestSupport.app(), TermsOfUseActivity_.class));
            TermsOfUseActivity shown = TestSupport.open(new Intent(TestSupport.app(), TermsOfUseActivity_.class)
                    .putExtra("show_buttons", false));
            // Idling the main looper runs the UI updates queued by the inline checks before the
            // button states are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, first.findViewById(R.id.relativeLayout_buttons).getVisibility());
            assertEquals(View.GONE, shown.findViewById(R.id.relativeLayout_buttons).getVisibility());
            assertEquals(shown.getString(R.string.link_terms_of_use), lastUrl(shown));
        } finally {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }

        // With the servers stopped, the check fails. The asset error page is loaded and the
        // buttons are GONE. The servers are started again in finally.
        StubServers.stopAll();
        try {
            TermsOfUseActivity terms = TestSupport.open(new Intent(TestSupport.app(), TermsOfUseActivity_.class));
            TestSupport.waitFor(() -> "file:///android_asset/err__terms_of_use__unreachable.html".equals(lastUrl(terms)));
            assertEquals(View.GONE, terms.findViewById(R.id.relativeLayout_buttons).getVisibility());
        } finally {
            StubServers.startAll();
        }
    }

    /**
     * Returns the URL last loaded into the terms WebView, as recorded by the Robolectric shadow.
     */
    private static String lastUrl(Activity terms) {
        return shadowOf((WebView) terms.findViewById(R.id.webview_terms_of_use)).getLastLoadedUrl();
    }
}
