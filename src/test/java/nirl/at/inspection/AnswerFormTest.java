/*
 * Robolectric tests of the answer form (InstructionFormActivity) reached from the report overview.
 * The first test adds a date question, fills a measured length, a yes/no choice and a date, and
 * checks that pausing the form writes the answers to the database and warns about the unanswered
 * ones, that resuming shows the saved text again, and that switching off access marks the element
 * and shows up in the overview. The second test checks the free-text keyboard and that the
 * info-link dialog opens the element's web page in a browser intent.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;
import android.text.method.DigitsKeyListener;
import android.text.method.QwertyKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nirl.at.inspection.adapter.QuestionListAdapter.QuestionItem;
import nirl.at.rlq.db.Antwort;
import nirl.at.rlq.db.AntwortOption;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.ElementAttributes;
import nirl.at.rlq.db.Fragenklasse;

/** Jobs 9 (answer questions) and 11 (element info), with the key listener per unit. */
@RunWith(RobolectricTestRunner.class)
public class AnswerFormTest {

    /**
     * Asks the adapter for a new row without a recycled view, so each call gives a view bound to
     * the item's current state.
     */
    private static View row(InstructionFormActivity f, int pos) {
        return f.questionList.getAdapter().getView(pos, null, f.questionList);
    }

    /** The answer field of a row; the adapter replaces its id with the row position. */
    private static EditText field(View row) {
        // Depth-first search that returns the first EditText in the row, or null when there is
        // none.
        if (row instanceof EditText) return (EditText) row;
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                EditText e = field(((ViewGroup) row).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static Antwort answerAt(InstructionFormActivity f, int pos) {
        // Reloads the answer by id from the database, so the assertions see what was stored and
        // not the item held in memory.
        return Antwort.findById(Antwort.class, ((QuestionItem) f.questionList.getItemAtPosition(pos)).answer.getId());
    }

    @Test
    public void answersAreSavedOnLeavingAndAccessSwitchMarksElement() {
        // The seeded checklist has no date question; one is added to "Allgemein / Anlage" as input.
        Fragenklasse anlage = Fragenklasse.find(Fragenklasse.class, "titel = ?", "Anlage").get(0);
        // The new question gets a DATE answer option; the test later finds it at row 8.
        anlage.addFrage("Datum der letzten Wartung", "").addAntwortOption(AntwortOption.Typ.DATE, "");
        ActivityController<ReportActivity_> overview = ReportOverviewTest.createReport();
        Intent intent = ReportOverviewTest.tap(overview.get(), "1.1");
        // The overview is paused as it would be when the tap leaves it for the form.
        overview.pause();
        ActivityController<InstructionFormActivity_> c = Robolectric.buildActivity(InstructionFormActivity_.class, intent).setup();
        InstructionFormActivity f = c.get();
        assertEquals("Anlage", f.titleView2.getText().toString());

        View length = row(f, 0);
        EditText lengthText = field(length);
        assertEquals("lfm", ((TextView) length.findViewById(R.id.tv_einheit)).getText().toString());
        assertEquals(View.VISIBLE, length.findViewById(R.id.ll_hinweis).getVisibility());
        assertEquals(View.GONE, row(f, 2).findViewById(R.id.ll_hinweis).getVisibility());
        for (int pos : new int[] {0, 1}) { // LAUFMETER and M3H: digits with comma and dot only
            DigitsKeyListener digits = (DigitsKeyListener) field(row(f, pos)).getKeyListener();
            // Filtering "1a2,5.x" over all seven characters drops the letters and keeps "12,5.",
            // so only digits, comma and dot get through.
            assertEquals("12,5.", digits.filter("1a2,5.x", 0, 7, new SpannedString(""), 0, 0).toString());
        }
        lengthText.setText("12,5");

        RadioGroup changes = row(f, 5).findViewById(R.id.rg_antwortoptionen);
        assertEquals(2, changes.getChildCount());
        // The second of the two options is the one read back later as "Nein".
        changes.getChildAt(1).performClick();

        field(row(f, 8)).performClick();
        DatePickerDialog picker = (DatePickerDialog) TestSupport.latestDialog();
        // Months count from zero here, so month index 2 is March and the stored text shows it as
        // 03.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's pending callback on the main looper before the form is paused.
        shadowOf(Looper.getMainLooper()).idle();

        // Pausing saves the answers; since other questions are still open, the incomplete-answers
        // toast appears.
        c.pause();
        assertEquals(f.getString(R.string.toast_you_have_not_answered_all_questions_of_this_fragenklasse),
                ShadowToast.getTextOfLatestToast());
        assertEquals("12,5", answerAt(f, 0).getText());
        assertEquals("Nein", answerAt(f, 5).getAntwortOption().getText());
        assertEquals("15.03.2024", answerAt(f, 8).getText());
        assertEquals("15.03.2024", field(row(f, 8)).getText().toString());

        c.resume();
        assertEquals("12,5", field(row(f, 0)).getText().toString());
        // Switching off access makes the exception button visible.
        f.accessSwitch.setChecked(true);
        assertEquals(View.VISIBLE, f.exceptionButton.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        c.pause().stop();
        // Leaving with access switched off brings no further toast, unlike the earlier pause.
        assertEquals(toasts, ShadowToast.shownToastCount());
        Element allgemein = Element.findByBezeichnung(Element.BEZEICHNUNG.ALLGEMEIN);
        // The general element's attributes for this report now say it is not accessible.
        assertFalse(ElementAttributes.findOrCreate(overview.get().report, allgemein, 0).isAccessible());

        overview.resume();
        // Polls until the refreshed overview shows group 1 as having no access, followed by its
        // row 1.1.
        TestSupport.waitFor(() -> ReportOverviewTest.rows(overview.get()).startsWith("1 Allgemein - Kein Zugang\n1.1 Anlage *\n"));
    }

    @Test
    public void linkDialogOpensElementInfoAndFreeTextTakesFullKeyboard() {
        ActivityController<ReportActivity_> overview = ReportOverviewTest.createReport();
        InstructionFormActivity f = TestSupport.open(ReportOverviewTest.tap(overview.get(), "1.2"));
        View remark = row(f, 0);
        // Row 0 of group 1.2 is free text, so it gets the full keyboard and no unit.
        assertTrue(field(remark).getKeyListener() instanceof QwertyKeyListener);
        assertEquals("", ((TextView) remark.findViewById(R.id.tv_einheit)).getText().toString());

        TestSupport.click(f, R.id.infoLinkButton);
        String link = "https://www.checkliste.example/5173944/CHECK-APP-Allgemein";
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) TestSupport.latestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains(link));
        // Confirming the dialog has to start a VIEW intent on the same link the message shows.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
    }
}
