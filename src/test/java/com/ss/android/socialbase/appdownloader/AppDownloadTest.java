/*
 * Exercises the app-download layer under Robolectric, from starting a real download against a mock
 * HTTP server to the install, delete, unknown-sources and permission flows and the APK manifest
 * parser. Work that finishes off the test's own call is waited on by polling: tests start
 * DownloadService by hand, idle the main looper so statuses reach listeners, and sleep in 25 ms
 * steps up to a bound. Started activities are read back from the shadow application through
 * started(), and the parser test feeds a binary manifest built byte by byte in binaryManifest.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity;
import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.umeng.download.pro.ApkParseException;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.InstallCallback;
import com.umeng.download.pro.InstallPermissionDialog;
import com.umeng.download.pro.LoggingDownloadListener;
import com.umeng.download.pro.PackageInfoReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** App downloads: start one, install it, the unknown-sources flow and reading an APK. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The next activity started for the given component, or with the given data path. */
    private Intent started(String match) throws InterruptedException {
        // Polls up to 400 rounds of 25 ms, about ten seconds, because the activity may be started
        // after the call under test returns; null means nothing matched in that time.
        for (int i = 0; i < 400; i++) {
            Intent intent;
            // Each round drains every intent started so far, and ones that don't match are dropped
            // for good, so a later call cannot find them again.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // A component intent matches on its class name and a view intent on its data path,
                // so one helper finds both a screen and an install URI.
                if ((intent.getComponent() != null && intent.getComponent().getClassName().equals(match))
                        || (intent.getData() != null && match.equals(intent.getData().getPath()))) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void appDownloadRunsInTheEngine() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("apk bytes"));
        server.start();
        List<String> events = new CopyOnWriteArrayList<>();
        AppDownloadConfig config = new AppDownloadConfig(app, server.url("/app.apk").toString())
                .setPackageName("app.apk").setChannel(new File(app.getCacheDir(), "apps").getPath()).setInteractive(true)
                .setListener(new LoggingDownloadListener() {
                    public void onStart(DownloadInfo info) { events.add("start"); }
                    public void onFailure(DownloadInfo info, DownloadException e) { events.add("failure " + e.getErrorCode()); }
                });
        int id = AppDownloadManager.getInstance().startDownload(config);
        // Creating the service and sending it a start command is what lets the queued task run in
        // this test.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // Waits at most 100 rounds of 25 ms, about 2.5 seconds, idling the main looper each time
        // so statuses posted there reach the listener.
        for (int i = 0; i < 100 && !events.contains("failure 1048"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        server.shutdown();
        // Exactly these two events in this order: any pause, cancel or second start would change
        // the string.
        assertEquals("[start, failure 1048]", events.toString());
        // Its notification flags go into the task's extra JSON under hidden keys (""), where the last one read
        // says "hidden": the notification listener does not make a notification.
        assertNull(DownloadNotificationManager.getInstance().getNotification(id));
    }

    @Test
    public void finishedApkGoesToTheInstaller() throws Exception {
        File dir = new File(app.getCacheDir(), "apks");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File apk = new File(dir, "app.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The bytes are a ZIP local-header signature, so the file begins the way an APK
            // archive does.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        DownloadInfo info = new DownloadInfo.Builder("http://example.test/app.apk").name("app.apk")
                .savePath(dir.getPath()).mimeType("").build();
        info.setId(0);
        info.setStatus(-3);
        DownloadManager.getDownloadInfoManager().insertInfo(info);
        assertEquals(1, InstallHelper.installWithStrategy(app, 0, false));
        // Found by data path, which is the APK's absolute path appended to the provider's content
        // URI.
        Intent install = started(apk.getAbsolutePath());
        // through the file provider whose authority the app hands over at its start
        assertEquals("content://com.bytedance.sdk.openadsdk.adhost.fileprovider" + apk.getAbsolutePath(),
                install.getData().toString());
    }

    @Test
    public void deleteActionClearsTheTaskItNames() throws Exception {
        File file = new File(app.getCacheDir(), "named.apk");
        assertTrue(file.createNewFile() || file.isFile());
        DownloadInfo info = new DownloadInfo.Builder("http://example.test/named.apk").name("named.apk")
                .savePath(app.getCacheDir().getPath()).build();
        info.setId(71);
        DownloadManager.getDownloadInfoManager().insertInfo(info);
        // the intent as DownloadHandlerService builds it for a notification's delete action
        Intent delete = new Intent(app, DownloadTaskDeleteActivity.class).putExtra(DownloadHandlerService.EXTRA_DOWNLOAD_ID, 71);
        // Setup shows the confirm dialog; pressing its positive button starts removing task 71,
        // whose record names this file.
        Robolectric.buildActivity(DownloadTaskDeleteActivity.class, delete).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal may complete after the click returns, so the loop waits until the file is
        // gone or about 2.5 seconds pass.
        for (int i = 0; i < 100 && file.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertFalse(file.exists());
        assertNull(DownloadManager2.getInstance(app).getTaskInfo(71));
    }

    @Test
    public void unknownSourcesScreenStopsAtItsHiddenStrings() throws Exception {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // the rule's keys are hidden literals, "" at run time
        assertTrue(UnknownSourceInstaller.launchUnknownSourceActivity(app, install, new JSONObject().put("", 3), null));
        Intent jump = started(JumpUnknownSourceActivity.class.getName());
        // its launch config and the flag that follows it go under one hidden key (""), so the config is lost
        // and the screen fails as it resumes
        try {
            // setup drives create, start and resume, so the exception surfaces from this call;
            // fail() runs only if it returns normally.
            Robolectric.buildActivity(JumpUnknownSourceActivity.class, jump).setup();
            fail();
        } catch (NullPointerException expected) {
            assertNull(jump.getStringExtra(""));
        }
    }

    @Test
    public void installPermissionAnswerReachesEachCallerOnce() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        List<String> heard = new CopyOnWriteArrayList<>();
        // Two callers ask in turn and each is answered before the next call starts, so the list
        // holds one answer per caller in call order.
        for (String caller : new String[]{"first", "second"}) {
            InstallPermissionDialog.showDialog(activity, new InstallCallback() {
                public void onGranted() { heard.add(caller + " granted"); }
                public void onDenied() { heard.add(caller + " denied"); }
            });
        }
        // the dialog's strings are hidden literals, so it fails to build and answers each caller at once
        assertEquals("[first denied, second denied]", heard.toString());
    }

    @Test
    public void apkManifestIsReadUpToItsHiddenAttributeNames() throws Exception {
        File apk = new File(app.getCacheDir(), "built.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(""));
            zip.write(binaryManifest("com.example.app", 42, "4.2"));
            zip.closeEntry();
        }
        try {
            PackageInfoReader.parseManifestInfo(apk);
            fail();
        } catch (ApkParseException e) {
            // the parser reached the manifest tag; none of its attribute names is the hidden "", so no version code
            assertTrue(e.getMessage(), e.getMessage().contains("NumberFormatException"));
        }
    }

    /** A binary AndroidManifest.xml with one manifest tag carrying package, versionCode and versionName. */
    private static byte[] binaryManifest(String pkg, int versionCode, String versionName) {
        // The tag name sits at index 0, attribute names at 1 to 3, and the raw values pkg and
        // versionName at 4 and 5, the indexes the attrs rows point to.
        String[] strings = {"manifest", "package", "versionCode", "versionName", pkg, versionName};
        ByteArrayOutputStream chars = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        // Each entry is UTF-16LE: a two-byte length in characters, two bytes per character, a
        // two-byte zero; the length takes one byte, so only strings under 256 characters fit.
        // Example: "manifest" takes 2 + 16 + 2 = 20 bytes, so offsets here run 0, 20, 38, 64, 90,
        // 124.
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = chars.size();
            chars.write(strings[i].length());
            chars.write(0);
            for (char c : strings[i].toCharArray()) {
                chars.write(c);
                chars.write(c >> 8);
            }
            chars.write(0);
            chars.write(0);
        }
        // Pads the character data to a multiple of four: this call's 134 bytes become 136.
        while (chars.size() % 4 != 0) {
            chars.write(0);
        }
        // The pool header's seven ints (28 bytes), four bytes per string offset, then the
        // characters: 28 + 24 + 136 = 188 here.
        int poolSize = 28 + 4 * strings.length + chars.size();
        // Rows are {name index, raw value index or -1, typed-value word, data}: the string
        // attributes point their data at their own string, and versionCode carries the number
        // itself.
        int[][] attrs = {{1, 4, 0x03000008, 4}, {2, -1, 0x10000008, versionCode}, {3, 5, 0x03000008, 5}};
        // Nine four-byte header ints (36 bytes) plus 20 bytes per five-int attribute row: 36 + 60
        // = 96.
        int tagSize = 36 + 20 * attrs.length;
        // Sized exactly, 8 + 188 + 96 = 292 bytes here, so a miscounted put throws
        // BufferOverflowException.
        ByteBuffer out = ByteBuffer.allocate(8 + poolSize + tagSize).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(0x00080003).putInt(8 + poolSize + tagSize);
        out.putInt(0x001C0001).putInt(poolSize).putInt(strings.length).putInt(0).putInt(0)
                .putInt(28 + 4 * strings.length).putInt(0);
        for (int offset : offsets) {
            out.putInt(offset);
        }
        out.put(chars.toByteArray());
        out.putInt(0x00100102).putInt(tagSize).putInt(1).putInt(-1).putInt(-1).putInt(0).putInt(0x00140014)
                .putInt(attrs.length).putInt(0);
        for (int[] attr : attrs) {
            out.putInt(-1).putInt(attr[0]).putInt(attr[1]).putInt(attr[2]).putInt(attr[3]);
        }
        return out.array();
    }
}
