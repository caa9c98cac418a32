/*
 * Lets the user pick an inspector and a facility from two spinners, create either one on the spot,
 * and then build a new inspection report and open it. Each onResume reloads both lists from the
 * database and refills the spinners, restoring the names held in the static selectedInspector and
 * selectedFacility fields. Because those fields are static, a name set in a dialog or before
 * FacilityEditorActivity opens is still there when this screen resumes, and it is preselected
 * then. startReport checks both selections, calls createReport, finishes this activity and starts
 * ReportActivity with the new report's id.
 */
package nirl.at.inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import nirl.at.inspection.util.FacilityNameCallback;
import nirl.at.inspection.util.FacilityNameDialog;
import nirl.at.rlq.db.Anlage;
import nirl.at.rlq.db.Anlage2Element;
import nirl.at.rlq.db.Element;
import nirl.at.rlq.db.Frage;
import nirl.at.rlq.db.Fragenklasse;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.rlq.db.Pruefer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.activity_report_setup)
public class ReportSetupActivity extends ToolbarActivity {
	private static final String TAG = ReportSetupActivity.class.getCanonicalName();
	/**
	 * Remembered across instances; written by onPause and the add-inspector dialog, read by
	 * fillSpinners to restore the selection.
	 */
	public static String selectedInspector;
	/**
	 * Set only when a new facility is created in addFacility, so the new facility is preselected
	 * after returning from its editor.
	 */
	public static String selectedFacility;
	@App
	SeedingApplication messages;
	List<Anlage> facilities;
	List<Pruefer> inspectors;
	@ViewById
	Spinner inspectorSpinner;
	@ViewById
	Spinner facilitySpinner;
	private Context appContext;

	/**
	 * Builds the report and one answer row per question, element copy and question class. For each
	 * element linked to the facility that isAvailableFor it, the loop runs once per copy
	 * (getAnzahl). For example, three copies of an element with two question classes of four
	 * questions each give 3 × 8 = 24 addAntwort calls, with i from 0 to 2 telling the copies
	 * apart.
	 */
	private Pruefbericht createReport(String inspectorName, String facilityName) {
		Pruefer inspector = Pruefer.findbyName(inspectorName);
		Anlage facility = Anlage.findByBezeichnung(facilityName);

		Pruefbericht report = new Pruefbericht(inspector, facility);
		// The report is saved before the loop, which passes it to every addAntwort call.
		report.save();

		// The id is turned into a String because the query's arguments are strings.
		for (Anlage2Element a2e : Anlage2Element.find(Anlage2Element.class, "anlage = ?", facility.getId() + "")) {
			Element element = a2e.getElement();

			if (element.isAvailableFor(facility)) {
				for (int i = 0; i < a2e.getAnzahl(); i++) {

					for (Fragenklasse fragenklasse : Fragenklasse.find(Fragenklasse.class, "element = ?", element.getId() + "")) {
						for (Frage frage : Frage.find(Frage.class, "fragenklasse = ?", fragenklasse.getId() + "")) {
							frage.addAntwort(report, element, i, a2e.getAnzahl(), fragenklasse);
						}
					}
				}
			} else {
				// Linked elements that are not available for this facility get no answers; they
				// are only logged.
				Log.d(TAG, "The element " + element.getBezeichnung() + " is not available for this anlage '" + facility.getBezeichnung() + "' of typ " + facility.getAnlageTyp());
			}
		}

		return report;
	}

