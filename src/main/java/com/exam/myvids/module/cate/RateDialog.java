/*
 * Builds a five-star rating AlertDialog and reports its buttons and rating changes to a
 * RateDialogListener. The constructor inflates the layout, wires the three buttons, the rating bar
 * and the show and dismiss hooks, then stores the result in dialog. On each show the submit button
 * starts disabled. A rating of 4 or more dismisses the dialog and reports onRatingHigh, while a
 * lower one reveals the review fields and enables submit. Each callback skips the listener when it
 * is null.
 */
package com.exam.myvids.module.cate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.exam.myvids.R;
import com.example.sdkgeneral.util.DialogUtil;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RateDialog {
    public static final String TAG = RateDialog.class.getSimpleName();
    /**
     * The dialog this RateDialog built; held per instance, so no finished activity is kept alive
     * through it.
     */
    AlertDialog dialog;
    /**
     * Shared by all instances. The dismiss hook clears it whichever way the dialog closes.
     */
    static boolean isShowing;
    Activity activity;
    /**
     * The constructor does not set it. Events that arrive while it is null are dropped.
     */
    RateDialogListener listener;
    private MaterialRatingBar ratingBar;
    private EditText titleEditText;
    private EditText reviewEditText;
    private LinearLayout reviewContainer;

    public RateDialog(final Activity activity) {
        this.activity = activity;

        View view = this.activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
        ratingBar = view.findViewById(R.id.rating_bar);
        titleEditText = view.findViewById(R.id.edit_text_title);
        reviewEditText = view.findViewById(R.id.edit_text_des);
        reviewContainer = view.findViewById(R.id.review);
        // The review fields stay hidden until a rating below 4 is chosen.
        reviewContainer.setVisibility(View.GONE);
        ratingBar.setNumStars(5);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);

        alertBuilder.setView(view);
        alertBuilder.setNegativeButton(R.string.dialog_rate_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onRateLater();
                    }
                });
        alertBuilder.setPositiveButton(R.string.dialog_rate_submit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Submit is enabled only after a low rating, which also reveals these
                            // fields, so both texts come from a visible form.
                            String title = titleEditText.getText().toString();
                            String review = reviewEditText.getText().toString();
                            float rating = ratingBar.getRating();
                            listener.onSubmit(title, review, rating);
                        }
                    }
                });
        alertBuilder.setNeutralButton(R.string.dialog_rate_never,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onNever();
                    }
                });
        alertBuilder.setView(view);
        // Declared final so the rating, dismiss and show callbacks can reach the dialog itself.
        final AlertDialog alertDialog = alertBuilder.create();
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                if (rating >= 4) { // a high rating closes the dialog, a lower one reveals the review fields
                    // Example: a rating of 4.0 or 4.5 takes this branch and 3.5 does not.
                    // Dismissing also runs the dismiss hook, so the listener is told onDismissed
                    // as well.
                    DialogUtil.dismissDialogSafely(alertDialog);
                    if (listener != null) {
                        listener.onRatingHigh();
                    }
                } else {
                    reviewContainer.setVisibility(View.VISIBLE);
                    // getButton returns the button only once the dialog has been shown, and rating
                    // changes come from the shown view, so the button is there by now.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
                if (listener != null) listener.onDismissed();
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs on every show, so submit cannot be pressed before a rating below 4 has been
                // picked.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        dialog = alertDialog;
    }

    /**
     * Callbacks for the three buttons, a high rating and any dismissal.
     */
    public interface RateDialogListener {
        void onRateLater();

        void onNever();

        void onRatingHigh();

        void onDismissed();

        void onSubmit(String title, String review, float rating);
    }
}
