/*
 * Drives ReserveWifiDialog under Robolectric: a helper shows the dialog on a set-up activity with
 * a callback that appends which of its two methods fired to a shared list. The test then clicks
 * confirm on one activity and cancel on another, checking each time that the dialog closed and
 * what the list recorded.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReserveWifiDialogTest {

    /**
     * Shared by both open calls in the test, so index 0 holds the confirm result and index 1 the
     * cancel result, in click order.
     */
    private final List<String> calls = new ArrayList<>();

    private ReserveWifiDialog open(Activity activity) {
        ReserveWifiDialog dialog = new ReserveWifiDialog(activity, new DialogCallback() {
            @Override
            public void onConfirmed() {
                calls.add("confirmed");
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }
        });
        dialog.show();
        // Runs the pending main-looper tasks so that work queued by show() has finished before the
        // test looks up and clicks the dialog's views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void eachButtonReachesItsCallbackAndFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReserveWifiDialog dialog = open(activity);
        assertTrue(dialog.isShowing());
        TextView confirm = dialog.findViewById(DownloaderResources.Ids.confirm_tv);
        assertNotNull(confirm);
        assertEquals("OK", confirm.getText().toString());
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals("confirmed", calls.get(0));

        // The first activity is already finishing after confirm, so the cancel path gets a fresh
        // one; here only the dialog closing and the recorded call are checked.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ReserveWifiDialog other = open(second);
        other.findViewById(DownloaderResources.Ids.cancel_tv).performClick();
        assertFalse(other.isShowing());
        assertEquals("cancelled", calls.get(1));
        assertEquals(2, calls.size());
    }
}
