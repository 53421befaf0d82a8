// Stand-in for BlurLockView (a PIN pad over a blurred background); not the real library. It is a
// plain number pad: digits are collected up to the password length, then compared with the
// correct password when one is set (correct/incorrect), or reported as a complete new password
// when none is set. The background is not blurred.
package com.nightonke.blurlockview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BlurLockView extends LinearLayout {

    public interface OnPasswordInputListener {
        void complete();

        void correct();

        void incorrect();

        void input();
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }

    private final TextView titleView;
    private final TextView indicatorView;
    private final Button leftButton;
    private final Button rightButton;
    private final StringBuilder input = new StringBuilder();

    private Password type = Password.NUMBER;
    private int passwordLength = 4;
    private String correctPassword;
    private OnPasswordInputListener passwordInputListener;
    private OnLeftButtonClickListener leftButtonClickListener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        indicatorView = new TextView(context);
        addView(titleView);
        addView(indicatorView);

        GridLayout pad = new GridLayout(context);
        pad.setColumnCount(3);
        leftButton = new Button(context);
        rightButton = new Button(context);
        for (int i = 1; i <= 12; i++) {
            if (i == 10) {
                pad.addView(leftButton);
            } else if (i == 12) {
                pad.addView(rightButton);
            } else {
                final String digit = String.valueOf(i % 11);
                Button button = new Button(context);
                button.setText(digit);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDigit(digit);
                    }
                });
                pad.addView(button);
            }
        }
        addView(pad);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
                if (leftButtonClickListener != null) {
                    leftButtonClickListener.onClick();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.length() > 0) {
                    input.deleteCharAt(input.length() - 1);
                    updateIndicator();
                }
            }
        });
        setLeftButton(null);
        updateIndicator();
    }

    private void onDigit(String digit) {
        if (input.length() >= passwordLength) {
            return;
        }
        input.append(digit);
        updateIndicator();
        if (passwordInputListener == null) {
            return;
        }
        if (input.length() < passwordLength) {
            passwordInputListener.input();
        } else if (correctPassword == null) {
            passwordInputListener.complete();
        } else if (correctPassword.contentEquals(input)) {
            passwordInputListener.correct();
        } else {
            passwordInputListener.incorrect();
        }
    }

    private void clearInput() {
        input.setLength(0);
        updateIndicator();
    }

    private void updateIndicator() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < passwordLength; i++) {
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        indicatorView.setText(dots);
    }

    /**
     * The type is only stored and animate is ignored, so the pad stays numeric; the real view
     * swaps its keyboard to match the type.
     */
    public void setType(Password type, boolean animate) {
        this.type = type;
        clearInput();
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener listener) {
        leftButtonClickListener = listener;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        passwordInputListener = listener;
    }

    /** A null text hides the button. */
    public void setLeftButton(String text) {
        leftButton.setText(text);
        leftButton.setVisibility(text == null ? INVISIBLE : VISIBLE);
    }

    public void setRightButton(String text) {
        rightButton.setText(text);
    }

    public void setBlurredView(View view) {
    }

    /** Starts the entry of a new password of this length: nothing to compare it with. */
    public void setPasswordLength(int length) {
        passwordLength = length;
        correctPassword = null;
        clearInput();
    }

    /** Starts the check of the input against this password. */
    public void setCorrectPassword(String password) {
        correctPassword = password;
        passwordLength = password == null ? passwordLength : password.length();
        clearInput();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getCurrentPassword() {
        return input.toString();
    }

    public void show(Directions.ShowType showType, Eases.EaseType easeType) {
        clearInput();
        setVisibility(VISIBLE);
        ObjectAnimator animator = showType == Directions.ShowType.FADE_IN
                ? ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
                : ObjectAnimator.ofFloat(this, "translationY", -getHeight(), 0f);
        animator.setInterpolator(easeType.interpolator);
        animator.setDuration(500L).start();
    }

    public void hide(int duration, Directions.HideType hideType, Eases.EaseType easeType) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 0f, getWidth());
        animator.setInterpolator(easeType.interpolator);
        animator.setDuration(duration).start();
    }
}
