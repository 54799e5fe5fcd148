/*
 * Stand-in for EasyPermissions 0.x (pub.devrel.easypermissions.EasyPermissions), which the app's
 * release build carries as e.a.a.c_2; the 0.x library is not served (3.x is AndroidX with another
 * API). Obfuscated members as called:
 * a(Context, String...) = hasPermissions; a(Activity, List) and a(Fragment, List) =
 * somePermissionPermanentlyDenied; a(int, String[], int[], Object...) = onRequestPermissionsResult;
 * a(Activity, String, int, String...) = requestPermissions. The nested a_2 = PermissionCallbacks:
 * a(int, List) = onPermissionsGranted, b(int, List) = onPermissionsDenied.
 */
package e.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c_2 {

    /** Callbacks of a permission request, handed the granted and the denied permissions. */
    public interface a_2 extends ActivityCompat.OnRequestPermissionsResultCallback {
        void a(int requestCode, List<String> perms);

        void b(int requestCode, List<String> perms);

        /** Hook that BasePhonePermissionActivity overrides; nothing here calls it. */
        default void a(int requestCode) {
        }

        /** Hook that TabMainActivity overrides; nothing here calls it. */
        default void handlePermissionRequestCode(int requestCode) {
        }
    }

    /** True when the context holds every one of the permissions (an empty list is held). */
    public static boolean a(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one of the denied permissions was denied for good ("don't ask again"):
     * the system then no longer offers a rationale for it.
     */
    public static boolean a(Activity activity, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /** Same as the Activity form, for a support Fragment. */
    public static boolean a(Fragment fragment, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            if (!fragment.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the permissions. When the system wants a rationale for any of them, the rationale
     * is shown first; its cancel reports all of them as denied to the activity's callbacks.
     */
    public static void a(final Activity activity, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof a_2) {
                            ((a_2) activity).b(requestCode, new ArrayList<>(Arrays.asList(perms)));
                        }
                    }
                })
                .show();
    }

    /**
     * Splits the system's answer into granted and denied permissions and hands each non-empty list
     * to the receivers that implement a_2. When nothing was denied, the methods that a receiver's
     * own class marks with @a_2 for this request code run too (without parameters, or with the
     * request code as their one int parameter).
     */
    public static void a(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof a_2) {
                if (!granted.isEmpty()) {
                    ((a_2) receiver).a(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((a_2) receiver).b(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runGrantedMethods(receiver, requestCode);
            }
        }
    }

    private static void runGrantedMethods(Object receiver, int requestCode) {
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            e.a.a.a_2 mark = method.getAnnotation(e.a.a.a_2.class);
            if (mark == null || mark.a() != requestCode) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            try {
                method.setAccessible(true);
                if (params.length == 0) {
                    method.invoke(receiver);
                } else if (params.length == 1 && params[0] == int.class) {
                    method.invoke(receiver, requestCode);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }
}
