package com.exam.myvids.module.pwd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.b.k;
import android.support.v7.app.d_2;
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
public final class ConfirmPwdDialog extends k {

    private Activity activity;
    private TextView guideText;
    private CheckBox showPwdBox;
    private EditText pwdInput;

    public ConfirmCallback callback;

    @Override
    public final void a(Context context) {
        super.a(context);
        activity = (Activity) context;
    }

    @Override
    public final Dialog b() {
        d_2.a_2 dialogBuilder1 = new d_2.a_2(activity);

        final View v1   = h().getLayoutInflater().inflate(R.layout.pwd_con_dialog, null);
        guideText       = (TextView) v1.findViewById(R.id.text_view_guide);
        showPwdBox      = (CheckBox) v1.findViewById(R.id.chk_pwd_show);
        pwdInput        = (EditText) v1.findViewById(R.id.edit_text_pwd);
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

        dialogBuilder1.a(R.string.dialog_pwd_con_title);
        dialogBuilder1.a(v1);
        dialogBuilder1.b(R.string.dialog_pwd_con_positive);
        dialogBuilder1.a(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(callback != null){
                    callback.onCancel();
                }
            }
        });
        final d_2 dialog = dialogBuilder1.a();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // positive button of the shown dialog
                dialog.a.n.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String pwd      = pwdInput.getText().toString();
                        if (TextUtils.isEmpty(pwd)) {
                            guideText.setText(R.string.dialog_pwd_con_pwd_empty);
                            guideText.setVisibility(View.VISIBLE);
                        } else {
                            if(pwd.equals(AppPrefs.getProtectPassword(activity))){
                                if(callback != null){
                                    callback.onConfirmed();
                                }
                                ConfirmPwdDialog.this.a(false);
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


    public interface ConfirmCallback{
        void onCancel();
        void onConfirmed();
    }


}
