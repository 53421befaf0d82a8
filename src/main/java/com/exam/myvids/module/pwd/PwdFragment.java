/*
 * Drives a BlurLockView number pad in a mode chosen by the TYPE argument: set a new password,
 * change it after verifying the current one, or check it. The lock view calls back into this class
 * through its listener methods. correct either advances to the new-password stage or finishes,
 * incorrect replays the show animation, complete saves the current entry, and input and onClick
 * toggle the left button. Successful flows set RESULT_OK on the host Activity and finish it.
 */
package com.exam.myvids.module.pwd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.example.sdkgeneral.util.ToastUtil;
import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Directions;
import com.nightonke.blurlockview.Eases;
import com.nightonke.blurlockview.Password;

public final class PwdFragment extends DialogFragment implements BlurLockView.OnPasswordInputListener, BlurLockView.OnLeftButtonClickListener {

    /**
     * These mode values are read from the TYPE argument. PWD_TYPE_CHANGE is later raised by 3 to
     * 5, which matches none of these constants and marks the new-password stage.
     */
    public final static int PWD_TYPE_GENERATE  = 1;
    public final static int PWD_TYPE_CHANGE    = 2;
    public final static int PWD_TYPE_CHECK     = 3;

    private Activity activity;

    private BlurLockView lockView;
    /**
     * Stays 0 when no arguments are set. In that case onCreateView takes the non-generate branch
     * and shows the confirm title.
     */
    private int type;

    public static PwdFragment newInstance(int type){
        PwdFragment fragment = new PwdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getInt("TYPE");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pwd_dialog, container, false);

        lockView = view.findViewById(R.id.blurlockview);

        // switch the lock view to number input, fading the number pad in
        lockView.setType(Password.NUMBER, true);

        lockView.setOnLeftButtonClickListener(this);
        lockView.setOnPasswordInputListener(this);
        lockView.setLeftButton(null);
        lockView.setRightButton(getString(R.string.pwd_right_button));
        lockView.setBlurredView(view.findViewById(R.id.image_view));

        // Generate mode sets a length of 6 and no correct password. Every other mode loads the
        // stored password so that entries can be compared against it.
        if(type == PWD_TYPE_GENERATE) {
            lockView.setPasswordLength(6);
            lockView.setTitle(getString(R.string.pwd_gen_title));
        } else {
            lockView.setCorrectPassword(AppPrefs.getProtectPassword(activity));
            if(type == PWD_TYPE_CHANGE){
                lockView.setTitle(getString(R.string.pwd_current_title));
            } else {
                lockView.setTitle(getString(R.string.pwd_confirm_title));
            }
        }

        lockView.setVisibility(View.VISIBLE);


        return view;
    }


    @Override
    public final void complete() {
        // The else branch covers every type other than generate, including 5 from change mode, and
        // shows the change-success toast. The current entry is then saved in either case.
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
    public final void onClick() {
        lockView.setLeftButton(null);
    }

    @Override
    public final void correct() {

        if(type == PWD_TYPE_CHANGE) {
            // current password verified: the new password is entered next
            type += 3;
            lockView.setPasswordLength(6);
            lockView.setTitle(getString(R.string.pwd_change_title));

            lockView.show(Directions.ShowType.FADE_IN, Eases.EaseType.EaseInCirc);

        } else if(type == PWD_TYPE_CHECK){
            // slide the lock view out to the right
            lockView.hide(800, Directions.HideType.FROM_LEFT_TO_RIGHT, Eases.EaseType.Linear);

            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public final void incorrect() {
        lockView.show(Directions.ShowType.FROM_TOP_TO_BOTTOM, Eases.EaseType.EaseOutBounce);
    }

    @Override
    public final void input() {
        // Shows the left button once typing begins; onClick removes it again by passing null.
        lockView.setLeftButton(getString(R.string.pwd_left_button));
    }

}
