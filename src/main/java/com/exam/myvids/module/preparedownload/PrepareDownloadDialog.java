/*
 * Shows a video item's title, target folder, extension and size, and starts its download. The
 * title row opens ChangeTitleDialog, whose onSubmit writes the new title back. The location row
 * opens FileChooserDialog, whose onPathSelected writes the folder back. The download button calls
 * startDownload, which builds the file name and checks for a clash on disk or in the database. On
 * a clash it shows a prompt whose overwrite handler later calls startDownload again; otherwise it
 * records the item, starts the service and opens MyDownloadActivity. downloadItem is the shared
 * state that all these callbacks edit in place.
 */
package com.exam.myvids.module.preparedownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.download.DMService;
import com.exam.myvids.general.Constants;
import com.exam.myvids.helper.AdManager;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.finder.FileChooserDialog;
import com.exam.myvids.module.mydownload.MyDownloadActivity;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.ui.CommonDialog;
import com.google.android.gms.ads.AdListener;
import com.example.sdkgeneral.util.DateUtil;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.FileSizeFormatter;
import com.example.sdkgeneral.util.FileUtil;

public class PrepareDownloadDialog extends DialogFragment implements View.OnClickListener, FileChooserDialog.OnPathSelectedListener, ChangeTitleDialog.OnSubmitListener {

    public static final String TAG = PrepareDownloadDialog.class.getSimpleName();


    /**
     * Package-private so OverwriteClickListener and RetryDownloadRunnable can reach the item and
     * the activity.
     */
    VideoItem downloadItem;
    Activity activity;


    private TextView titleView;

    private TextView locationView;

    private View titleContainer;

    private View locationContainer;

    private Button downloadButton;

    private TextView extView;

    private TextView sizeView;

