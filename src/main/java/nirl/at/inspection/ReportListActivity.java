/*
 * Main screen: lists every stored Pruefbericht and provides a navigation drawer to facilities, the
 * profile and several web pages. Each resume reloads the reports and checks the account, storage
 * and camera permissions through EasyPermissions, which reports back to the callbacks here. Adding
 * a report requires a stored account name. If none is stored, an account picker is launched, and
 * its result stores the name before ReportSetupActivity opens. Tapping a finished report shows its
 * generated file, tapping an open one opens ReportActivity, and a long press deletes after
 * confirmation.
 */
package nirl.at.inspection;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nirl.at.inspection.adapter.ReportListAdapter;
import nirl.at.rlq.db.Pruefbericht;
import nirl.at.inspection.util.ReportFileUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

/**
 * Report list activity.
 *
 */

@EActivity(R.layout.activity_report_list)
public class ReportListActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Log tag: the fully qualified class name.
     */
    private static final String TAG = ReportListActivity.class.getCanonicalName();

    // NON-VIEW FIELDS
    Context appContext;

    /**
     * Application instance injected by AndroidAnnotations, used here for toasts.
     */
    @App
    SeedingApplication notifier;

    // MODEL
    List<Pruefbericht> reports;

    // VIEWS
    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * With no id given, AndroidAnnotations resolves the view by the field name.
     */
    @ViewById
    ListView reportList;
    @ViewById
    TextView emptyText;
    @ViewById
    TextView versionText;

    /**
     * Asks for confirmation, then deletes the report by id and rebuilds the list from the
     * database.
     */
    private void confirmDelete(final ReportListAdapter.ReportItem item) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        // Reloads the report by its id before deleting it.
                        Pruefbericht report = Pruefbericht.findById(Pruefbericht.class, item.id);
                        report.delete();

                        loadReports();
                        bindReports();

                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_delete_forever_black_24px)
                .setTitle(getString(R.string.dlg_title_delete_report))
                .setMessage(getString(R.string.dlg_are_you_sure))
                .setPositiveButton(getString(android.R.string.yes), onClickListener)
                .setNegativeButton(getString(android.R.string.no), onClickListener)
                .show();
    }

    /**
     * Returns true when all three permissions are already held. Otherwise it starts a request with
     * a rationale under code 152 and returns false, and the outcome arrives in
     * onPermissionsGranted or onPermissionsDenied. The annotation makes EasyPermissions run this
     * method again once every permission for code 152 is granted.
     */
    @AfterPermissionGranted(152)
    private boolean checkAndGetPermissions() {
        String[] perms = {
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        if (EasyPermissions.hasPermissions(this, perms)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.error_missing_perms), 152, perms);
            return false;
        }
    }

    /**
     * Reads all reports fresh from the database and binds them.
     */
    private void loadReports() {
        reports = Pruefbericht.listAll(Pruefbericht.class);
        bindReports();
    }

    private void bindReports() {
        // With zero reports the empty text shows and the list is hidden; INVISIBLE keeps the
        // views' layout space.
        emptyText.setVisibility(reports.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        reportList.setVisibility(reports.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        List<ReportListAdapter.ReportItem> items = new ArrayList<>();
        for (Pruefbericht report : reports) {
            String date = report.getPruefDatumFormatted();
            // Finished reports get a check icon and the green colour; open ones get an outline
            // icon and the yellow colour.
            int icon = report.isAbgeschlossen() ? R.drawable.ic_check_circle : R.drawable.ic_circle_outline;
            int color = report.isAbgeschlossen() ? R.color.ci_green_0 : R.color.ci_yellow_0;
            // Every report must have an Anlage and a Pruefer, or building the item fails.
            ReportListAdapter.ReportItem item = new ReportListAdapter.ReportItem(
                    report.getId(),
                    report.getAnlage().getBezeichnung(),
                    date,
                    report.getPruefer().getName(),
                    icon,
                    color,
                    report.isAbgeschlossen());
            items.add(item);
        }
        ReportListAdapter adapter = new ReportListAdapter(items, this);
        reportList.setAdapter(adapter);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "Granted permissions are: " + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only logs the request code and the number of denied permissions.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // If any permission was permanently denied, the app settings dialog is shown. Otherwise
        // a toast tells that permissions are missing; the next resume asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            notifier.showToast(getString(R.string.toast_missing_permissions));
        }
    }

    @AfterViews
    void setup() {
        Log.d(TAG, "Started ReportListActivity activity!");

        appContext = getApplicationContext();

        // Long presses lead to confirmDelete through onItemLongClick.
        reportList.setLongClickable(true);
        reportList.setOnItemLongClickListener(this);

        // The layout's toolbar becomes the action bar before the drawer toggle is attached to it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle is registered only if the layout provides a drawer.
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(drawerToggle);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        drawerToggle.syncState();
        invalidateOptionsMenu();

        reportList.setOnItemClickListener(this);

        // The version label resource is a format string that receives the fixed version text.
        versionText.setText(String.format(getString(R.string.lbl_version), "1.4.7"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful account-picker result (code 39437) is handled; any other result,
        // including a cancelled picker, shows a toast.
        if ((requestCode == 39437)
                && (resultCode == RESULT_OK)) {
            String personGmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // The chosen account name is stored, so later taps on add skip the picker.
            SettingsStore.setGmailAddress(appContext, personGmail);

            // Setup opens only with all permissions; otherwise a toast is shown and the pending
            // request continues.
            if (checkAndGetPermissions()) {
                ReportSetupActivity_.intent(this)
                        .start();
            } else {
                notifier.showToast(getString(R.string.toast_missing_permissions));
            }
        } else {
            notifier.showToast("Undefiniertes OnActivityResult-Handling!");
        }
    }

    // ##### VIEW EVENT LISTENERS #####

    public void onClickAddReport(View view) {
        // getGmailAddress defaults to "", and isEmpty is true for null or "", so without a stored
        // account the picker is shown.
        if (!StringUtils.isEmpty(SettingsStore.getGmailAddress(appContext))) {
            ReportSetupActivity_.intent(this)
                    .start();
        } else {
            // The picker is limited to Google accounts, with no preselected account.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(intent, 39437);
        }
    }

    public void onClickDrawerItem(View view) {
        // The drawer closes before any navigation. The first two entries start their activity and
        // return. The web entries fill the shared intent with a title and URL, and the contact
        // entry also enables JavaScript. Unknown ids show a toast and start nothing.
        drawerLayout.closeDrawers();
        Intent intent;

        switch (view.getId()) {
            case R.id.linearLayout_facility_list:
                FacilityListActivity_.intent(this).start();
                return;
            case R.id.linearLayout_account_info:
                EditProfileActivity_.intent(this).start();
                return;
            case R.id.linearLayout_terms_of_use:
                intent = new Intent(this, ActivitySimpleWebView_.class);
                intent.putExtra("title", getString(R.string.lbl_terms_of_use));
                intent.putExtra("url", getString(R.string.link_terms_of_use));
                break;
            case R.id.linearLayout_about:
                intent = new Intent(this, ActivitySimpleWebView_.class);
                intent.putExtra("title", getString(R.string.lbl_about));
                intent.putExtra("url", getString(R.string.link_about));
                break;
            case R.id.linearLayout_userguide:
                intent = new Intent(this, ActivitySimpleWebView_.class);
                intent.putExtra("title", getString(R.string.title_userguide));
                intent.putExtra("url", getString(R.string.link_userguide));
                break;
            case R.id.linearLayout_contact:
                intent = new Intent(this, ActivitySimpleWebView_.class);
                intent.putExtra("title", getString(R.string.lbl_help));
                intent.putExtra("url", getString(R.string.link_contact));
                intent.putExtra("enable_javascript", true);
                break;
            default:
                notifier.showToast("Unknown drawer button!");
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Log.d("onListItemClick", "pos=" + position + "; id=" + id);

        final ReportListAdapter.ReportItem item = (ReportListAdapter.ReportItem) reportList.getItemAtPosition(position);

        // A finished report is shown as its generated file, located by a name derived from the
        // report; an open report goes to the editor by id.
        if (item.finished) {
            final Pruefbericht currentReport = Pruefbericht.findById(Pruefbericht.class, item.id);
            final String fileName = ReportFileUtils.buildReportFileName(currentReport);
            final File reportFile = ReportFileUtils.getReportFile(appContext, fileName);
            ReportFileUtils.showReportDialog(this, reportFile);
        } else {

            ReportActivity_.intent(this)
                    .reportId(item.id)
                    .start();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        Log.d("longClick", "pos=" + position + "; id=" + id);
        // Returning true consumes the long press, so the tap handler does not also run.
        confirmDelete((ReportListAdapter.ReportItem) reportList.getItemAtPosition(position));
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call the granted or denied callbacks and rerun the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is loaded before the permission check. While permissions are missing but not
        // permanently denied, every resume asks again.
        loadReports();
        checkAndGetPermissions();
    }
}
