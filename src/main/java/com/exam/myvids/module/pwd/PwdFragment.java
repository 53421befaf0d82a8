package com.exam.myvids.module.pwd;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.example.sdkgeneral.util.ToastUtil;
import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.BlurLockView$4;
import com.nightonke.blurlockview.BlurLockView$5;
import com.nightonke.blurlockview.BlurLockView$8;
import com.nightonke.blurlockview.BlurLockView$9;
import com.nightonke.blurlockview.b.af;

public final class PwdFragment extends k implements BlurLockView.a_2, BlurLockView.b_2 {

    public final static int PWD_TYPE_GENERATE  = 1;
    public final static int PWD_TYPE_CHANGE    = 2;
    public final static int PWD_TYPE_CHECK     = 3;

    private Activity activity;

    private BlurLockView lockView;
    private int type;

    public static PwdFragment newInstance(int type){
        PwdFragment fragment = new PwdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.e(bundle);
        return fragment;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        if (p_2 != null) {
            type = p_2.getInt("TYPE");
        }
    }

    @Override
    public void a(Context context) {
        super.a(context);
        activity = (Activity) context;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pwd_dialog, container, false);

        lockView = (BlurLockView) view.findViewById(R.id.blurlockview);

        // switch the lock view to number input, fading the number pad in
        com.nightonke.blurlockview.c_2 passwordType = com.nightonke.blurlockview.c_2.NUMBER;
        if (!lockView.b) {
            lockView.a = passwordType;
            lockView.d.a();
            lockView.c.clear();
            if (com.nightonke.blurlockview.c_2.NUMBER.equals(passwordType)) {
                if (!lockView.b) {
                    lockView.b = true;
                    ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.layout_123), "alpha",
                            new float[]{0.0F, 1.0F}).setDuration(500L).start();
                    ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.layout_456), "alpha",
                            new float[]{0.0F, 1.0F}).setDuration(500L).start();
                    ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.layout_789), "alpha",
                            new float[]{0.0F, 1.0F}).setDuration(500L).start();
                    ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.button_0), "alpha",
                            new float[]{0.0F, 1.0F}).setDuration(500L).start();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.text_layout),
                            "alpha", new float[]{1.0F, 0.0F});
                    animator.setDuration(500L).addListener(new BlurLockView$5(lockView));
                    animator.start();
                }
            } else if (com.nightonke.blurlockview.c_2.TEXT.equals(passwordType) && !lockView.b) {
                lockView.b = true;
                ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.layout_123), "alpha",
                        new float[]{1.0F, 0.0F}).setDuration(500L).start();
                ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.layout_456), "alpha",
                        new float[]{1.0F, 0.0F}).setDuration(500L).start();
                ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.layout_789), "alpha",
                        new float[]{1.0F, 0.0F}).setDuration(500L).start();
                ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.button_0), "alpha",
                        new float[]{1.0F, 0.0F}).setDuration(500L).start();
                ObjectAnimator animator = ObjectAnimator.ofFloat(lockView.findViewById(com.nightonke.blurlockview.d_2.d_3.text_layout),
                        "alpha", new float[]{0.0F, 1.0F});
                animator.setDuration(500L).addListener(new BlurLockView$4(lockView));
                animator.start();
            }
        }

        lockView.setOnButtonClickListener(this);
        lockView.setOnPasswordInputListener(this);
        lockView.setLeftButton(null);
        lockView.setRightButton(a(R.string.pwd_right_button));
        lockView.setBlurredView(view.findViewById(R.id.image_view));

        if(type == PWD_TYPE_GENERATE) {
            lockView.setPasswordLength(6);
            lockView.setTitle(a(R.string.pwd_gen_title));
        } else {
            lockView.setCorrectPassword(AppPrefs.getProtectPassword(activity));
            if(type == PWD_TYPE_CHANGE){
                lockView.setTitle(a(R.string.pwd_current_title));
            } else {
                lockView.setTitle(a(R.string.pwd_confirm_title));
            }
        }

        lockView.setVisibility(View.VISIBLE);


        return view;
    }


    @Override
    public final void J() {
        if(type == PWD_TYPE_GENERATE) {

            ToastUtil.showShortToast(activity.getApplicationContext(), activity.getString(R.string.dialog_pwd_gen_success));
        } else {

            ToastUtil.showShortToast(activity.getApplicationContext(), activity.getString(R.string.dialog_pwd_chg_success));
        }
        AppPrefs.setProtectPassword(activity, lockView.getCurrentPassword());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();

    }

    @Override
    public final void K() {
        lockView.setLeftButton(null);
    }

    @Override
    public final void L() {

        if(type == PWD_TYPE_CHANGE) {
            // current password verified: the new password is entered next
            type += 3;
            lockView.setPasswordLength(6);
            lockView.setTitle(a(R.string.pwd_change_title));

            lockView.a(com.nightonke.blurlockview.a.b_2.FADE_IN, af.EaseInCirc);

        } else if(type == PWD_TYPE_CHECK){
            // slide the lock view out to the right
            com.nightonke.blurlockview.a.a_2 hideType = com.nightonke.blurlockview.a.a_2.FROM_LEFT_TO_RIGHT;
            af easeType = af.Linear;
            if (!lockView.b) {
                lockView.b = true;
                ObjectAnimator animator = null;
                float translationX = lockView.getTranslationX();
                float translationY = lockView.getTranslationY();
                if (hideType.equals(com.nightonke.blurlockview.a.a_2.FROM_TOP_TO_BOTTOM)) {
                    animator = ObjectAnimator.ofFloat(lockView, "translationY",
                            new float[]{lockView.getTranslationY(), lockView.getTranslationY() + lockView.getHeight()});
                } else if (hideType.equals(com.nightonke.blurlockview.a.a_2.FROM_RIGHT_TO_LEFT)) {
                    animator = ObjectAnimator.ofFloat(lockView, "translationX",
                            new float[]{lockView.getTranslationX(), lockView.getTranslationX() - lockView.getWidth()});
                } else if (hideType.equals(com.nightonke.blurlockview.a.a_2.FROM_BOTTOM_TO_TOP)) {
                    animator = ObjectAnimator.ofFloat(lockView, "translationY",
                            new float[]{lockView.getTranslationY(), lockView.getTranslationY() - lockView.getHeight()});
                } else if (hideType.equals(com.nightonke.blurlockview.a.a_2.FROM_LEFT_TO_RIGHT)) {
                    animator = ObjectAnimator.ofFloat(lockView, "translationX",
                            new float[]{lockView.getTranslationX(), lockView.getTranslationX() + lockView.getWidth()});
                } else if (hideType.equals(com.nightonke.blurlockview.a.a_2.FADE_OUT)) {
                    animator = ObjectAnimator.ofFloat(lockView, "alpha", new float[]{1.0F, 0.0F});
                }
                animator.setDuration(800L);
                animator.addUpdateListener(new BlurLockView$8(lockView));
                animator.addListener(new BlurLockView$9(lockView, translationX, translationY));
                animator.setInterpolator(com.nightonke.blurlockview.b_2.a(easeType));
                animator.start();
            }

            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public final void M() {
        lockView.a(com.nightonke.blurlockview.a.b_2.FROM_TOP_TO_BOTTOM, af.EaseOutBounce);
    }

    @Override
    public final void N() {
        lockView.setLeftButton(a(R.string.pwd_left_button));
    }

}
