/*
 * Builds an AlertDialog that browses the file system, listing directories and video files, and
 * reports a chosen path through OnPathSelectedListener. The constructor inflates the view, wires a
 * FileAdapter to the list and shows the starting directory. After that, showDirectory refills the
 * adapter and the path label each time the user goes down or up a level. In pick mode, only
 * tapping a file reports a path; otherwise an extra positive button reports the directory shown in
 * the path label. Callers set listener and show dialog after construction.
 */
package com.exam.myvids.module.finder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.myvids.R;
import com.example.sdkgeneral.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored"})
public final class FileChooserDialog {

    private Activity activity;
    File currentDir;
    FileAdapter adapter;
    private boolean pickMode;

    TextView pathView;
    private ListView listView;
    // May be null; each report checks it first.
    public OnPathSelectedListener listener;

    public AlertDialog dialog;

    public FileChooserDialog(Activity activity, String initPath, boolean pickMode) {
        this.activity = activity;
        this.pickMode = pickMode;

        View view = this.activity.getLayoutInflater().inflate(R.layout.finder_layout, null);
        listView = view.findViewById(R.id.list_view);
        pathView = view.findViewById(R.id.text_view_path);

        adapter = new FileAdapter(this.activity);
        listView.setAdapter(adapter);

        // If initPath is not a directory, nothing is listed and currentDir stays null.
        showDirectory(new File(initPath));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {

                    // Position 0 holds null, the up row; any other position holds a directory or a
                    // video file.
                    File file = (File) adapter.getItem(position);

                    if (file != null) {
                        if (file.isDirectory()) {
                            showDirectory(file);
                        } else {
                            if (listener != null) {
                                listener.onPathSelected(file.getAbsolutePath());
                            }
                            // In either mode, tapping a file reports its absolute path and closes
                            // the dialog.
                            dialog.dismiss();
                        }
                    } else {
                        // Goes up only when the parent exists and listing it finds at least one
                        // directory; at the file system root getParentFile is null, so the tap
                        // does nothing.
                        if (currentDir != null && hasSubDirectories(currentDir.getParentFile())) {
                            showDirectory(currentDir.getParentFile());
                        }
                    }
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(this.pickMode ? R.string.dialog_location_title_pick : R.string.dialog_location_title));

        builder.setNegativeButton(this.activity.getResources().getString(R.string.dialog_location_negative), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Pick mode requires a file tap, so the button that returns the current directory is left
        // out.
        if (!this.pickMode) {
            builder.setPositiveButton(this.activity.getResources().getString(R.string.dialog_location_positive), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // Reports the directory path last written to the label by showDirectory.
                        listener.onPathSelected(pathView.getText().toString());
                    }

                    dialog.dismiss();
                }
            });

        }

        Rect rect = new Rect();
        this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Sizes the content to 90% of the window's visible frame; e.g. a 1080x1920 frame gives a
        // minimum of 972x1728.
        view.setMinimumWidth((int) (rect.width() * 0.9f));
        view.setMinimumHeight((int) (rect.height() * 0.9f));

        builder.setView(view);
        dialog = builder.create();
    }

    final void showDirectory(File showPath) {
        // Null and non-directory paths are ignored, leaving the current listing unchanged.
        if (showPath != null && showPath.isDirectory()) {
            currentDir = showPath;

            FileFilter fileFilter = new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    return file.isDirectory() || FileUtil.isVideoFile(file);
                }
            };

            ArrayList<File> files;

            try {
                // listFiles returns null for an unreadable directory; building the list from that
                // null array throws, and the catch falls back to an empty list.
                files = new ArrayList<>(Arrays.asList(currentDir.listFiles(fileFilter)));
            } catch (Exception e) {
                e.printStackTrace();
                files = new ArrayList<>();
            }

            // The up row is inserted even for an empty or unreadable directory, so position 0 is
            // always the up row.
            files.add(0, null);

            // Replaces the adapter's list outright; notifyDataSetChanged makes the list redraw
            // with it.
            adapter.files = files;
            adapter.notifyDataSetChanged();

            pathView.setText(showPath.getAbsolutePath());
        }
    }

    // Gates the up row: returns true only when path is a readable directory with at least one
    // subdirectory.
    final boolean hasSubDirectories(File path) {
        if (path != null && path.isDirectory()) {
            FileFilter fileFilter = new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    return file.isDirectory();
                }
            };

            ArrayList<File> files = null;
            try {
                // For an unreadable directory, listFiles yields null and the caught exception
                // leaves files null, which counts as having no subdirectories.
                files = new ArrayList<>(Arrays.asList(path.listFiles(fileFilter)));
            } catch (NullPointerException e) {
                // Do nothing
            }

            return !(files == null || files.isEmpty());
        }

        return false;
    }

    public interface OnPathSelectedListener {
        void onPathSelected(String path);
    }
}
