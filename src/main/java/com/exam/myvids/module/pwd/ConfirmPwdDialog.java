/*
 * Asks for the stored protect password and reports the outcome to an optional ConfirmCallback,
 * which the caller sets through the public field. The host Activity kept in onAttach is used to
 * build the dialog and to read the password from AppPrefs. Neither back press nor an outside touch
 * closes the dialog. The positive button's click handler is replaced once the dialog is shown, so
 * a wrong entry keeps the dialog open.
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

/**
 * 确认密码对话框
 *
 */
public final class ConfirmPwdDialog extends DialogFragment {

    private Activity activity;
    private TextView guideText;
    private CheckBox showPwdBox;
    private EditText pwdInput;

    /**
     * Optional. Every use checks for null, so leaving it unset only skips the notifications.
     */
    public ConfirmCallback callback;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.pwd_con_dialog, null);
        guideText       = view.findViewById(R.id.text_view_guide);
        showPwdBox      = view.findViewById(R.id.chk_pwd_show);
        pwdInput        = view.findViewById(R.id.edit_text_pwd);
        showPwdBox.setChecked(false);
        showPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        dialogBuilder.setTitle(R.string.dialog_pwd_con_title);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(R.string.dialog_pwd_con_positive,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null){
                    callback.onCancel();
                }
            }
        });
        final AlertDialog dialog = dialogBuilder.create();
        // With both cancel paths disabled, the caller learns the result only through the positive
        // button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // positive button of the shown dialog
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String pwd      = pwdInput.getText().toString();
                        // An empty entry shows the empty hint and fires no callback.
                        if (TextUtils.isEmpty(pwd)) {
                            guideText.setText(R.string.dialog_pwd_con_pwd_empty);
                            guideText.setVisibility(View.VISIBLE);
                        } else {
                            // A match calls onConfirmed before dismissing, so the callback runs
                            // while the fragment is still showing. A mismatch shows the invalid
                            // hint and keeps the dialog open for another try.
                            if(pwd.equals(AppPrefs.getProtectPassword(activity))){
                                if(callback != null){
                                    callback.onConfirmed();
                                }
                                ConfirmPwdDialog.this.dismiss();
                            } else {
                                guideText.setText(R.string.dialog_pwd_con_pwd_invalid);
                                guideText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                });
            }
        });

        return dialog;
    }


    /**
     * Lets the caller react to the dialog. onConfirmed fires only after the entry matches the
     * stored password.
     */
    public interface ConfirmCallback{
        void onCancel();
        void onConfirmed();
    }


}