	private void showInspectorNameDialog(Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(R.string.dlg_title_enter_inspector_name);

		final EditText input = new EditText(activity);
		input.setSingleLine();

		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Whatever was typed is saved as a new inspector, and its name becomes the
				// remembered selection so reloadData selects it.
				Pruefer p = new Pruefer(input.getText().toString());
				p.save();
				selectedInspector = p.getName();
				reloadData();
			}
		});

		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.show();
	}

	/**
	 * Both lists are read again from the database so entries created in dialogs or other screens
	 * show up.
	 */
	private void reloadData() {
		facilities = Anlage.listAll(Anlage.class);
		inspectors = Pruefer.listAll(Pruefer.class);

		fillSpinners();
	}

	private void fillSpinners() {
		List<String> inspectorNames = new ArrayList<>();

		for (Pruefer insp : inspectors) {
			inspectorNames.add(insp.getName());
		}

		ArrayAdapter<String> inspectorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, inspectorNames);
		inspectorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		inspectorSpinner.setAdapter(inspectorAdapter);
		// getPosition finds the remembered name by string match; nothing is selected when no name
		// is remembered.
		if (StringUtils.isNotEmpty(selectedInspector))
			inspectorSpinner.setSelection(inspectorAdapter.getPosition(selectedInspector));


		List<String> facilityNames = new ArrayList<>();
		for (Anlage anlage : facilities) {
			facilityNames.add(anlage.getBezeichnung());
		}

		ArrayAdapter<String> facilityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, facilityNames);
		facilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		facilitySpinner.setAdapter(facilityAdapter);
		if (StringUtils.isNotEmpty(selectedFacility))
			facilitySpinner.setSelection(facilityAdapter.getPosition(selectedFacility));

		setActionTitle(getString(R.string.title_setup_report));
	}

	@AfterViews
	void logStarted() {
		Log.d(TAG, "Started ReportSetupActivity activity!");
	}

	@Click
	public void addInspector() {
		showInspectorNameDialog(this);
	}

	@Click
	public void addFacility() {
		FacilityNameDialog dialog = new FacilityNameDialog();

		dialog.show(this, new FacilityNameCallback() {
			@Override
			public void onFacilityNameSelected(String name, Anlage.AnlageTyp anlageTyp) {
				selectedFacility = name;

				long id = Anlage.createAnlage(name, anlageTyp, "", "", "");

				FacilityEditorActivity_
						.intent(ReportSetupActivity.this)
						.anlageId(id)
						.start();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only the inspector is saved here; the facility selection is kept through
		// selectedFacility, set in addFacility.
		selectedInspector = (String) inspectorSpinner.getSelectedItem();
	}

	@Override
	protected void onResume() {
		super.onResume();

		appContext = getApplicationContext();
		// Reloading on every resume picks up a facility created in FacilityEditorActivity or an
		// inspector added before the pause.
		reloadData();

		// An empty spinner opens the dialog for creating the first entry instead
		inspectorSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on finger lift, and only when the spinner has no entries.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (inspectorSpinner.getCount() == 0) {
						addInspector();
						// Clears the pressed state, which the consumed touch would otherwise leave
						// on.
						inspectorSpinner.setPressed(false);

						// Returning true consumes the touch so the empty dropdown does not open;
						// with entries present, false lets the spinner behave normally.
						return true;
					}
				}

				return false;
			}
		});
		facilitySpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (facilitySpinner.getCount() == 0) {
						addFacility();
						facilitySpinner.setPressed(false);

						return true;
					}
				}

				return false;
			}
		});
	}

	@Click
	public void startReport() {
		// getSelectedItem gives null for an empty spinner, and StringUtils.isEmpty treats null as
		// empty, so each missing choice gets its own toast.
		String selectedInspector = (String) inspectorSpinner.getSelectedItem();
		String selectedFacility = (String) facilitySpinner.getSelectedItem();

		if (StringUtils.isEmpty(selectedInspector) && StringUtils.isEmpty(selectedFacility)) {
			messages.showToast("Bitte wähle eine Anlage und einen Prüfer oder lege diese Objekte an.");
		} else if (StringUtils.isEmpty(selectedInspector)) {
			messages.showToast("Bitte wähle einen Prüfer oder lege einen an.");
		} else if (StringUtils.isEmpty(selectedFacility)) {
			messages.showToast("Bitte wähle eine Anlage oder lege eine an.");
		} else {
			Pruefbericht report = createReport(selectedInspector, selectedFacility);

			// This screen is closed before the report screen starts, and FLAG_ACTIVITY_CLEAR_TOP
			// also clears activities above an existing ReportActivity in the back stack.
			finish();
			ReportActivity_
					.intent(this)
					.reportId(report.getId())
					.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.start();
		}
	}
}