    /**
     * Requires extraStrings, extraLongs and extraStringList to hold at least one entry each; the
     * first entries become url, size and extension.
     */
    final void startDownload() {
        try {
            downloadItem.url = downloadItem.extraStrings[0];

            downloadItem.size = downloadItem.extraLongs[0];

            downloadItem.extension = downloadItem.extraStringList[0];

            downloadItem.downloadTime = DateUtil.now().getTime();

            downloadItem.unseen = Constants.VersionTag.NEW.code;

            // Each character outside letters, digits and underscore becomes a hyphen, so "My Clip:
            // 2!" turns into "My-Clip--2-".
            String name = downloadItem.title.replaceAll("[\\W]", "-");

            // Caps the base name at 99 characters before the extension is added; a 120-character
            // title keeps its first 99, then ".mp4" or similar.
            if (name.length() > 99) {

                name = name.substring(0, 99);

            }

            downloadItem.fileName = String.format("%s.%s", name, downloadItem.extension);

            final VideoDao videoDao = (VideoDao) VideoDaoFactory.newVideoDao();


            // A clash is either a file already on disk or an active record with the same folder
            // and file name; either case shows the prompt instead of downloading.
            if (FileUtil.fileExists(downloadItem.getFilePath()) || !videoDao.listActiveByParentAndFileName(downloadItem.parentDir, downloadItem.fileName).isEmpty()) {
                CommonDialog dialog = new CommonDialog(activity);

                dialog.setTitle(getString(R.string.dialog_file_existed_title)).setMessage(getString(R.string.dialog_file_existed_msg)).setNegativeButton(getString(R.string.dialog_file_existed_negative), new DismissClickListener(this)).setPositiveButton(getString(R.string.dialog_file_existed_positive), new OverwriteClickListener(this));

                dialog.setCancelable(true);

                dialog.setCanceledOnTouchOutside(true);

                DialogUtil.showDialogSafely(activity, dialog);

            } else {
                // A new record starts as WAITING with the file downloader processor; its row id is
                // stored on the item before the service receives it.
                downloadItem.downloadStatus = Constants.DownloadStatus.WAITING.code;

                downloadItem.downloadProcessor = DMService.PROCESSOR_FILE_DOWNLOADER;

                downloadItem.rowId = videoDao.insert(downloadItem);


                // close this dialog
                dismiss();

                DMService.startDownload(activity, downloadItem);


                // Both branches load the next interstitial and open MyDownloadActivity. When an ad
                // is shown this waits for onAdClosed; when none is shown it happens immediately.
                if (!AdManager.showInterstitialTwoRandomly(activity, new AdListener() {
                    @Override
                    public final void onAdClosed() {
                        AdManager.loadInterstitialTwo(activity);

                        Intent intent = new Intent(activity, MyDownloadActivity.class);

                        activity.startActivity(intent);

                    }
                }, 100)) {
                    AdManager.loadInterstitialTwo(activity);

                    Intent intent = new Intent(activity, MyDownloadActivity.class);

                    activity.startActivity(intent);
                }

            }


        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    private static final String ARG_VIDEO_ITEM = "param1";



    /**
     * The framework recreates fragments through this empty constructor, so the item is passed
     * through the arguments.
     */
    public PrepareDownloadDialog() {

    }

    public static PrepareDownloadDialog newInstance(VideoItem videoItem) {

        PrepareDownloadDialog fragment = new PrepareDownloadDialog();

        Bundle args = new Bundle();

        args.putParcelable(ARG_VIDEO_ITEM, videoItem);

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public final void onAttach(Context context) {

        super.onAttach(context);

        this.activity = (Activity) context;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // A missing item here leaves downloadItem null.
        if (getArguments() != null) {

            // Later code assumes the item arrived here; without arguments, onCreateDialog fails on a null
            // item.
            this.downloadItem = getArguments().getParcelable(ARG_VIDEO_ITEM);

        }

    }

    /**
     * Updates both the label and the item, so the next startDownload builds the file name from the
     * submitted title.
     */
    @Override
    public final void onSubmit(String name) {

        titleView.setText(name);

        downloadItem.title = name;

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = activity.getLayoutInflater().inflate(R.layout.prepare_layout, null);


        titleView = view.findViewById(R.id.text_view_title);

        locationContainer = view.findViewById(R.id.location_container);

        titleContainer = view.findViewById(R.id.title_container);

        locationView = view.findViewById(R.id.text_view_location);

        downloadButton = view.findViewById(R.id.button_download);

        extView = view.findViewById(R.id.text_view_ext);

        sizeView = view.findViewById(R.id.text_view_size);


        titleContainer.setOnClickListener(this);

        locationContainer.setOnClickListener(this);

        downloadButton.setOnClickListener(this);


        titleView.setText(downloadItem.title);

        locationView.setText(AppPrefs.getDefaultDir(activity));

        // Each time the dialog is created, the folder is reset to the default directory, replacing
        // any earlier onPathSelected choice.
        downloadItem.parentDir = AppPrefs.getDefaultDir(activity);


        // Shows the same first entries that startDownload later copies into extension and size.
        extView.setText(downloadItem.extraStringList[0]);

        sizeView.setText(FileSizeFormatter.formatFileSize(downloadItem.extraLongs[0]));


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        builder.setView(view);


        return builder.create();

    }

    /**
     * Keeps the label and downloadItem.parentDir in step, so the clash check uses the chosen
     * folder.
     */
    @Override
    public final void onPathSelected(String path) {

        locationView.setText(path);

        downloadItem.parentDir = path;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title_container: {

                // Posting defers showing the rename dialog until this click has returned; the cast
                // assumes the host is an AppCompatActivity.
                new Handler().post(new Runnable() {

                    @Override
                    public final void run() {

                        FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();

                        // Prefills from the current label, so a second rename starts from the last
                        // submitted name.
                        ChangeTitleDialog renameDialog = ChangeTitleDialog.newInstance(titleView.getText().toString());

                        renameDialog.listener = PrepareDownloadDialog.this;

                        renameDialog.show(transaction, ChangeTitleDialog.TAG);

                    }

                });

                break;

            }

            case R.id.location_container: {

                // The chooser opens at the folder currently shown.
                FileChooserDialog fileChooserDialog = new FileChooserDialog(activity, locationView.getText().toString(), false);

                fileChooserDialog.listener = this;

                fileChooserDialog.dialog.show();

                break;

            }

            case R.id.button_download: {

                startDownload();

                break;

            }

            default:

                break;

        }

    }

}
