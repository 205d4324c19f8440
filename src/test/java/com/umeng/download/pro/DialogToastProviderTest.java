/*
 * Builds a real Activity with Robolectric, shows three dialogs from one DialogConfig through
 * DialogToastProvider, and checks that the positive button, the negative button and a cancel each
 * reach the config's listener in that order. It then checks that a toast carries the given text.
 * Because the same config is reused, its listener collects all three outcomes in one list.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The default UI of the download layer: a dialog from a DialogConfig, whose buttons reach its listener, and toasts. */
@RunWith(RobolectricTestRunner.class)
public class DialogToastProviderTest {

    @Test
    public void dialogButtonsReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        DialogConfig config = new DialogConfig.Builder(activity).setTitle("Install").setMessage("Install the app?")
                .setPositiveText("Yes").setNegativeText("No").setListener(new DialogConfig.DialogListener() {
                    public void onPositive(DialogInterface d) { heard.add("positive"); }
                    public void onNegative(DialogInterface d) { heard.add("negative"); }
                    public void onCancel(DialogInterface d) { heard.add("cancel"); }
                }).build();
        UiProvider ui = new DialogToastProvider();
        // createDialog shows the dialog as well as building it, as the isShowing check confirms.
        AlertDialog dialog = (AlertDialog) ui.createDialog(config);
        assertTrue(dialog.isShowing());
        assertEquals("Install the app?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog second = (AlertDialog) ui.createDialog(config);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog third = (AlertDialog) ui.createDialog(config);
        // Cancelling, not a button, is what reaches onCancel; Dialog delivers its cancel message
        // through a handler, so the looper is idled before the list is checked.
        third.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("positive", "negative", "cancel"), heard);

        // The text is the fourth argument; ShadowToast records the text of the latest toast shown.
        ui.showToast(1, activity, null, "Downloading", null, 0);
        assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
    }
}
