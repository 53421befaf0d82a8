/*
 * Shows a read-only dialog with one video item's source, time, title, file name, type, size and
 * path. newInstance stores the item in the arguments under "param1", onCreate reads it back, and
 * onAttach keeps the activity. onCreateDialog then inflates the details layout, fills each field
 * from the item and wraps it in an alert dialog with a single dismiss button. onActivityCreated
 * finally gives the built dialog's window a scale animation.
 */
package com.exam.myvids.module.mydownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.general.Constants;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.DateUtil;
import com.example.sdkgeneral.util.FileSizeFormatter;

/**
 * A dialog fragment for showing the details of a download item.
 *
 */


public class DetailsDialogFragment extends DialogFragment {

    public static final String TAG = DetailsDialogFragment.class.getSimpleName();

    /**
     * Set only from the arguments in onCreate; arguments survive fragment recreation, so create
     * the fragment through newInstance rather than the empty constructor.
     */
    private VideoItem vid;
    private Activity activity;

    private TextView sourceView;
    private TextView timeView;
    private TextView titleView;
    private TextView fileNameView;
    private TextView typeView;
    private TextView sizeView;
    private TextView pathView;

    /**
     * Public empty constructor so the framework can recreate the fragment; the item then comes
     * back from the saved arguments.
     */
    public DetailsDialogFragment() {

    }

    public static DetailsDialogFragment newInstance(VideoItem vid) {
        DetailsDialogFragment fragment = new DetailsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", vid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds the arguments set by newInstance; without them vid stays null and building the
        // dialog fails.
        if (getArguments() != null) {
            vid = getArguments().getParcelable("param1");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The activity saved in onAttach(Activity) supplies the inflater, so it must be attached before
        // the dialog is built.
        View view = activity.getLayoutInflater().inflate(R.layout.my_download_details, null);
        sourceView = view.findViewById(R.id.text_view_source);
        timeView = view.findViewById(R.id.text_view_time);
        titleView = view.findViewById(R.id.text_view_title);
        fileNameView = view.findViewById(R.id.text_view_file_name);
        typeView = view.findViewById(R.id.text_view_type);
        sizeView = view.findViewById(R.id.text_view_size);
        pathView = view.findViewById(R.id.text_view_path);
        // Any source code other than DOWNLOAD is labelled as local.
        sourceView.setText(vid.source == Constants.VideoSource.DOWNLOAD.code ? R.string.vid_source_download : R.string.vid_source_local);
        // Pattern gives the short month name, two-digit day and year, then a bracketed 24-hour
        // time with seconds.
        timeView.setText(DateUtil.formatTime(vid.downloadTime, "MMM dd, yyyy [HH:mm:ss]"));
        titleView.setText(vid.title);
        fileNameView.setText(vid.fileName);
        typeView.setText(vid.extension);
        sizeView.setText(FileSizeFormatter.formatFileSize(vid.size));
        pathView.setText(vid.getFilePath());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_item_details_title));
        // A null click listener makes the negative button simply close the dialog.
        builder.setNegativeButton(activity.getResources().getString(R.string.dialog_item_details_negative), null);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so getDialog() returns the dialog built there and its window
        // takes the animation style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.WindowScaleAnimation;
    }
}
