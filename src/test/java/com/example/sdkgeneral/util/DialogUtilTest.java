/*
 * Checks that createNoNetworkDialog builds and shows the dialog itself, with fixed texts and a
 * two-button layout, and that each button dismisses the dialog before calling its listener. The
 * listeners record whether the latest dialog is still showing at the moment they run. A second
 * case shows that nothing is created over a finishing activity.
 */
package com.example.sdkgeneral.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.exam.myvids.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void noNetworkDialogShowsItselfAndEachButtonDismissesThenCallsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        // Each listener logs its name together with the dialog's showing state, read when it is
        // called.
        DialogUtil.createNoNetworkDialog(activity,
                v -> calls.add("close, showing=" + ShadowDialog.getLatestDialog().isShowing()),
                v -> calls.add("retry, showing=" + ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No network", text(dialog, R.id.text_view_title));
        assertEquals(activity.getString(R.string.sdk_no_network_message), text(dialog, R.id.text_view_message));
        assertEquals("Close", text(dialog, R.id.button_negative));
        assertEquals("Retry", text(dialog, R.id.button_positive));
        // The separator stays and the neutral button is hidden, the layout for exactly two
        // buttons.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.separate_1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_neutral).getVisibility());

        dialog.findViewById(R.id.button_negative).performClick();
        assertFalse(dialog.isShowing());

        // A second dialog is needed because the first is gone after its close button.
        DialogUtil.createNoNetworkDialog(activity,
                v -> calls.add("close, showing=" + ShadowDialog.getLatestDialog().isShowing()),
                v -> calls.add("retry, showing=" + ShadowDialog.getLatestDialog().isShowing()));
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.button_positive).performClick();
        assertFalse(second.isShowing());
        // Close ran before retry, and both saw showing=false, so each button dismisses before its
        // listener runs.
        assertEquals("[close, showing=false, retry, showing=false]", calls.toString());
    }

    @Test
    public void nothingIsShownOverAFinishingActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        // Null listeners are enough here because no button can be reached.
        DialogUtil.createNoNetworkDialog(activity, null, null);
        // Robolectric resets the latest dialog between tests, so null means none was shown in this
        // one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
