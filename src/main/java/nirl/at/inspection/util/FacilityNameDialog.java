/*
 * Shows a cancellable dialog that asks for a facility name and one of three types, and passes both
 * to a callback only when both are present. show() inflates the layout, stores the activity,
 * callback and input views in fields, and wires the buttons. The OK button runs validateAndSubmit,
 * which reads those fields, so show() must run before any validation. Invalid input keeps the
 * dialog open and shows a toast for each missing value. Cancelling or pressing back closes the
 * dialog without calling the callback.
 */
package nirl.at.inspection.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import nirl.at.inspection.R;
import nirl.at.inspection.SeedingApplication;
import nirl.at.rlq.db.Anlage;

import org.apache.commons.lang3.StringUtils;

public class FacilityNameDialog {

    private Activity activity;
    private EditText nameField;
    private RadioButton zuluftButton;
    private RadioButton abluftButton;
    private RadioButton kombiButton;

    private FacilityNameCallback callback;

    /**
     * Maps the checked radio button to a type, testing ZULUFT first, then ABLUFT, then KOMBI. Null
     * means no button is checked, and validateAndSubmit treats that as missing input.
     */
    private Anlage.AnlageTyp getSelectedType() {
        if(zuluftButton.isChecked()) {
            return Anlage.AnlageTyp.ZULUFT;
        } else if(abluftButton.isChecked()) {
            return Anlage.AnlageTyp.ABLUFT;
        } else if(kombiButton.isChecked()) {
            return Anlage.AnlageTyp.KOMBI;
        } else {
            return null;
        }
    }

    private void validateAndSubmit(Dialog dialog) {
        String facilityName = nameField.getText().toString();
        // Either missing value blocks submission. Both checks below run, so an empty name together
        // with no type produces two toasts.
        if (StringUtils.isEmpty(facilityName) || getSelectedType() == null) {
            if (StringUtils.isEmpty(facilityName)) {
                Toast.makeText(activity, "Bitte gib den Anlagename an.", Toast.LENGTH_LONG).show();
            }
            if (!zuluftButton.isChecked() && !abluftButton.isChecked() && !kombiButton.isChecked())
                Toast.makeText(activity, "Handelt es sich um eine Zuluft, Abluft- oder Kombianlage?", Toast.LENGTH_LONG).show();
        } else {
            dialog.dismiss();
            callback.onFacilityNameSelected(facilityName, getSelectedType());
        }
    }

    public void show(Activity activity, FacilityNameCallback callback) {
        final Dialog dialog;
        this.activity = activity;
        this.callback = callback;

        dialog = new Dialog(activity);
        dialog.setTitle(activity.getString(R.string.dlg_title_enter_facility_name));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_create_facility);
        zuluftButton = (RadioButton) dialog.findViewById(R.id.rb_typ_zuluft);
        abluftButton = (RadioButton) dialog.findViewById(R.id.rb_typ_abluft);
        kombiButton = (RadioButton) dialog.findViewById(R.id.rb_typ_kombi);
        nameField = (EditText) dialog.findViewById(R.id.et_anlage_bezeichnung);

        Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            validateAndSubmit(dialog);
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // The listener is attached after show(). Each time the name field gains focus,
        // SeedingApplication adjusts the dialog's soft-input mode.
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) SeedingApplication.adjustDialogSoftInput(dialog);
            }
        });

    }
}
