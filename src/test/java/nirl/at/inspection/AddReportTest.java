/*
 * Robolectric tests for the add-report button on the report list. The first press starts an
 * account picker for a result; an OK result stores the account name through SettingsStore, and
 * with permissions granted the report setup opens next. Once an account is stored, a further press
 * starts the setup directly. The second test runs without granted permissions and checks that a
 * cancel stores nothing, that a picked account is stored but only brings the missing-permissions
 * toast, and that a denied permission request opens neither setup nor picker.
 */
package nirl.at.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job 4: adding a report asks once for the account, then opens the report setup when permissions are held. */
@RunWith(RobolectricTestRunner.class)
public class AddReportTest {

    @Test
    public void pickedAccountIsStoredAndSetupOpens() {
        TestSupport.grantPermissions();
        ReportListActivity list = TestSupport.startAtReportList();
        IntentForResult picker = clickAdd(list);
        // The list activity starts the picker with request code 39437, and the result has to come
        // back with that code.
        assertEquals(39437, picker.requestCode);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "eva.muster@gmail.com"));
        assertEquals("eva.muster@gmail.com", SettingsStore.getGmailAddress(TestSupport.app()));
        assertEquals(ReportSetupActivity_.class.getName(), TestSupport.openNext().getClass().getName());

        // With the account stored, the press now starts the setup for a result instead of the
        // picker.
        assertEquals(ReportSetupActivity_.class.getName(), clickAdd(list).intent.getComponent().getClassName());
    }

    /** A cancelled pick stores nothing; a picked account without the permissions, or their denial, opens no setup. */
    @Test
    public void cancelledPickAndMissingPermissionsShowToasts() {
        // grantPermissions is not called here, so the later steps run without the permissions.
        ReportListActivity list = TestSupport.startAtReportList();
        IntentForResult picker = clickAdd(list);
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Undefiniertes OnActivityResult-Handling!", ShadowToast.getTextOfLatestToast());
        assertEquals("", SettingsStore.getGmailAddress(TestSupport.app()));

        // The stored address is still empty after the cancel, so the press asks for an account
        // again.
        picker = clickAdd(list);
        assertEquals(39437, picker.requestCode);
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "eva.muster@gmail.com"));
        assertEquals(list.getString(R.string.toast_missing_permissions), ShadowToast.getTextOfLatestToast());
        assertEquals("eva.muster@gmail.com", SettingsStore.getGmailAddress(TestSupport.app()));

        // the request of a resume denied, not for good: no setup and no picker either
        String[] perms = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        for (String perm : perms) shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        ShadowToast.reset();
        // Calls the activity's handler directly with request code 152 and denial results, as the
        // system permission dialog would report them.
        list.onRequestPermissionsResult(152, perms, new int[] {PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(list.getString(R.string.toast_missing_permissions), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // Drains all plain starts and checks that none of them is the setup; an implicit intent
        // has no component, hence the null check.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; )
            assertNotEquals(ReportSetupActivity_.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
    }

    private static IntentForResult clickAdd(ReportListActivity list) {
        // Empties both start queues first, so the intent returned below is the one caused by this
        // click and not one left over from earlier steps.
        while (shadowOf(list).getNextStartedActivity() != null
                || shadowOf(list).getNextStartedActivityForResult() != null) { }
        TestSupport.click(list, R.id.reportList_floatingActionButton_addReport);
        return shadowOf(list).getNextStartedActivityForResult();
    }
}
