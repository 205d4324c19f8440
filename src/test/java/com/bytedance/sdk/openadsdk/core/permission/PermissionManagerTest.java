/*
 * Tests PermissionManager's checks and requests with a Robolectric activity as the host. The
 * listener turns each callback it gets into a string in heard, so each test can compare the whole
 * ordered sequence at once. The first test covers a declared but ungranted permission: it is
 * reported missing, forwarded to the activity as a system request, and its grant result is handed
 * on through onGrantResult. The second covers granted and undeclared permissions, which are
 * answered through onResult with no system request made.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permission checks and requests through PermissionManager, with the test as the host's activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup() takes the activity through create, start and resume before any request is made on
     * it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    private final PermissionListener listener = new PermissionListener() {
        public void onRequest(String[] permissions) {
            // Joining with commas keeps one request as one entry, however many permissions it
            // names.
            heard.add("request " + String.join(",", permissions));
        }

        public boolean onResult(String permission, PermissionResult result) {
            // The result's string form is what the second test expects, such as GRANTED or
            // NOT_DECLARED.
            heard.add(permission + " " + result);
            return false;
        }

        public boolean onGrantResult(String permission, int grantResult) {
            // PackageManager.PERMISSION_GRANTED is 0, which gives the entry "answer 0" that the
            // first test expects.
            heard.add(permission + " answer " + grantResult);
            return true;
        }
    };

    @Test
    public void missingPermissionIsAskedForAndTheAnswerHandedOn() {
        String permission = Manifest.permission.ACCESS_NETWORK_STATE;
        PermissionManager manager = PermissionManager.getInstance();
        // Nothing has granted this permission on the shadow app, so the check must return false
        // before the request.
        assertFalse(manager.checkPermission(app, permission));
        manager.requestPermissions(activity, new String[]{permission}, listener);
        // The shadow activity records the system request that the manager forwarded.
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Stands in for the system delivering the user's answer back through the manager.
        manager.onRequestPermissionsResult(activity, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The order matters: the request is heard first, then the grant result of 0.
        assertEquals(List.of("request " + permission, permission + " answer 0"), heard);
    }

    @Test
    public void grantedAndUndeclaredPermissionsAreAnsweredWithoutAsking() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(PermissionManager.getInstance().checkPermission(app, Manifest.permission.INTERNET));
        // a permission that the manifest does not declare can't be asked for, and counts as no obstacle
        assertTrue(PermissionManager.getInstance().checkPermission(app, Manifest.permission.CAMERA));
        // A request for two permissions, neither of which needs the system to ask.
        PermissionManager.getInstance().requestPermissions(activity,
                new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA}, listener);
        // One onRequest names both permissions, then one onResult per permission follows in the
        // order given.
        assertEquals(List.of("request " + Manifest.permission.INTERNET + "," + Manifest.permission.CAMERA,
                Manifest.permission.INTERNET + " GRANTED", Manifest.permission.CAMERA + " NOT_DECLARED"), heard);
        // No system request was made, because nothing was left to ask.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
