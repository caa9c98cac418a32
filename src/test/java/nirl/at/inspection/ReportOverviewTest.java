/*
 * Tests the report overview in ReportActivity and the model rules behind it. createReport builds a
 * supply-air facility with two filter copies and opens the overview through the app's own report
 * setup. rows, subtitle and tap turn the list into text, read the open-answer count and start the
 * question form for a numbered row. The second test checks Antwort.istBeantwortet,
 * Fragenklasse.allQuestionsAnswered per copy and ElementAttributes.findOrCreate keyed by report,
 * element and copy. rows is also used by ReportBuilderTest.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Anlage2Element;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.AntwortOption;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.ElementAttributes;
import nirl.at.rlq.db.Frage;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;

/** Job 8 (report overview) and the rules it rests on: answered state, element attributes. */
@RunWith(RobolectricTestRunner.class)
public class ReportOverviewTest {

    /**
     * Makes a supply-air facility with two filter stages and two inspectors, creates the report through the
     * report list (account and permissions given) and the setup screen, and returns the overview it opens, loaded.
     */
    static ActivityController<ReportActivity_> createReport() {
        // Setting the filter-stage count to 2 on the facility's link makes the overview list
        // "Filterstufe Zuluft 1/2" and "2/2" as rows 3 and 4.
        long anlageId = Anlage.createAnlage("Halle 3", Anlage.AnlageTyp.ZULUFT, "Betreiber", "Gasse 1", "Graz");
        Element filter = Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT);
        Anlage2Element link = Anlage2Element.find(Anlage2Element.class, "anlage = ? AND element = ?",
                "" + anlageId, "" + filter.getId()).get(0);
        link.setAnzahl(2);
        link.save();
        new Pruefer("Karl Huber").save();
        new Pruefer("Maria Berger").save();
        // startReport goes through the report list and setup screen and returns the intent that
        // would be started next. That intent is used to build the overview.
        Intent next = TestSupport.startReport("Maria Berger", "Halle 3");
        assertEquals(ReportActivity_.class.getName(), next.getComponent().getClassName());
        ActivityController<ReportActivity_> c = Robolectric.buildActivity(ReportActivity_.class, next).setup();
        TestSupport.waitFor(() -> c.get().listView.getAdapter() != null);
        assertEquals("Maria Berger", c.get().report.getPruefer().getName());
        return c;
    }

    /** The rendered rows of the overview: "number title" plus " *" for a class shown as answered. */
    static String rows(ReportActivity a) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = a.listView.getAdapter();
        // The loop stops at getCount() - 1, so the last adapter entry is left out of the text.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            View v = adapter.getView(i, null, a.listView);
            ImageView icon = v.findViewById(R.id.iv_already_answered);
            // A row counts as answered only if its icon is visible and drawn from ic_check_circle.
            // A visible icon with any other drawable gives no " *".
            boolean checked = icon.getVisibility() == View.VISIBLE
                    && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_circle;
            sb.append(((TextView) v.findViewById(R.id.tv_lfd_nr)).getText()).append(' ')
                    .append(((TextView) v.findViewById(R.id.tv_title)).getText()).append(checked ? " *" : "").append('\n');
        }
        return sb.toString();
    }

    static String subtitle(ReportActivity a) {
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.tv_subtitle)).getText().toString();
    }

    /**
     * Scans list positions, skips null items and compares each item's number field. If no row
     * matches, it throws AssertionError, so the test fails.
     */
    private static int positionOf(ReportActivity a, String number) {
        for (int i = 0; i < a.listView.getCount(); i++) {
            Object item = a.listView.getItemAtPosition(i);
            if (item != null && number.equals(((nirl.at.inspection.adapter.ElementListAdapter.Item) item).number)) return i;
        }
        throw new AssertionError("no row " + number);
    }

    /** Opens the question form for the row with the given number, as a tap does; returns its intent. */
    static Intent tap(ReportActivity a, String number) {
        int pos = positionOf(a, number);
        // Clicks the row with the view it renders, then reads the next activity started on the
        // application and requires it to be the question form.
        a.listView.performItemClick(a.listView.getAdapter().getView(pos, null, a.listView), pos, pos);
        Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(InstructionFormActivity_.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void overviewListsElementsCopiesClassesAndOpensQuestions() {
        ActivityController<ReportActivity_> c = createReport();
        ReportActivity a = c.get();
        String rows = rows(a);
        // Numbers are element index, then class index within that element. An element with copies
        // gets one number per copy.
        assertTrue(rows, rows.startsWith("1 Allgemein\n1.1 Anlage\n1.2 Anmerkungen"));
        assertTrue(rows, rows.contains("\n2 Außenluftansaugung\n2.1 Sichtkontrolle Ansaugstelle\n"
                + "2.2 Funktionskontrolle Stellklappen\n"));
        assertTrue(rows, rows.contains("\n3 Filterstufe Zuluft 1/2\n3.1 Zustand & Funktion\n"));
        assertTrue(rows, rows.contains("\n4 Filterstufe Zuluft 2/2\n4.1 Zustand & Funktion\n"));
        assertFalse(rows, rows.contains("Abluft") || rows.contains("Kein Zugang") || rows.contains(" *"));
        List<Antwort> answers = Antwort.find(Antwort.class, "pruefbericht = ?", "" + a.report.getId());
        int mandatory = 0;
        // The subtitle counts answers to non-optional questions only. For example, 10 answers of
        // which 3 are optional read "7 offene Antworten".
        for (Antwort x : answers) mandatory += x.getFrage().isOptional() ? 0 : 1;
        assertEquals(mandatory + " offene Antworten", subtitle(a));

        // The one question of "Funktionskontrolle Stellklappen" answered: the class shows answered after a resume.
        Fragenklasse klappen = Fragenklasse.find(Fragenklasse.class, "titel = ?", "Funktionskontrolle Stellklappen").get(0);
        Antwort klappe = Antwort.find(Antwort.class, "pruefbericht = ? AND fragenklasse = ?",
                "" + a.report.getId(), "" + klappen.getId()).get(0);
        klappe.setAntwortOption(AntwortOption.find(AntwortOption.class, "frage = ?", "" + klappe.getFrage().getId()).get(0));
        klappe.save();
        // Pausing and resuming makes the overview reload. waitFor polls until the class now shows
        // " *".
        c.pause().resume();
        TestSupport.waitFor(() -> rows(a).contains("2.2 Funktionskontrolle Stellklappen *\n"));
        assertEquals((mandatory - 1) + " offene Antworten", subtitle(a));

        // Row 4.1 is the second filter copy. The form gets elementLfdNr 1 (zero-based) and
        // elementTotal 2.
        Intent form = tap(a, "4.1");
        assertEquals((long) a.report.getId(), form.getLongExtra("reportId", 0));
        assertEquals(Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT).getId().longValue(),
                form.getLongExtra("elementId", 0));
        assertEquals(1, form.getIntExtra("elementLfdNr", -1));
        assertEquals(2, form.getIntExtra("elementTotal", -1));
        Fragenklasse zustand = Fragenklasse.findById(Fragenklasse.class, form.getLongExtra("fragenklasseId", 0));
        assertEquals("Zustand & Funktion", zustand.getTitel());
        assertEquals("Filterstufe Zuluft", zustand.getElement().getBezeichnung());
    }

    @Test
    public void answeredStateCountsEachCopyAndElementAttributesAreKeyed() {
        long anlageId = Anlage.createAnlage("Küche", Anlage.AnlageTyp.KOMBI, "", "", "");
        Pruefer pruefer = new Pruefer("Eva");
        pruefer.save();
        Pruefbericht report = new Pruefbericht(pruefer, Anlage.findById(Anlage.class, anlageId));
        report.save();
        Element e = Element.findByBezeichnung(Element.BEZEICHNUNG.ALLGEMEIN);
        Fragenklasse fk = Fragenklasse.find(Fragenklasse.class, "element = ?", "" + e.getId()).get(0);
        List<Frage> fragen = Frage.find(Frage.class, "fragenklasse = ?", "" + fk.getId());
        // first and second are copy 0 of 2 in one class, and otherCopy is copy 1.
        Antwort first = fragen.get(0).addAntwort(report, e, 0, 2, fk);
        Antwort second = fragen.get(1).addAntwort(report, e, 0, 2, fk);
        Antwort otherCopy = fragen.get(0).addAntwort(report, e, 1, 2, fk);

        assertFalse(first.istBeantwortet());
        assertFalse(first.equals(new Antwort()));
        // An empty text still counts as unanswered. A text such as "12,5" or a chosen option
        // counts as answered.
        first.setText("");
        assertFalse(first.istBeantwortet());
        first.setText("12,5");
        first.save();
        assertTrue(first.istBeantwortet());
        second.setAntwortOption(AntwortOption.find(AntwortOption.class, "frage = ?", "" + fragen.get(1).getId()).get(0));
        assertTrue(second.istBeantwortet());
        // allQuestionsAnswered reads stored answers. The option set on second only counts after
        // second.save().
        assertFalse(Fragenklasse.allQuestionsAnswered(report, e, 0, fk));
        second.save();
        assertTrue(Fragenklasse.allQuestionsAnswered(report, e, 0, fk));
        // Copy 1 is judged on its own answers, so it stays unanswered until otherCopy has a text
        // and is saved.
        assertFalse(Fragenklasse.allQuestionsAnswered(report, e, 1, fk));
        otherCopy.setText("3");
        otherCopy.save();
        assertTrue(Fragenklasse.allQuestionsAnswered(report, e, 1, fk));

        // findOrCreate defaults to accessible. It returns the same saved row for the same report,
        // element and copy, and creates a new row for another copy, leaving 2 rows in total.
        ElementAttributes a0 = ElementAttributes.findOrCreate(report, e, 0);
        assertTrue(a0.isAccessible());
        a0.setAccessible(false);
        a0.save();
        assertEquals(a0.getId(), ElementAttributes.findOrCreate(report, e, 0).getId());
        assertFalse(ElementAttributes.findOrCreate(report, e, 0).isAccessible());
        ElementAttributes a1 = ElementAttributes.findOrCreate(report, e, 1);
        assertNotEquals(a0.getId(), a1.getId());
        assertTrue(a1.isAccessible());
        assertEquals(2, ElementAttributes.count(ElementAttributes.class));
    }
}
