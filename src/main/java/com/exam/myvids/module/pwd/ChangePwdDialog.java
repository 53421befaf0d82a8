/*
 * Shows a dialog that replaces the stored protect password once the user re-enters the current
 * one. onAttach keeps the host Activity, which onCreateDialog later uses to build the dialog and
 * to read and write the password through AppPrefs. The positive button gets a null listener at
 * build time, and its real click handler is attached in the show listener, because getButton only
 * returns the button after the dialog is shown. As a result, an empty or wrong entry keeps the
 * dialog open with a message in guideText instead of closing it.
 */
package com.exam.myvids.module.pwd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.example.sdkgeneral.util.ToastUtil;

/**
 * 已生成密码，修改密码
 *
 */
public final class ChangePwdDialog extends DialogFragment {
    /**
     * Set in onAttach, and the cast assumes the host context is an Activity. onCreateDialog relies
     * on this field already being set.
     */
    private Activity activity;

    private TextView guideText;
    private CheckBox showPwdBox;
    private EditText oldPwdInput;
    private EditText newPwdInput;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.pwd_chg_dialog, null);
        guideText       = view.findViewById(R.id.text_view_guide);
        showPwdBox      = view.findViewById(R.id.chk_pwd_show);
        oldPwdInput     = view.findViewById(R.id.edit_text_pwd_old);
        newPwdInput     = view.findViewById(R.id.edit_text_pwd_new);
        // Starts unchecked so both fields begin masked; the listener below switches both fields
        // between a plain and a masking transformation each time the box toggles.
        showPwdBox.setChecked(false);
        showPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        dialogBuilder.setTitle(R.string.dialog_pwd_chg_title);
        dialogBuilder.setView(view);
        // A null listener still creates the button. Handling the click here would let the dialog's
        // default behaviour close it on every press, even when the check fails.
        dialogBuilder.setPositiveButton(R.string.dialog_pwd_chg_positive,
                null);
        final AlertDialog dialog = dialogBuilder.create();


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // positive button of the shown dialog
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String oldPwd   = oldPwdInput.getText().toString();
                        String newPwd   = newPwdInput.getText().toString();
                        // Both fields must be non-empty. Blank input shows the empty-password hint
                        // and leaves the stored value untouched.
                        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                            guideText.setText(R.string.dialog_pwd_chg_pwd_empty);
                            guideText.setVisibility(View.VISIBLE);
                        } else {
                            // The old entry must exactly match the stored password. Only then is
                            // the new one saved, a toast shown and the fragment dismissed;
                            // otherwise the invalid hint appears and the user can try again.
                            if(oldPwd.equals(AppPrefs.getProtectPassword(activity))){
                                AppPrefs.setProtectPassword(activity, newPwd);
                                ToastUtil.showShortToast(activity.getApplicationContext(), activity.getString(R.string.dialog_pwd_chg_success));
                                ChangePwdDialog.this.dismiss();

                            } else {
                                guideText.setText(R.string.dialog_pwd_chg_pwd_invalid);
                                guideText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                });
            }
        });

        return dialog;
    }

}
