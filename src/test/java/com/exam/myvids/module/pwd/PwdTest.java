/*
 * Tests the PIN screen and the three text password dialogs under Robolectric. PwdActivity starts
 * with a key_pwd_type extra for create, change or check. Digits are typed by finding keypad
 * buttons by label and clicking them, and results are read from AppPrefs and the activity's result
 * code. The dialog test hosts GenPwdDialog, ChangePwdDialog and ConfirmPwdDialog in a plain
 * AppCompatActivity and runs them in order, so each dialog sees the password saved by the one
 * before.
 */
package com.exam.myvids.module.pwd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PwdTest {

    /**
     * Runs the activity through setup so its fragment and keypad exist before any digit is
     * pressed.
     */
    private static Activity startPwd(int type) {
        Intent intent = new Intent().putExtra("key_pwd_type", type);
        return Robolectric.buildActivity(PwdActivity.class, intent).setup().get();
    }

    /**
     * Depth-first walk that clicks every Button whose label equals text exactly, so each match is
     * clicked if several share a label. Views that are neither Buttons nor groups are ignored.
     */
    private static void press(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                press(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * One press per character, then a single looper idle so anything the pad posts after the last
     * digit is handled before the assertions.
     */
    private static void enter(Activity activity, String digits) {
        View pad = activity.findViewById(R.id.blurlockview);
        for (char c : digits.toCharArray()) {
            press(pad, String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinIsCreatedChangedAndChecked() {
        Activity create = startPwd(PwdFragment.PWD_TYPE_GENERATE);
        // Six digits complete the entry: the first PIN is saved, and the activity finishes with
        // RESULT_OK.
        enter(create, "123456");
        assertEquals("123456", AppPrefs.getProtectPassword(create));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());

        // Change takes three entries. 999999 is not the stored PIN and 123456 is, and neither
        // finishes the screen. Only the third entry, 654321, is saved.
        Activity change = startPwd(PwdFragment.PWD_TYPE_CHANGE);
        enter(change, "999999");
        assertFalse(change.isFinishing());
        enter(change, "123456");
        assertFalse(change.isFinishing());
        enter(change, "654321");
        assertEquals("654321", AppPrefs.getProtectPassword(change));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // Check with the old PIN 123456 keeps the screen open, and only the current 654321
        // finishes it with RESULT_OK.
        Activity check = startPwd(PwdFragment.PWD_TYPE_CHECK);
        enter(check, "123456");
        assertFalse(check.isFinishing());
        enter(check, "654321");
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    @Test
    public void backLeavesWithoutResult() {
        ActivityController<PwdActivity> controller = Robolectric.buildActivity(PwdActivity.class,
                new Intent().putExtra("key_pwd_type", PwdFragment.PWD_TYPE_CHECK)).setup();
        // Back finishes the screen with RESULT_CANCELED instead of any PIN result.
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Shows the fragment, idles so the commit and dialog creation run, and returns the dialog the
     * fragment built.
     */
    private static AlertDialog show(AppCompatActivity activity, DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Clicks OK and idles, so anything posted by the click has run before the assertions.
     */
    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textPasswordDialogs() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Array slots let the anonymous callbacks record calls: slot 0 for generate and slot 1 for
        // confirm.
        final boolean[] called = new boolean[2];

        GenPwdDialog gen = new GenPwdDialog();
        gen.callback = new GenPwdDialog.GenerateCallback() {
            @Override
            public void onPasswordGenerated() {
                called[0] = true;
            }
        };
        AlertDialog dialog = show(activity, gen);
        // OK with an empty field keeps the dialog open and shows the empty-password guide, so the
        // positive button does not always dismiss.
        clickOk(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_pwd_gen_pwd_empty),
                ((TextView) dialog.findViewById(R.id.text_view_guide)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_text_pwd)).setText("secret");
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(called[0]);
        assertEquals("secret", AppPrefs.getProtectPassword(activity));

        // A wrong old password keeps the dialog open with the invalid guide. Correcting only the
        // old field then saves the new password, other.
        dialog = show(activity, new ChangePwdDialog());
        ((EditText) dialog.findViewById(R.id.edit_text_pwd_old)).setText("wrong");
        ((EditText) dialog.findViewById(R.id.edit_text_pwd_new)).setText("other");
        clickOk(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_pwd_chg_pwd_invalid),
                ((TextView) dialog.findViewById(R.id.text_view_guide)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_text_pwd_old)).setText("secret");
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("other", AppPrefs.getProtectPassword(activity));

        ConfirmPwdDialog confirm = new ConfirmPwdDialog();
        confirm.callback = new ConfirmPwdDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirmed() {
                called[1] = true;
            }
        };
        dialog = show(activity, confirm);
        ((EditText) dialog.findViewById(R.id.edit_text_pwd)).setText("secret");
        // ConfirmPwdDialog checks against the current password, now other, so secret is refused
        // and the callback stays uncalled.
        clickOk(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(called[1]);
        ((EditText) dialog.findViewById(R.id.edit_text_pwd)).setText("other");
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(called[1]);
    }
}
