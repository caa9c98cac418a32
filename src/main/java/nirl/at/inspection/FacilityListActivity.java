/*
 * Lists every stored Anlage by its name and type label, and lets the user open, add or delete
 * facilities. onResume reloads the whole list from the database, so changes made in
 * FacilityEditorActivity appear on return. A tap opens the editor for that facility's id. The add
 * button collects a name and type through FacilityNameDialog, creates the record and opens the
 * editor on the new id. A long press asks for confirmation, deletes the facility and reloads the
 * list.
 */
package nirl.at.inspection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import nirl.at.inspection.adapter.FacilityAdapter;
import nirl.at.rlq.db.Anlage;
import nirl.at.inspection.util.FacilityNameCallback;
import nirl.at.inspection.util.FacilityNameDialog;

/**
 * Facility list activity.
 *
 */
@EActivity(R.layout.activity_facility_list)
public class FacilityListActivity extends ToolbarActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Log tag: the fully qualified class name.
     */
    final static private String TAG = FacilityListActivity.class.getCanonicalName();

    // NON-VIEW FIELDS
    private Context appContext;

    // INJECTED
    @App
    SeedingApplication notifier;

    // MODEL
    List<Anlage> facilities;

    // VIEWS
    @ViewById(R.id.facilityList_listView_facilities)
    ListView listView;

    /**
     * Reads all facilities fresh from the database and rebuilds the adapter; used on resume and
     * after a delete.
     */
    private void loadFacilities() {
        facilities = Anlage.listAll(Anlage.class);
        bindAdapter();
    }

    /**
     * Builds a new adapter on each call rather than updating the old one. A facility named "Nord"
     * gets the label "Nord, " followed by its type label. Every facility must have a type, or
     * getAnlageTyp().getLabel fails.
     */
    private void bindAdapter() {
        List<FacilityAdapter.FacilityItem> items = new ArrayList<>();
        for (Anlage anlage : facilities) {
            FacilityAdapter.FacilityItem item = new FacilityAdapter.FacilityItem(
                    anlage.getId(),
                    anlage.getBezeichnung() + ", " + anlage.getAnlageTyp().getLabel(appContext));
            items.add(item);
        }
        FacilityAdapter adapter = new FacilityAdapter(items, this);
        listView.setAdapter(adapter);

        // The toolbar title is set again on every rebind.
        setActionTitle(getString(R.string.title_facility_list));
        setActionSubtitle("");
    }

    @AfterViews
    void setup() {
        Log.d(TAG, "Started FacilityListActivity activity!");

        // Must be set before onResume calls loadFacilities, because bindAdapter uses it for the
        // type labels.
        appContext = getApplicationContext();

        listView.setOnItemClickListener(this);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(this);
    }

    @Click(R.id.reportList_floatingActionButton_addFacility)
    public void addFacility() {
        FacilityNameDialog dialog = new FacilityNameDialog();
        dialog.show(this, new FacilityNameCallback() {
            @Override
            public void onFacilityNameSelected(String facilityName, Anlage.AnlageTyp facilityType) {
                // createAnlage returns the new record's id; the three remaining text fields start
                // as empty strings.
                long id = Anlage.createAnlage(facilityName, facilityType, "", "", "");
                FacilityEditorActivity_.intent(FacilityListActivity.this)
                        .anlageId(id)
                        .start();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Log.d("onListItemClick", "pos=" + position + "; id=" + id);

        // Takes the facility id from the adapter item rather than from the row id argument.
        final FacilityAdapter.FacilityItem item = (FacilityAdapter.FacilityItem) listView.getItemAtPosition(position);
        FacilityEditorActivity_.intent(this)
                .anlageId(item.id)
                .start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        Log.d("longClick", "pos=" + position + "; id=" + id);
        final FacilityAdapter.FacilityItem item = (FacilityAdapter.FacilityItem) listView.getItemAtPosition(position);

        // One listener serves both buttons and switches on which button was pressed.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        // Reloads the record by id, so the delete acts on the current database
                        // row.
                        Anlage anlage = Anlage.findById(Anlage.class, item.id);

                        // When delete reports failure, a toast is shown, but the list is reloaded
                        // either way.
                        if (!anlage.delete()) {
                            notifier.showToast(getString(R.string.toast_facility_can_not_be_deleted));
                        }

                        loadFacilities();
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.dlg_title_delete_facility);
        // The title resource is a format string; String.format inserts the item's label into it.
        builder.setIcon(R.drawable.ic_delete_forever_black_24px)
                .setTitle(String.format(title, item.label))
                .setMessage(getString(R.string.dlg_are_you_sure))
                .setPositiveButton(getString(android.R.string.yes), onClickListener)
                .setNegativeButton(getString(android.R.string.no), onClickListener)
                .show();
        // Returning true consumes the long press, so the normal click handler does not also run.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rebuilds the list, which covers the first display, since setup does not load
        // data.
        loadFacilities();
    }
}
