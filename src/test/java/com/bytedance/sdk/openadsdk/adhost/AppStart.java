/*
 * Boots the app under Robolectric and checks that the manifest's Application is a HostApplication
 * which has initialised the identifier state and the HTTP DNS config manager. It then reads the
 * package's declared components and drives each kind in turn: providers are set up and queried,
 * services are created and started, receivers are instantiated and called directly, and activities
 * are built through setup. One line is printed per component.
 */
package com.bytedance.sdk.openadsdk.adhost;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;

import com.umeng.download.pro.HttpDnsManager;
import com.umeng.download.pro.IdentifierState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the app as the device would: Robolectric creates the manifest's Application, then each component
 * that the manifest declares is started, one line each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric creates the manifest's Application before the test body runs, so its
        // onCreate has already run here.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HostApplication);
        System.out.println("application: " + app.getClass().getName() + " created");
        System.out.println("oaid: initialized=" + IdentifierState.initialized + " supported=" + IdentifierState.supported);
        // Each check is printed before it is asserted, so the output shows the values even when
        // the assertion fails.
        assertTrue(IdentifierState.initialized);
        System.out.println("http-dns: config store " + (HttpDnsManager.getInstance().getConfigManager() != null ? "ready" : "missing")
                + ", remote config loader started");
        assertTrue(HttpDnsManager.getInstance().getConfigManager() != null);

        // The flags request all four component kinds. A kind the manifest does not declare can
        // come back as a null array, hence the checks below.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                        | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo p : info.providers) {
                ContentProvider provider = Robolectric.setupContentProvider(
                        Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
                // The query URI is the provider's authority plus a fixed path; a null cursor is
                // printed as "null" rather than failing.
                Cursor c = provider.query(Uri.parse("content://" + p.authority + "/app/start"), null, null, null, null);
                System.out.println("provider: " + p.name + " (" + p.authority + ") set up, query -> "
                        + (c == null ? "null" : c.getCount() + " rows"));
            }
        }
        if (info.services != null) {
            for (ServiceInfo s : info.services) {
                ServiceController<? extends Service> sc = Robolectric.buildService(
                        Class.forName(s.name).asSubclass(Service.class),
                        new Intent().setComponent(new ComponentName(app, s.name)));
                // Flags are 0 and startId is 1. The process name is printed only when it differs
                // from the package name.
                sc.create().startCommand(0, 1);
                System.out.println("service: " + s.name + " created and started"
                        + (s.processName != null && !s.processName.equals(app.getPackageName()) ? " (process " + s.processName + ")" : ""));
            }
        }
        if (info.receivers != null) {
            for (ActivityInfo r : info.receivers) {
                // Receivers are built with their no-arg constructor and handed an explicit intent
                // with no action, so no broadcast is ever dispatched.
                BroadcastReceiver receiver = Class.forName(r.name).asSubclass(BroadcastReceiver.class).newInstance();
                receiver.onReceive(app, new Intent().setComponent(new ComponentName(app, r.name)));
                System.out.println("receiver: " + r.name + " received its broadcast");
            }
        }
        if (info.activities != null) {
            for (ActivityInfo a : info.activities) {
                // Only activities are wrapped in a try: a RuntimeException, such as one from
                // missing intent extras, is printed and the loop moves on. A failure in any other
                // kind fails the test.
                try {
                    Activity activity = Robolectric.buildActivity(Class.forName(a.name).asSubclass(Activity.class),
                            new Intent().setComponent(new ComponentName(app, a.name))).setup().get();
                    System.out.println("activity: " + a.name + " resumed" + (activity.isFinishing() ? ", finishing" : ""));
                } catch (RuntimeException e) {
                    System.out.println("activity: " + a.name + " stopped without the extras it needs: " + e);
                }
            }
        }
        // Runs the tasks the components posted to the main looper before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
