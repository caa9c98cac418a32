/*
 * Robolectric tests for facilities. The first test goes from the report list to the facility list,
 * checks the validation in the new-facility name dialog, then uses the editor opened after it to
 * check the element links made on creation, the refusal to save or leave while data is missing,
 * the element table per facility type, the element count picker and the saved values. After that
 * it checks the list labels and that a facility used by a report cannot be deleted. The second
 * test checks directly which facility types an element fits.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Anlage2Element;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;

/** Job 6: the facility list, the name dialog and the editor; the rules of Anlage and Element behind them. */
@RunWith(RobolectricTestRunner.class)
public class FacilityTest {

    /**
     * Toast texts are compared literally, not through string resources.
     */
    private static final String NAME_MISSING = "Bitte gib den Anlagename an.";
    private static final String TYPE_MISSING = "Handelt es sich um eine Zuluft, Abluft- oder Kombianlage?";

    /**
     * Takes the next activity the application started, checks its class and builds it with that
     * intent through the whole setup lifecycle.
     */
    private static <T extends android.app.Activity> ActivityController<T> openNext(Class<T> type) {
        Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    private static String toast(int id) {
        return TestSupport.app().getString(id);
    }

    private static List<String> labels(FacilityListActivity list) {
        List<String> labels = new ArrayList<>();
        // Reads each label from a new adapter view, so the text comes from the list's adapter.
        for (int i = 0; i < list.listView.getCount(); i++) labels.add(((TextView) list.listView.getAdapter().getView(i, null, list.listView)
                .findViewById(R.id.tv_facility_label)).getText().toString());
        return labels;
    }

    private static void deleteFirst(FacilityListActivity list) {
        ListView view = list.listView;
        // Calls the long-click listener for position 0 directly and then confirms the delete
        // dialog.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void addEditListAndDeleteFacility() {
        ReportListActivity start = TestSupport.startAtReportList();
        TestSupport.click(start, R.id.linearLayout_facility_list);
        ActivityController<FacilityListActivity_> listController = openNext(FacilityListActivity_.class);
        FacilityListActivity list = listController.get();

        TestSupport.click(list, R.id.reportList_floatingActionButton_addFacility);
        Dialog nameDialog = TestSupport.latestDialog();
        EditText name = nameDialog.findViewById(R.id.et_anlage_bezeichnung);
        name.setText("Lüftung Küche");
        nameDialog.findViewById(R.id.button_ok).performClick();
        // With a name but no type chosen, only the type toast appears.
        assertEquals(TYPE_MISSING, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(NAME_MISSING));
        ShadowToast.reset();
        name.setText("");
        nameDialog.findViewById(R.id.rb_typ_zuluft).performClick();
        nameDialog.findViewById(R.id.button_ok).performClick();
        assertEquals(NAME_MISSING, ShadowToast.getTextOfLatestToast());
        // With a type but an empty name, the name toast is the only one and no facility is saved.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, Anlage.count(Anlage.class));
        name.setText("Lüftung Küche");
        nameDialog.findViewById(R.id.button_ok).performClick();
        // With name and type both set, the dialog closes and the editor opens.
        assertFalse(nameDialog.isShowing());

        ActivityController<FacilityEditorActivity_> editorController = openNext(FacilityEditorActivity_.class);
        FacilityEditorActivity editor = editorController.get();
        Anlage facility = Anlage.findByBezeichnung("Lüftung Küche");
        assertEquals(facility.getId(), editor.anlageId);
        List<Anlage2Element> links = Anlage2Element.find(Anlage2Element.class, "anlage = ?", facility.getId() + "");
        // Creating the facility links every element to it, each with the element's default count.
        assertEquals(Element.count(Element.class), links.size());
        for (Anlage2Element link : links) assertEquals(link.getElement().getAnzahl_default(), link.getAnzahl());
        // The type chosen in the dialog is already selected in the editor.
        assertTrue(editor.supplyRadio.isChecked());
        assertEquals("Lüftung Küche", editor.nameInput.getText().toString());

        // operator, street and town are still empty
        TestSupport.click(editor, R.id.onSave);
        assertEquals(toast(R.string.toast_please_enter_all_facility_data), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Back is refused with the same toast while data is missing, and the editor does not
        // finish.
        editor.onBackPressed();
        assertEquals(toast(R.string.toast_please_enter_all_facility_data), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor.nameInput.setText("Lüftung Küche Ost");
        editor.operatorInput.setText("Gasthaus Adler");
        editor.streetInput.setText("Hauptstraße 1");
        editor.cityInput.setText("4020 Linz");
        assertEquals(8, editor.table.getChildCount());
        editor.combiRadio.performClick();
        // The table lists only elements that fit the type: 8 rows for supply air, 13 for a
        // combined facility, whose first row is the supply filter stage.
        assertEquals(13, editor.table.getChildCount());
        TableRow row = (TableRow) editor.table.getChildAt(0);
        assertEquals("Filterstufe Zuluft", ((TextView) row.getChildAt(0)).getText().toString());
        row.findViewById(R.id.btn_element_count).performClick();
        android.support.v7.app.AlertDialog countDialog = (android.support.v7.app.AlertDialog) TestSupport.latestDialog();
        ((NumberPicker) countDialog.findViewById(R.id.dialog_number_picker)).setValue(3);
        countDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        Button count = editor.table.getChildAt(0).findViewById(R.id.btn_element_count);
        assertEquals("3", count.getText().toString());

        TestSupport.click(editor, R.id.onSave);
        // With all data filled in, saving finishes the editor.
        assertTrue(editor.isFinishing());
        editorController.pause().stop().destroy();
        // The facility is read fresh from the database after the editor's lifecycle has ended.
        facility = Anlage.findById(Anlage.class, facility.getId());
        assertEquals("Lüftung Küche Ost", facility.getBezeichnung());
        assertEquals(Anlage.AnlageTyp.KOMBI, facility.getAnlageTyp());
        assertEquals("Gasthaus Adler", facility.getBetreiber());
        assertEquals("Hauptstraße 1", facility.getStrasse());
        assertEquals("4020 Linz", facility.getOrt());
        assertEquals(3, Anlage2Element.find(Anlage2Element.class, "anlage = ? and element = ?", facility.getId() + "",
                Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT).getId() + "").get(0).getAnzahl());

        // The list reloads on resume; each label is the name followed by the type word, in the
        // asserted order.
        listController.pause().resume();
        Anlage.createAnlage("Halle Nord", Anlage.AnlageTyp.ABLUFT, "", "", "");
        listController.pause().resume();
        assertEquals(List.of("Lüftung Küche Ost, Kombianlage", "Halle Nord, Abluftanlage"), labels(list));

        Pruefer inspector = new Pruefer("Anna Muster");
        inspector.save();
        Pruefbericht report = new Pruefbericht(inspector, facility);
        report.save();
        // A report that refers to the facility blocks its deletion: a toast appears and both
        // facilities stay listed.
        deleteFirst(list);
        assertEquals(toast(R.string.toast_facility_can_not_be_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(2, labels(list).size());
        report.delete();
        // Once the report is gone, the same delete removes the facility from the list and from the
        // database.
        deleteFirst(list);
        assertEquals(List.of("Halle Nord, Abluftanlage"), labels(list));
        assertEquals(1, Anlage.count(Anlage.class));
    }

    @Test
    public void elementFitsFacilityType() {
        Element supply = Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ZULUFT);
        Element exhaust = Element.findByBezeichnung(Element.BEZEICHNUNG.FILTERSTUFE_ABLUFT);
        Element both = Element.findByBezeichnung(Element.BEZEICHNUNG.ALLGEMEIN);
        // createAnlage returns the new id, so the facility is loaded by it.
        Anlage zuluft = Anlage.findById(Anlage.class, Anlage.createAnlage("Z", Anlage.AnlageTyp.ZULUFT, "", "", ""));
        Anlage abluft = Anlage.findById(Anlage.class, Anlage.createAnlage("A", Anlage.AnlageTyp.ABLUFT, "", "", ""));
        Anlage kombi = Anlage.findById(Anlage.class, Anlage.createAnlage("K", Anlage.AnlageTyp.KOMBI, "", "", ""));
        // Supply elements fit supply and combined facilities, exhaust elements fit exhaust and
        // combined ones, and the general element fits both single types.
        assertTrue(supply.isAvailableFor(zuluft));
        assertFalse(supply.isAvailableFor(abluft));
        assertTrue(supply.isAvailableFor(kombi));
        assertFalse(exhaust.isAvailableFor(zuluft));
        assertTrue(exhaust.isAvailableFor(abluft));
        assertTrue(exhaust.isAvailableFor(kombi));
        assertTrue(both.isAvailableFor(zuluft));
        assertTrue(both.isAvailableFor(abluft));
    }
}
