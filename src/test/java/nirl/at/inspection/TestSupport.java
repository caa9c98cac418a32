package nirl.at.inspection;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the tests share: starting the app as its host does, opening what it starts, waiting on the main looper. */
final class TestSupport {

    private TestSupport() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most about fifteen seconds. */
    static void waitFor(BooleanSupplier condition) {
        // 750 rounds of a 20 ms sleep make the fifteen seconds. The sleep lets worker threads
        // progress, and each idle runs what they posted to the main looper.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Starts the manifest's launcher activity and lets the splash run to its end; returns the screen it opens. */
    static Activity startApp() {
        // Cleared before the launcher starts, so no root cached from an earlier test's folders
        // reaches this one.
        forgetFileProviderRoots();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // This is null when the manifest declares no launcher activity in this package, and the
        // next line then throws.
        ResolveInfo info = app().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app(), info.activityInfo.name);
        open(launch);
        Intent next = null;
        // idleFor moves the looper clock, so up to 100 steps of 100 ms (ten seconds of splash
        // delay) pass without real waiting.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        return open(next);
    }

    /** Starts the app with the terms already accepted, which opens the report list. */
    static ReportListActivity startAtReportList() {
        // Set before the start so the splash opens the list; any other screen fails the cast.
        SettingsStore.setTermsAccepted(app(), true);
        return (ReportListActivity) startApp();
    }

    /**
     * FileProvider keeps its roots in a static cache, while each test has its own storage folders: a new process of
     * the host starts with an empty one.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Grants the permissions the report list asks for. */
    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** With the permissions and an account given, clicks add on the report list; returns the intent it starts. */
    static Intent addReportFromList() {
        grantPermissions();
        SettingsStore.setGmailAddress(app(), "pruefer@example.com");
        click(startAtReportList(), R.id.reportList_floatingActionButton_addReport);
        // This is null when the click started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens report setup from the report list, picks inspector and facility by name and starts the report. */
    static Intent startReport(String inspector, String facility) {
        ReportSetupActivity setup = open(addReportFromList());
        select(setup.inspectorSpinner, inspector);
        select(setup.facilitySpinner, facility);
        click(setup, R.id.startReport);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched by equals against the name. With no match the selection stays as
            // it was; with duplicates the last one wins.
            if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    /** Opens the activity an intent names, as the host does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name a component, since an implicit one throws here. setup() takes
            // the activity through to resumed and visible.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next activity the app started, failing when there is none. */
    static <T extends Activity> T openNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return open(next);
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Runs what the click posted, so callers see its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
