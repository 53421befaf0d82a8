/*
 * Centered dialog built from one inflated layout and set up through chained setters before it is
 * shown. The constructor hides the title, message, icon and all three buttons; setTitle,
 * setMessage, setPositiveButton and setNegativeButton reveal a part only when given non-empty
 * text. onCreate runs when the dialog is first created. It sets the content, shows each separator
 * only when the button next to it is visible, and sizes the window to the device width minus 50 dp
 * per side. Because separators are decided once in onCreate, button setters should be called
 * before the first show.
 */
package com.example.sdkgeneral.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sdkgeneral.R;
import com.example.sdkgeneral.util.DisplayUtil;

public final class CommonDialog extends Dialog{
    private Context context;
    protected View contentView;
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView neutralButton;
    private View separator1;
    private View separator2;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
        // With a null parent, the root layout's own layout_ attributes are not applied; the window
        // size comes from onCreate instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ios, null);
        titleView = contentView.findViewById(R.id.text_view_title);
        messageView = contentView.findViewById(R.id.text_view_message);
        iconView = contentView.findViewById(R.id.image_view_icon);
        negativeButton = contentView.findViewById(R.id.button_negative);
        neutralButton = contentView.findViewById(R.id.button_neutral);
        positiveButton = contentView.findViewById(R.id.button_positive);
        separator1 = contentView.findViewById(R.id.separate_1);
        separator2 = contentView.findViewById(R.id.separate_2);
        
        // Starts with every optional part hidden, so only what the setters fill in appears.
        setMessageVisible(false);
        setTitleVisible(false);
        iconView.setVisibility(View.GONE);
        setNegativeVisible(false);
        neutralButton.setVisibility(View.GONE);
        setPositiveVisible(false);
    }

    /**
     * Each visibility helper maps true to VISIBLE and false to GONE, and GONE also frees the
     * view's layout space.
     */
    private void setMessageVisible(boolean visible) {
        if (visible) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private void setTitleVisible(boolean visible){
        if ( visible ) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void setNegativeVisible(boolean visible) {
        if ( visible ) {
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    private void setPositiveVisible(boolean visible) {
        if ( visible ) {
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

    public final CommonDialog setTitle(String title) {
        // TextUtils.isEmpty accepts null, so a null or empty title leaves the title hidden and its
        // old text unchanged.
        if ( !TextUtils.isEmpty(title) ) {
            setTitleVisible(true);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
        return this;
    }

    public final CommonDialog setPositiveButton(String positiveButtonText, final View.OnClickListener listener) {
        // Uses String.isEmpty, so null text throws NullPointerException; empty text returns early
        // and leaves the button hidden with any earlier listener.
        if ( positiveButtonText.isEmpty() ) return this;
        setPositiveVisible(true);
        positiveButton.setText(positiveButtonText);
        // The wrapper dismisses the dialog first, then calls the caller's listener if one was
        // given.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if ( listener != null ) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public final CommonDialog setMessage(String message) {
        // A null or empty message keeps the message view hidden.
        if ( !TextUtils.isEmpty(message) && messageView != null) {
            setMessageVisible(true);
            messageView.setText(message);
        }
        return this;
    }

    public final CommonDialog setNegativeButton(String negativeButtonText, final View.OnClickListener listener){
        // Same rules as the positive button: null text throws, and empty text changes nothing.
        if ( negativeButtonText.isEmpty() ) return this;
        setNegativeVisible(true);
        negativeButton.setText(negativeButtonText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
                if ( listener != null ) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // Each separator follows the visibility of one button at creation time; later visibility
        // changes do not move it.
        if (negativeButton.getVisibility() != View.VISIBLE) {
            separator1.setVisibility(View.GONE);
        } else {
            separator1.setVisibility(View.VISIBLE);
        }
        if (neutralButton.getVisibility() != View.VISIBLE) {
            separator2.setVisibility(View.GONE);
        } else {
            separator2.setVisibility(View.VISIBLE);
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The margin is 50 dp per side scaled by density, for example a 1080 px device at density
        // 3.0 gives 1080 - 300 = 780 px.
        lp.width = (int) (DisplayUtil.getDeviceWidth(context) - 50 * 2
                * DisplayUtil.getDensity(context));
        dialogWindow.setAttributes(lp);
    }
}
