/*
 * Drives ReportListActivity through Robolectric with a test database. One test checks the version
 * label, the row texts and done icons of two reports, and deletion through a long press and
 * confirm dialog. The other checks the empty state and that each drawer entry starts its screen
 * with the expected extras. The helpers click, text and icon read intents and views, using
 * Robolectric shadows for started activities and drawable resource ids.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;

/** Job 3: the report list, its rows, deleting by long press, the version label and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    @Before
    public void grant() {
        // Runs before each test, so both tests start with the app's permissions granted.
        TestSupport.grantPermissions();
    }

    @Test
    public void listsReportsAndLongPressDeletes() {
        Anlage anlage = Anlage.findById(Anlage.class,
                Anlage.createAnlage("Halle 3", Anlage.AnlageTyp.ZULUFT, "Stadtwerke", "Gasse 1", "Wien"));
        Pruefer pruefer = new Pruefer("Eva Muster");
        pruefer.save();
        // open stays unfinished and done is marked finished. The list is expected to show open
        // first with an outline icon and done second with a check icon.
        Pruefbericht open = new Pruefbericht(pruefer, anlage);
        open.save();
        Pruefbericht done = new Pruefbericht(pruefer, anlage);
        done.setAbgeschlossen(true);
        done.save();

        // With two reports, the empty text is INVISIBLE and the adapter holds exactly 2 rows.
        ReportListActivity list = TestSupport.startAtReportList();
        assertEquals("Version 1.4.7", list.versionText.getText().toString());
        assertEquals(View.INVISIBLE, list.emptyText.getVisibility());
        ListAdapter adapter = list.reportList.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list.reportList);
        assertEquals("Halle 3", text(row, R.id.tv_facility));
        assertEquals(open.getPruefDatumFormatted(), text(row, R.id.tv_reportdate));
        assertEquals("Eva Muster", text(row, R.id.tv_inspector));
        assertEquals(R.drawable.ic_circle_outline, icon(row));
        assertEquals(R.drawable.ic_check_circle, icon(adapter.getView(1, null, list.reportList)));

        // Calls the long-click listener directly for row 0, which is the unfinished report. The
        // positive button of the delete dialog is then pressed.
        list.reportList.getOnItemLongClickListener().onItemLongClick(list.reportList, row, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.dlg_title_delete_report), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the deletion and list refresh run. After that, one report
        // (done) remains in both the database and the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Pruefbericht.count(Pruefbericht.class));
        assertEquals(1, list.reportList.getAdapter().getCount());
        assertEquals(done.getId(), Pruefbericht.first(Pruefbericht.class).getId());
    }

    @Test
    public void emptyListAndDrawerItemsOpenTheirScreens() {
        ReportListActivity list = TestSupport.startAtReportList();
        assertEquals(View.VISIBLE, list.emptyText.getVisibility());
        assertEquals(View.INVISIBLE, list.reportList.getVisibility());

        click(list, R.id.linearLayout_facility_list, FacilityListActivity_.class);
        click(list, R.id.linearLayout_account_info, EditProfileActivity_.class);
        // pages, titles and links line up by index. Only the contact entry (index 3) is expected
        // to pass enable_javascript as true.
        int[] pages = {R.id.linearLayout_terms_of_use, R.id.linearLayout_about, R.id.linearLayout_userguide,
                R.id.linearLayout_contact};
        int[] titles = {R.string.lbl_terms_of_use, R.string.lbl_about, R.string.title_userguide, R.string.lbl_help};
        int[] links = {R.string.link_terms_of_use, R.string.link_about, R.string.link_userguide, R.string.link_contact};
        Intent page = null;
        for (int i = 0; i < pages.length; i++) {
            page = click(list, pages[i], ActivitySimpleWebView_.class);
            assertEquals(list.getString(titles[i]), page.getStringExtra("title"));
            assertEquals(list.getString(links[i]), page.getStringExtra("url"));
            assertEquals(i == 3, page.getBooleanExtra("enable_javascript", false));
        }
        // page holds the last intent from the loop, which is the contact page. Opening it checks
        // that the WebView loads the contact link with JavaScript enabled and "Kontakt" as its
        // title.
        ActivitySimpleWebView contact = TestSupport.open(page);
        WebView web = contact.webView;
        assertEquals(list.getString(R.string.link_contact), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("Kontakt", contact.getTitle().toString());
    }

    /**
     * Clicks the view with the given id and asserts which activity class was started next. It
     * returns that intent so the caller can check its extras.
     */
    private static Intent click(ReportListActivity list, int id, Class<?> expected) {
        TestSupport.click(list, id);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the done icon's drawable was created from, as recorded by the
     * Robolectric shadow.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_abgeschlossen)).getDrawable()).getCreatedFromResId();
    }
}
