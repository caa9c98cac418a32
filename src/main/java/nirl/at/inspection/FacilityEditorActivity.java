/*
 * Loads a facility record by the id passed as an extra, fills the edit form with its name, type,
 * operator, street and city, and builds one table row for each linked element that applies to this
 * facility and has a variable count. Each row's count button first writes the form back to the
 * facility and then opens a number-picker dialog. Confirming that dialog saves the new count on
 * the link and reloads everything, which rebuilds the table. Form fields are also written back on
 * every pause and every type change. Leaving through the save button or back is only allowed once
 * all text fields are filled and a type is selected.
 */
package nirl.at.inspection;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Anlage2Element;
import nirl.at.rlq.db.Element;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.activity_facility_editor)
public class FacilityEditorActivity extends ToolbarActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = FacilityEditorActivity.class.getCanonicalName();

    /**
     * Must name an existing record, because loadFacility reads the id of the record it finds.
     */
    @Extra
    Long anlageId;
    private Anlage facility;
    /**
     * Link rows between this facility and its elements; each carries the element and its current
     * count and is re-queried by every loadFacility call.
     */
    private List<Anlage2Element> elementLinks;

    @ViewById
    TextInputEditText nameInput;
    @ViewById
    RadioGroup typeGroup;
    @ViewById
    RadioButton supplyRadio;
    @ViewById
    RadioButton exhaustRadio;
    @ViewById
    RadioButton combiRadio;
    @ViewById
    TextInputEditText operatorInput;
    @ViewById
    TextInputEditText streetInput;
    @ViewById
    TextInputEditText cityInput;

    @ViewById
    TableLayout table;

    private Context context;

    @App
    SeedingApplication toaster;

    /**
     * Re-reads the facility and its links from the database and redraws the form, so any form text
     * not yet passed through saveFacility is replaced by the stored values.
     */
    private void loadFacility() {
        facility = Anlage.findById(Anlage.class, anlageId);

        elementLinks = Anlage2Element.find(Anlage2Element.class, "anlage = ?", "" + facility.getId());

        populateForm();
    }

    private void populateForm() {
        // populateForm runs after every count edit and type change, so old rows are cleared first;
        // without this the table would gain a duplicate set on each reload.
        table.removeAllViews();
        table.setStretchAllColumns(true);
        nameInput.setText(facility.getBezeichnung());
        // During the first fill from init the type listener is not yet registered, so checking a
        // radio button here does not reach onCheckedChanged.
        supplyRadio.setChecked(facility.getAnlageTyp() == Anlage.AnlageTyp.ZULUFT);
        exhaustRadio.setChecked(facility.getAnlageTyp() == Anlage.AnlageTyp.ABLUFT);
        combiRadio.setChecked(facility.getAnlageTyp() == Anlage.AnlageTyp.KOMBI);
        operatorInput.setText(facility.getBetreiber());
        streetInput.setText(facility.getStrasse());
        cityInput.setText(facility.getOrt());

        TableRow.LayoutParams lpRow = new TableRow.LayoutParams();
        lpRow.setMargins(1, 1, 1, 1);

        for (Anlage2Element link : elementLinks) {
            Element element = link.getElement();
            if (element.isAvailableFor(facility)) {
                // Elements whose minimum equals their maximum have a fixed count and get no row;
                // for example min 0 and max 3 produce a row, while min 1 and max 1 do not.
                if (element.getAnzahl_min() != element.getAnzahl_max()) {
                    TableRow tableRow = new TableRow(this);
                    TableLayout.LayoutParams lrp = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    lrp.setMargins(0, 5, 0, 5);
                    tableRow.setLayoutParams(lrp);

                    TextView cell1 = new TextView(this);
                    cell1.setText(element.getBezeichnung());
                    // A zero width lets the stretched table columns share the row width.
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    cell1.setLayoutParams(lp);
                    tableRow.addView(cell1);

                    // Inflated without a parent, so the cell's layout params are set by hand on
                    // the next line.
                    View elementCount = getLayoutInflater().inflate(R.layout.tablecell_element_count, null);
                    elementCount.setLayoutParams(lp);
                    Button btn = (Button) elementCount.findViewById(R.id.btn_element_count);
                    btn.setText("" + link.getAnzahl());
                    // The link is kept on the button so the shared click code can recover which
                    // element count to edit.
                    btn.setTag(link);
                    // Clearing the state list animator removes the default press elevation
                    // animation, which only exists from API 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btn.setStateListAnimator(null);
                    }
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saved first because confirming the dialog calls loadFacility, which
                            // would otherwise discard unsaved form text.
                            saveFacility();
                            Anlage2Element tagged = (Anlage2Element) v.getTag();
                            editElementCount(tagged);
                        }
                    });
                    // Rows exist only when min and max differ, so this always resolves to VISIBLE
                    // here.
                    btn.setVisibility(element.getAnzahl_min() == element.getAnzahl_max() ? View.INVISIBLE : View.VISIBLE);
                    tableRow.addView(elementCount);

                    table.addView(tableRow);
                }
            }
        }
        setActionTitle(getString(R.string.title_edit_facility));

    }

    /**
     * Text is checked with isEmpty, so a field holding only spaces counts as filled.
     */
    private boolean isFormValid() {
        return !StringUtils.isEmpty(nameInput.getText())
                && getSelectedType() != null
                && !StringUtils.isEmpty(operatorInput.getText())
                && !StringUtils.isEmpty(streetInput.getText())
                && !StringUtils.isEmpty(cityInput.getText());
    }

    /**
     * Writes all form fields to the facility and persists it whether or not the form is valid; the
     * type is null when no radio button is checked.
     */
    private void saveFacility() {
        facility.setBezeichnung(nameInput.getText().toString());
        facility.setAnlageTyp(getSelectedType());
        facility.setBetreiber(operatorInput.getText().toString());
        facility.setStrasse(streetInput.getText().toString());
        facility.setOrt(cityInput.getText().toString());

        facility.save();
    }

    /**
     * Checks the buttons in a fixed order and returns the first checked one, or null if none is
     * checked.
     */
    private Anlage.AnlageTyp getSelectedType() {
        Anlage.AnlageTyp result = null;
        if (supplyRadio.isChecked()) {
            result = Anlage.AnlageTyp.ZULUFT;
        } else if (exhaustRadio.isChecked()) {
            result = Anlage.AnlageTyp.ABLUFT;
        } else if (combiRadio.isChecked()) {
            result = Anlage.AnlageTyp.KOMBI;
        }
        return result;
    }

    /**
     * The picker runs from the element's minimum to its maximum; a maximum of zero or less is
     * treated as an upper bound of 100, so min 0 and max 0 give 0 to 100, while min 2 and max 5
     * give 2 to 5.
     */
    public void editElementCount(final Anlage2Element link) {
        Element el = link.getElement();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.number_picker_dialog, null);
        String title = String.format("Anzahl '%s' eingeben", el.getBezeichnung());
        builder.setTitle(title);
        String message = String.format("Wie oft ist das Element '%s' in dieser Anlage enthalten?", el.getBezeichnung());
        builder.setMessage(message);
        builder.setView(layout);
        final NumberPicker picker = (NumberPicker) layout.findViewById(R.id.dialog_number_picker);
        picker.setMinValue(el.getAnzahl_min());
        picker.setMaxValue(el.getAnzahl_max() > 0 ? el.getAnzahl_max() : 100);
        picker.setValue(link.getAnzahl());
        picker.setWrapSelectorWheel(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Persists the chosen count, then reloads so the row button shows the new value.
                link.setAnzahl(picker.getValue());
                link.save();
                loadFacility();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @AfterViews
    void init() {
        Log.d(TAG, "Started FacilityEditor activity!");
        context = getApplicationContext();
        SeedingApplication.hideKeyboard(this);
        loadFacility();
        typeGroup.setOnCheckedChangeListener(this);
    }

    @Click
    public void onSave() {
        if (isFormValid()) {
            finish();
        } else {
            toaster.showToast(getString(R.string.toast_please_enter_all_facility_data));
        }
    }

    @Override
    public void onBackPressed() {
        if (isFormValid()) {
            super.onBackPressed();
        } else {
            toaster.showToast(getString(R.string.toast_please_enter_all_facility_data));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        saveFacility();
        loadFacility();
    }

    @Override
    protected void onPause() {
        saveFacility();

        super.onPause();
    }

}
