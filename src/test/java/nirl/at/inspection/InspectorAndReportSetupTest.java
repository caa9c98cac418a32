/*
 * Robolectric tests of the report setup screen: adding inspectors through a name dialog, adding a
 * facility through its name dialog and editor, and starting a report. Before each test the
 * screen's static selections are cleared and the screen is opened from the report list. Starting
 * shows a toast naming what is missing until both a facility and an inspector are chosen. It then
 * saves one report and answers for each copy of each element on the facility, which the second
 * test checks against the element counts and the question catalogue.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Anlage2Element;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.Frage;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;

/** Jobs 5 and 7: inspectors in report setup, and the report it creates with its answers. */
@RunWith(RobolectricTestRunner.class)
public class InspectorAndReportSetupTest {

    /**
     * Controller of the setup screen built in openSetup. Tests pause and resume it to mimic
     * leaving for another screen and coming back.
     */
    private ActivityController<ReportSetupActivity_> setup;

    @Before
    public void openSetup() {
        // the setup screen keeps its choices in statics, which outlive a test in the same sandbox
        ReportSetupActivity.selectedInspector = null;
        ReportSetupActivity.selectedFacility = null;
        Intent next = TestSupport.addReportFromList();
        assertEquals(ReportSetupActivity_.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the spinners are filled before a test clicks.
        setup = Robolectric.buildActivity(ReportSetupActivity_.class, next).setup();
    }

    private void addInspector(String name) {
        // The add button shows an AlertDialog whose custom view is the name field; its positive
        // button saves the inspector.
        TestSupport.click(setup.get(), R.id.addInspector);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * A blocked start shows the given toast and leaves the setup screen open.
     */
    private void startReportExpectingToast(String toast) {
        TestSupport.click(setup.get(), R.id.startReport);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(setup.get().isFinishing());
    }

    @Test
    public void addedInspectorsAreSelected() {
        addInspector("Anna Muster");
        // Each new inspector becomes the selection, so the second one replaces the first while
        // both stay in the spinner and the table.
        assertEquals("Anna Muster", setup.get().inspectorSpinner.getSelectedItem());
        addInspector("Bernd Beispiel");
        assertEquals("Bernd Beispiel", setup.get().inspectorSpinner.getSelectedItem());
        assertEquals(2, setup.get().inspectorSpinner.getCount());
        assertEquals(2, Pruefer.count(Pruefer.class));
        // the choice outlives a pause, as when the facility editor opens and closes
        setup.pause().resume();
        assertEquals("Bernd Beispiel", setup.get().inspectorSpinner.getSelectedItem());
    }

    @Test
    public void startReportNamesWhatIsMissingThenCreatesAnswersPerCopyAndQuestion() {
        // With nothing chosen, the toast asks for both a facility and an inspector.
        startReportExpectingToast("Bitte wähle eine Anlage und einen Prüfer oder lege diese Objekte an.");

        // Another facility already exists, so the check below shows that the newly added one is
        // selected, not merely the only entry.
        Anlage.createAnlage("Halle Nord", Anlage.AnlageTyp.ABLUFT, "", "", "");
        TestSupport.click(setup.get(), R.id.addFacility);
        Dialog nameDialog = TestSupport.latestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_anlage_bezeichnung)).setText("Küche Süd");
        // The rb_typ_zuluft radio button is picked before OK, which then starts the facility
        // editor.
        nameDialog.findViewById(R.id.rb_typ_zuluft).performClick();
        nameDialog.findViewById(R.id.button_ok).performClick();
        Intent editor = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(FacilityEditorActivity_.class.getName(), editor.getComponent().getClassName());
        // Pausing and resuming mimics returning from the editor; the new facility must then be the
        // spinner's selection.
        setup.pause().resume();
        assertEquals("Küche Süd", setup.get().facilitySpinner.getSelectedItem());
        // Now only the inspector is missing, and the toast names just that.
        startReportExpectingToast("Bitte wähle einen Prüfer oder lege einen an.");

        addInspector("Anna Muster");
        Anlage facility = Anlage.findByBezeichnung("Küche Süd");
        // Copy counts of three, two and zero are set on the facility's element links; a zero count
        // must yield no answers.
        setCount(facility, Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT, 3);
        setCount(facility, Element.BEZEICHNUNG.HEIZREGISTER, 2);
        setCount(facility, Element.BEZEICHNUNG.LUFTAUSLAESSE, 0);
        TestSupport.click(setup.get(), R.id.startReport);

        assertTrue(setup.get().isFinishing());
        Intent overview = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(ReportActivity_.class.getName(), overview.getComponent().getClassName());
        // Exactly one report is saved, and its id reaches the overview in the reportId extra.
        assertEquals(1, Pruefbericht.count(Pruefbericht.class));
        Pruefbericht report = Pruefbericht.first(Pruefbericht.class);
        assertEquals(report.getId(), (Long) overview.getLongExtra("reportId", -1));
        assertEquals("Anna Muster", report.getPruefer().getName());
        assertEquals(facility.getId(), report.getAnlage().getId());
        assertNotNull(TestSupport.open(overview));

        // For each element link, the expected number of copies is its count if the element is
        // available for this facility, else zero. The expected questions are all questions of all
        // the element's question classes.
        int total = 0;
        for (Anlage2Element link : Anlage2Element.find(Anlage2Element.class, "anlage = ?", facility.getId() + "")) {
            Element element = link.getElement();
            int copies = element.isAvailableFor(facility) ? link.getAnzahl() : 0;
            Set<Long> questions = new HashSet<>();
            for (Fragenklasse klasse : Fragenklasse.find(Fragenklasse.class, "element = ?", element.getId() + ""))
                for (Frage frage : Frage.find(Frage.class, "fragenklasse = ?", klasse.getId() + ""))
                    questions.add(frage.getId());
            Map<Integer, Set<Long>> perCopy = new HashMap<>();
            // Every answer for this report and element carries the link's count and has no chosen
            // option. Each copy number and question pair appears once, because a duplicate makes
            // the set's add return false.
            for (Antwort a : Antwort.find(Antwort.class, "pruefbericht = ? and element = ?",
                    report.getId() + "", element.getId() + "")) {
                assertEquals(link.getAnzahl(), a.getElementAnzahl());
                assertNull(a.getAntwortOption());
                assertTrue("one answer per copy and question",
                        perCopy.computeIfAbsent(a.getElementLfdNr(), k -> new HashSet<>()).add(a.getFrage().getId()));
                total++;
            }
            // The number of copy numbers must equal the expected copies, or zero when the element
            // has no questions, and each copy must hold exactly the element's question set. For
            // example, three copies of an element with q questions give three copy numbers, each
            // with q answers.
            assertEquals(element.getBezeichnung(), copies == 0 || questions.isEmpty() ? 0 : copies, perCopy.size());
            for (Set<Long> answered : perCopy.values()) assertEquals(element.getBezeichnung(), questions, answered);
        }
        // The per-link sums must account for every answer in the table, so no answers exist
        // outside the facility's links.
        assertEquals(total, Antwort.count(Antwort.class));
        // Both elements must end with no answers: LUFTAUSLAESSE through its zero count,
        // FILTERSTUFE_ABLUFT through the same availability and count rules. FILTERSTUFE_ZULUFT
        // gets three times its question count.
        assertEquals(0, countFor(report, Element.BEZEICHNUNG.FILTERSTUFE_ABLUFT));
        assertEquals(0, countFor(report, Element.BEZEICHNUNG.LUFTAUSLAESSE));
        assertEquals(3 * countQuestions(Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT),
                countFor(report, Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT));
    }

    /**
     * Updates the link between the facility and the named element. The link must already exist,
     * else get(0) throws.
     */
    private static void setCount(Anlage facility, Element.BEZEICHNUNG name, int count) {
        Anlage2Element link = Anlage2Element.find(Anlage2Element.class, "anlage = ? and element = ?",
                facility.getId() + "", Element.findByBezeichnung(name).getId() + "").get(0);
        link.setAnzahl(count);
        link.save();
    }

    /**
     * Counts this report's answers for the named element using a where clause with bound
     * arguments.
     */
    private static long countFor(Pruefbericht report, Element.BEZEICHNUNG name) {
        return Antwort.count(Antwort.class, "pruefbericht = ? and element = ?",
                new String[]{report.getId() + "", Element.findByBezeichnung(name).getId() + ""});
    }

    /**
     * Sums the question counts over every question class of the element, which is the number of
     * answers one copy should get.
     */
    private static long countQuestions(Element.BEZEICHNUNG name) {
        long n = 0;
        for (Fragenklasse k : Fragenklasse.find(Fragenklasse.class, "element = ?", Element.findByBezeichnung(name).getId() + ""))
            n += Frage.count(Frage.class, "fragenklasse = ?", new String[]{k.getId() + ""});
        return n;
    }
}
