/*
 * Shows the user's downloads as a list with date headers. DownloadListLoader loads the list for
 * the current lock state, and DownloadSearchThread filters it when a search query is set. A reload
 * happens on a local refresh broadcast, on lock changes and after file actions, and each loaded
 * result reapplies the saved search query. Tapping a row stores it as selectedItem and opens a
 * bottom sheet trimmed to the item's status. The chosen action runs in onClick, and the dialogs
 * and tasks it opens read selectedItem later. The options menu shows the video count and offers
 * importing files through AddLocalFileTask.
 */
package com.exam.myvids.module.mydownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cocosw.bottomsheet.BottomSheet;
import com.exam.myvids.R;
import com.exam.myvids.download.DMService;
import com.exam.myvids.general.Constants;
import com.exam.myvids.helper.AdManager;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.finder.FileChooserDialog;
import com.exam.myvids.module.pwd.GenPwdDialog;
import com.exam.myvids.module.pwd.PwdActivity;
import com.exam.myvids.module.pwd.PwdFragment;
import com.exam.myvids.module.preparedownload.ChangeTitleDialog;
import com.exam.myvids.module.videoplayback.VidPlayback2Activity;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.IntentUtil;

import java.io.File;
import java.util.ArrayList;

public class MyDownloadFragment extends Fragment implements DialogInterface.OnClickListener,
        SearchView.OnQueryTextListener, FileChooserDialog.OnPathSelectedListener, DownloadListLoader.OnListLoadedListener,
        AddLocalFileTask.AddFileListener, DownloadSearchThread.ResultListener {

    public static final String    TAG = MyDownloadFragment.class.getSimpleName();
    Activity                      activity;
    /**
     * Passed to every DownloadListLoader; it is flipped by the lock button, by
     * LockPasswordCallback and by onActivityResult.
     */
    boolean                       unlocked;
    FloatingActionButton          lockFab;

    private View                  rootView;
    private ListView              listView;
    private RelativeLayout        bannerContainer;
    private DownloadListAdapter   adapter;
    private VideoDao              downloadDb;
    /**
     * Set on each row tap and read later by the dialog and task callbacks, so those callbacks act
     * on whichever item was tapped last.
     */
    private VideoItem             selectedItem;
    /**
     * items and itemIds hold the full loaded data that searches run against; displayList and
     * displayIds hold the loader's display form.
     */
    private ArrayList<VideoItem>  items;
    private ArrayList<Long>       itemIds;
    private ArrayList             displayList;
    private ArrayList<Long>       displayIds;
    private String                searchQuery;

    /**
     * Registered in onCreate and unregistered in onDestroy. The play actions below send this same
     * action, so the list also refreshes itself after play.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public final synchronized void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.exam.myvids.ACTION_REFRESH_MY_DOWNLOAD")) {
                reloadDownloads();
            }
        }
    };

    public static MyDownloadFragment newInstance() {
        return new MyDownloadFragment();
    }

    /**
     * Starts a new loader thread on each call, with nothing cancelled; the result arrives in
     * onLoaded.
     */
    final void reloadDownloads() {
        final DownloadListLoader listLoader = new DownloadListLoader(activity, unlocked);
        listLoader.listener = this;
        listLoader.start();
    }

    /**
     * Keeps both the full and the display lists. When a query is active, it reruns the search on
     * the fresh items instead of showing the unfiltered list. It does nothing to the adapter when
     * items is null.
     */
    @Override
    public final void onLoaded(ArrayList<Object> displayList, ArrayList<VideoItem> items,
                               ArrayList<Long> visibleIds, ArrayList<Long> ids) {
        this.items = items;
        this.itemIds = ids;
        this.displayList = displayList;
        this.displayIds = visibleIds;
        if (this.items != null) {
            if (!TextUtils.isEmpty(searchQuery)) {
                onQueryTextChange(searchQuery);
            } else {
                adapter.setItems(displayList, visibleIds);
            }
        }
        // Rebuilding the options menu makes onCreateOptionsMenu recount the videos for the title.
        activity.invalidateOptionsMenu();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is built only once per fragment instance. Later calls return the cached
        // view without setting listeners again or starting another reload.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.my_download_fragment, container, false);
            listView = rootView.findViewById(R.id.list_view);
            lockFab = rootView.findViewById(R.id.fab_protected);
            bannerContainer = rootView.findViewById(R.id.banner_container);
            adapter = new DownloadListAdapter(activity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            MyDownloadFragment.this.selectedItem = (VideoItem) adapter.getItem(position);
                            final BottomSheet.Builder builder = new BottomSheet.Builder(activity);
                            builder.grid();
                            builder.sheet(R.menu.my_download_item_menu);
                            builder.listener(MyDownloadFragment.this);
                            // drop the options that don't apply to the item's current state
                            if (selectedItem.downloadStatus == Constants.DownloadStatus.DONE.code) {
                                builder.remove(R.id.action_stop);
                                if (TextUtils.isEmpty(selectedItem.password)) {
                                    builder.remove(R.id.action_unlock);
                                } else {
                                    builder.remove(R.id.action_lock);
                                    builder.remove(R.id.action_rename);
                                }
                            } else {
                                builder.remove(R.id.action_play);
                                builder.remove(R.id.action_play_with_others);
                                builder.remove(R.id.action_cut);
                                builder.remove(R.id.action_duplicate);
                                builder.remove(R.id.action_lock);
                                builder.remove(R.id.action_unlock);
                                builder.remove(R.id.action_share);
                                builder.remove(R.id.action_rename);
                                builder.remove(R.id.action_details);
                                if (selectedItem.downloadStatus == Constants.DownloadStatus.WAITING.code ||
                                        selectedItem.downloadStatus == Constants.DownloadStatus.DOWNLOADING.code ||
                                        selectedItem.downloadStatus == Constants.DownloadStatus.PAUSED.code) {
                                    builder.remove(R.id.action_delete);
                                } else {
                                    builder.remove(R.id.action_stop);
                                }
                            }
                            final BottomSheet bottomSheet = builder.build();
                            bottomSheet.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The closed-outline icon shows while unlocked and the open icon while locked, the
            // same mapping that LockClickListener and LockPasswordCallback use.
            if (unlocked) {
                lockFab.setImageResource(R.drawable.ic_lock_outline_white_48dp);
            } else {
                lockFab.setImageResource(R.drawable.ic_lock_open_white_48dp);
            }
            lockFab.setOnClickListener(new LockClickListener(this));
            reloadDownloads();

            AdManager.showBanner(activity, bannerContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    activity.getSharedPreferences("com.exam.myvids.ads", 0).getBoolean("pref_key_admob_banner_2", true));
        }
        return rootView;
    }

    /**
     * Returns true only when no protect password is stored and the create prompt was shown, and
     * callers stop at that point. GEN_PWD_CODE has no case in onActivityResult, so finishing
     * password creation does not change the lock state here.
     */
    final boolean ensurePasswordSet() {
        boolean shown = false;
        if (TextUtils.isEmpty(AppPrefs.getProtectPassword(activity))) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.lock_msg));
            builder.setNegativeButton(getString(R.string.dialog_pwd_negative), null);
            builder.setPositiveButton(getString(R.string.dialog_pwd_gen_positive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                final Intent intent = new Intent(activity, PwdActivity.class);
                                intent.putExtra("key_pwd_type", PwdFragment.PWD_TYPE_GENERATE);
                                startActivityForResult(intent, GEN_PWD_CODE);
                            } else {
                                new GenPwdDialog().show(((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager(), null);
                            }
                        }
                    });
            builder.show();
            shown = true;
        }
        return shown;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        switch (which) {
            case R.id.action_play: {
                if (FileUtil.fileExists(selectedItem.getFilePath())) {
                    final VideoDao videoDao = (VideoDao) VideoDaoFactory.newVideoDao();
                    // Marks the item as seen before playing and broadcasts a refresh, so the list
                    // reloads and picks up the new state.
                    videoDao.updateUnseen(selectedItem.rowId, Constants.VersionTag.OLD.code);
                    android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.exam.myvids.ACTION_REFRESH_MY_DOWNLOAD"));
                    final Intent intent = new Intent(activity, VidPlayback2Activity.class);
                    intent.setData(Uri.parse(selectedItem.getFilePath()));
                    startActivity(intent);
                } else {
                    showNotFoundDialog();
                }
                break;
            }

            case R.id.action_details: {
                final FragmentTransaction fragTransaction = ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
                final DetailsDialogFragment dialogFragment = DetailsDialogFragment.newInstance(selectedItem);
                dialogFragment.show(fragTransaction, DetailsDialogFragment.TAG);
                break;
            }

            case R.id.action_play_with_others: {
                if (FileUtil.fileExists(selectedItem.getFilePath())) {
                    final VideoDao videoDao = (VideoDao) VideoDaoFactory.newVideoDao();
                    videoDao.updateUnseen(selectedItem.rowId, Constants.VersionTag.OLD.code);
                    android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.exam.myvids.ACTION_REFRESH_MY_DOWNLOAD"));
                    try {
                        IntentUtil.openWithOtherApp(activity, selectedItem.getFilePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showNotFoundDialog();
                }
                break;
            }

            case R.id.action_share: {
                if (FileUtil.fileExists(selectedItem.getFilePath())) {
                    final Activity shareActivity = activity;
                    final String filePath = selectedItem.getFilePath();
                    // The MIME type is built from the stored extension, for example "mp4" gives
                    // "video/mp4". The chooser only opens if some app can handle the intent. The
                    // stream is handed over as the same uri the player choice gets, readable by
                    // the receiving app.
                    final String mimeType = "video/" + selectedItem.extension;
                    try {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUri(shareActivity, new File(filePath)));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType(mimeType);
                        // The chooser opens only when some app can take the intent; otherwise
                        // nothing happens and no message is shown.
                        if (intent.resolveActivity(shareActivity.getPackageManager()) != null) {
                            shareActivity.startActivity(Intent.createChooser(intent, null));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showNotFoundDialog();
                }
                break;
            }

            case R.id.action_rename: {
                if (FileUtil.fileExists(selectedItem.getFilePath())) {
                    final FragmentTransaction fragTransaction = ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
                    final ChangeTitleDialog changeTitleDialog = ChangeTitleDialog.newInstance(selectedItem.fileName);
                    changeTitleDialog.listener = new ChangeTitleDialog.OnSubmitListener() {
                        @Override
                        public final void onSubmit(final String name) {
                            // Renames the file on disk, then stores the new file name and a title
                            // without the extension, for example "clip.mp4" gives the title
                            // "clip".
                            FileUtil.renameFile(selectedItem.parentDir, selectedItem.fileName, name);
                            downloadDb.updateFileName(selectedItem.rowId, name);
                            downloadDb.updateTitle(selectedItem.rowId, FileUtil.removeExtension(name));
                            reloadDownloads();
                        }
                    };
                    changeTitleDialog.show(fragTransaction, ChangeTitleDialog.TAG);
                } else {
                    showNotFoundDialog();
                }
                break;
            }

            case R.id.action_duplicate: {
                if (FileUtil.fileExists(selectedItem.getFilePath())) {
                    final FileChooserDialog fileChooserDialog = new FileChooserDialog(activity, selectedItem.parentDir, false);
                    fileChooserDialog.listener = new FileChooserDialog.OnPathSelectedListener() {
                        @Override
                        public final void onPathSelected(final String dirPath) {
                            new AsyncTask<String, Integer, Integer>() {
                                private ProgressDialog progressDialog;

                                @Override
                                protected final Integer doInBackground(String... params) {
                                    // Copies the file off the UI thread while an indeterminate
                                    // progress dialog shows. The database is not touched, so the
                                    // copy does not appear as a new row.
                                    FileUtil.copyFile(selectedItem.fileName, selectedItem.parentDir, params[0]);
                                    return null;
                                }

                                @Override
                                protected final void onPostExecute(Integer result) {
                                    super.onPostExecute(result);
                                    progressDialog.dismiss();
                                }

                                @Override
                                protected final void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.show();
                                }
                            }.execute(dirPath);
                        }
                    };
                    fileChooserDialog.dialog.show();
                } else {
                    showNotFoundDialog();
                }

                break;
            }

            case R.id.action_cut: {
                if (FileUtil.fileExists(selectedItem.getFilePath())) {
                    final FileChooserDialog fileChooserDialog = new FileChooserDialog(activity, selectedItem.parentDir, false);
                    fileChooserDialog.listener = new FileChooserDialog.OnPathSelectedListener() {
                        @Override
                        public final void onPathSelected(final String dirPath) {
                            new AsyncTask<String, Integer, Integer>() {
                                private ProgressDialog progressDialog;

                                @Override
                                protected final Integer doInBackground(String... params) {
                                    // After the move, the record's parent directory is updated so
                                    // the stored path points to the new location.
                                    FileUtil.moveFile(selectedItem.fileName, selectedItem.parentDir, params[0]);
                                    downloadDb.updateParent(selectedItem.rowId, params[0]);
                                    reloadDownloads();
                                    return null;
                                }

                                @Override
                                protected final void onPostExecute(Integer result) {
                                    super.onPostExecute(result);
                                    progressDialog.dismiss();
                                }

                                @Override
                                protected final void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog = new ProgressDialog(activity);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.show();
                                }
                            }.execute(dirPath);
                        }
                    };
                    fileChooserDialog.dialog.show();
                } else {
                    showNotFoundDialog();
                }
                break;
            }

            case R.id.action_lock:
            case R.id.action_unlock: {
                if (FileUtil.fileExists(selectedItem.getFilePath())) {
                    // Lock and unlock both give the item to RenameTask, but only after a password
                    // exists; either callback just reloads the list.
                    if (!ensurePasswordSet()) {
                        final RenameTask renameTask = new RenameTask(activity);
                        renameTask.listener = new RenameTask.RenameListener() {
                            @Override
                            public final void onRenamed() {
                                reloadDownloads();
                            }

                            @Override
                            public final void onRestored() {
                                reloadDownloads();
                            }
                        };
                        renameTask.execute(selectedItem);
                    }
                } else {
                    showNotFoundDialog();
                }
                break;
            }

            case R.id.action_stop: {
                CommonDialog commonDialog = new CommonDialog(getContext());
                commonDialog.setTitle(getContext().getString(R.string.my_download_item_stop_dialog_title))
                        .setMessage(getContext().getString(R.string.my_download_item_stop_dialog_msg))
                        .setNegativeButton(getContext().getString(R.string.my_download_item_stop_dialog_negative), null)
                        .setPositiveButton(getContext().getString(R.string.my_download_item_stop_dialog_positive), new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // Stops only when the user confirms; the negative button just
                                // closes the dialog.
                                DMService.stopDownload(getContext(), selectedItem);
                            }
                        });
                commonDialog.setCancelable(true);
                commonDialog.setCanceledOnTouchOutside(true);
                DialogUtil.showDialogSafely((Activity)getContext(), commonDialog);
                break;
            }

            case R.id.action_delete: {
                CommonDialog commonDialog = new CommonDialog(activity);
                commonDialog.setTitle(getString(R.string.dialog_item_delete_confirm_title))
                        .setMessage(selectedItem.title)
                        .setNegativeButton(getString(R.string.dialog_item_delete_confirm_negative), new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                            }
                        })
                        .setPositiveButton(getString(R.string.dialog_item_delete_confirm_positive), new View.OnClickListener() {
                            @Override
                            public final void onClick(final View v) {
                                // The file is removed first, then the row, keyed by rowId as a
                                // string, and the list reloads.
                                FileUtil.deleteFileInDir(selectedItem.parentDir + File.separator, selectedItem.fileName);
                                downloadDb.deleteByKey(String.valueOf(selectedItem.rowId));
                                reloadDownloads();
                            }
                        });
                commonDialog.setCancelable(true);
                commonDialog.setCanceledOnTouchOutside(true);
                DialogUtil.showDialogSafely(activity, commonDialog);
                break;
            }
        }
    }

    private static final int GEN_PWD_CODE   = 88;

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a RESULT_OK with request code 8888, from the password check started in
        // LockClickListener, unlocks the list; any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8888: {
                    unlocked = true;
                    lockFab.setImageResource(R.drawable.ic_lock_outline_white_48dp);
                    reloadDownloads();
                    break;
                }
            }
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so activity is set by the time onCreate registers the
        // receiver and creates the dao.
        this.activity = (Activity) context;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        final IntentFilter intentFilter = new IntentFilter("com.exam.myvids.ACTION_REFRESH_MY_DOWNLOAD");
        // Registering with the LocalBroadcastManager means only broadcasts sent through it inside
        // this app reach the receiver; onDestroy undoes the registration.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, intentFilter);
        downloadDb = (VideoDao) VideoDaoFactory.newVideoDao();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.my_download_options_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        // Puts the saved query back into the rebuilt search view, so the field and the filtered
        // list stay in step after a menu refresh.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, false);
        }
        if(adapter != null) {
            // Date header rows report -1 as their id and are not counted as videos.
            int count = 0;
            // For example, adapter rows [header, video, video, header, video] give a title count
            // of 3.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItemId(i) != -1) count++;
            }
            activity.setTitle(activity.getString(R.string.my_downloaded_title) + "(" + count + " videos)");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        return onQueryTextChange(query);
    }

    @Override
    public final boolean onQueryTextChange(final String query) {
        // Saves the query so onLoaded can reapply it. The search always runs on the full items,
        // not on the list shown now, so both narrowing and widening a query work.
        this.searchQuery = query;
        final DownloadSearchThread searchThread = new DownloadSearchThread(activity, items, itemIds, searchQuery);
        searchThread.listener = this;
        searchThread.start();
        return true;
    }

    @Override
    public final void onResultsReady(final ArrayList resultList, final ArrayList<Long> resultIds) {
        if (resultList != null) {
            adapter.setItems(resultList, resultIds);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_import: {
                // Opens the chooser at the default download directory; the picked path comes back
                // through onPathSelected.
                final FileChooserDialog fileChooserDialog = new FileChooserDialog(activity, AppPrefs.getDefaultDir(activity), true);
                fileChooserDialog.listener = MyDownloadFragment.this;
                fileChooserDialog.dialog.show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPathSelected(final String dirPath) {
        // The import task reports errors through onResult and completion through onFinished, and
        // onFinished reloads the list.
        final AddLocalFileTask addFileTask = new AddLocalFileTask(activity, dirPath);
        addFileTask.listener = this;
        addFileTask.execute();
    }

    @Override
    public final void onResult(final boolean isDuplicated) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(getString(R.string.my_download_import_error_title))
                .setMessage(activity.getString(isDuplicated ?
                        R.string.my_download_import_error_msg_duplicate : R.string.my_download_import_error_msg))
                .setPositiveButton(getString(R.string.my_download_import_error_positive), null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.showDialogSafely(activity, dialog);
    }

    @Override
    public final void onFinished() {
        reloadDownloads();
    }

    /**
     * Used when the selected item's file no longer exists. Confirming deletes only the database
     * row, since there is no file left, and then reloads.
     */
    private void showNotFoundDialog() {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(getString(R.string.dialog_item_find_not_found_title))
                .setMessage(getString(R.string.dialog_item_find_not_found_msg))
                .setNegativeButton(getString(R.string.dialog_item_find_not_found_negative), new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                    }
                })
                .setPositiveButton(getString(R.string.dialog_item_find_not_found_positive), new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        downloadDb.deleteByKey(String.valueOf(selectedItem.rowId));
                        reloadDownloads();
                    }
                });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.showDialogSafely(activity, dialog);
    }
}
