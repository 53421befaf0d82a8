/*
 * Lets the user edit a name in a dialog and hands the result to a listener. The lifecycle runs in
 * a fixed order: onAttach keeps the host activity, onCreate reads the arguments and onCreateDialog
 * builds the view from them. onActivityCreated then sets the window animation on the dialog
 * already built. Submit accepts text of two or more characters: it calls the listener and closes,
 * and shorter text shows the error view instead. The listener is a plain public field, not part of
 * the arguments, so the caller assigns it after newInstance.
 */
package com.exam.myvids.module.preparedownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.exam.myvids.R;

public class ChangeTitleDialog extends DialogFragment {

    /**
     * Used as the fragment tag when PrepareDownloadDialog shows this dialog.
     */
    public static final String TAG = ChangeTitleDialog.class.getSimpleName();


    private static final String ARG_TITLE = "title";

    private static final String ARG_NAME = "name";


    private String title;

    private String name;


    private Button cancelButton;

    private Button submitButton;

    private EditText editText;

    private TextView errorMessageView;


    private Activity activity;


    public OnSubmitListener listener;

    /**
     * Always stores a null title, so the TextUtils.isEmpty check in onCreateDialog skips setTitle;
     * the name prefills the edit field.
     */
    public static ChangeTitleDialog newInstance(String name) {

        ChangeTitleDialog fragment = new ChangeTitleDialog();

        Bundle args = new Bundle();

        args.putString(ARG_TITLE, null);

        args.putString(ARG_NAME, name);

        fragment.setArguments(args);

        return fragment;

    }

    /**
     * The framework recreates fragments through this empty constructor, which is why state travels
     * in the arguments instead.
     */
    public ChangeTitleDialog() {

    }

    @Override
    public final void onAttach(Context context) {

        super.onAttach(context);

        // Assumes the host is an Activity; any other Context throws ClassCastException here.
        activity = (Activity) context;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getArguments() holds the arguments set by newInstance; without them title and name stay null and
        // the field starts empty.
        if (getArguments() != null) {

            title = getArguments().getString(ARG_TITLE);

            name = getArguments().getString(ARG_NAME);

        }

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated without a parent because the builder supplies the dialog frame; the view is
        // attached later through setView.
        View view = activity.getLayoutInflater().inflate(R.layout.change_title_dialog, null);


        editText = view.findViewById(R.id.edit_text_file_name);

        errorMessageView = view.findViewById(R.id.text_view_error_message);

        cancelButton = view.findViewById(R.id.button_cancel);

        submitButton = view.findViewById(R.id.button_submit);


        editText.setText(name);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        // Skipped when the title is null or has zero length, leaving the dialog without a title
        // bar.
        if (!TextUtils.isEmpty(title))

            builder.setTitle(title);


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // close this dialog
                dismiss();

            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {

                // Text is not trimmed: "a" (length 1) shows the error and keeps the dialog open,
                // while "ab" or even two spaces pass.
                if (editText.getText().toString().length() < 2) {

                    errorMessageView.setVisibility(View.VISIBLE);

                } else {

                    errorMessageView.setVisibility(View.GONE);


                    // With no listener the entry is dropped, but the dialog still closes.
                    if (listener != null) {

                        listener.onSubmit(editText.getText().toString());

                    }

                    dismiss();

                }

            }

        });

        builder.setView(view);

        return builder.create();

    }

    @Override
    public final void onActivityCreated(Bundle state) {

        super.onActivityCreated(state);

        // Runs after onCreateDialog, so getDialog returns the dialog built there and its window
        // can take the slide animation.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();

        lp.windowAnimations = R.style.WindowSlideAnimation;

    }

    /**
     * Receives the submitted text, which is always at least two characters long.
     */
    public interface OnSubmitListener {

        void onSubmit(String name);

    }

}
