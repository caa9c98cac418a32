// Stands in for EasyPermissions (pub.devrel:easypermissions), which no registry serves for the
// support library. Only the members the app calls, on top of the framework's permission request.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    private static final String TAG = "EasyPermissions";

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True when every one of perms is held.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Checked on every API level; the library returns true below Android 6.0 without checking.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Requests perms through the framework; the result arrives in the host's
     * onRequestPermissionsResult. When all are held already, that result is delivered at once.
     * The rationale is only logged here.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        if (hasPermissions(host, perms)) {
            int[] grantResults = new int[perms.length];
            for (int i = 0; i < perms.length; i++)
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            onRequestPermissionsResult(requestCode, perms, grantResults, host);
            return;
        }
        Log.d(TAG, "Requesting " + requestCode + ": " + rationale);
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    /**
     * True when some of perms was denied with "don't ask again", so no dialog can ask for it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm))
                return true;
        }
        return false;
    }

    /**
     * Splits the result into granted and denied permissions and hands them to every receiver
     * that is a PermissionCallbacks. When some were granted and none denied, the receivers'
     * methods annotated with AfterPermissionGranted(requestCode) run; an empty (cancelled) result
     * runs none.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else
                denied.add(permissions[i]);
        }

        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty())
                runAnnotatedMethods(receiver, requestCode);
        }
    }

    /**
     * Walks up from the receiver's class, since generated subclasses (Foo_) leave the annotated
     * method on the superclass.
     */
    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann != null && ann.value() == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        Log.e(TAG, "Running " + method.getName() + " failed", e);
                    }
                }
            }
        }
    }
}
