/*
 * Where the real grid loads each entry as an image from its URL, this one shows only a frame that
 * MediaMetadataRetriever can read from the path, so image files and unreadable paths keep the
 * placeholder, or stay blank when none was given.
 */
package com.mzelzoghbi.zgallery.activities;

// Stand-in for the zgallery library (com.mzelzoghbi.zgallery); not the real library. The grid
// screen: a toolbar and a grid of the given files' frames (video files give a frame through
// MediaMetadataRetriever); a tap opens ZGalleryActivity on that item.

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZGridActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TOOLBAR_COLOR = "toolbarColorId";
    public static final String EXTRA_PLACEHOLDER = "placeholder";
    public static final String EXTRA_TITLE_COLOR = "toolbarTitleColor";

    private static final ExecutorService FRAMES = Executors.newSingleThreadExecutor();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> images = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        final int placeholder = getIntent().getIntExtra(EXTRA_PLACEHOLDER, -1);
        int toolbarColor = getIntent().getIntExtra(EXTRA_TOOLBAR_COLOR, -1);
        ZColor titleColor = (ZColor) getIntent().getSerializableExtra(EXTRA_TITLE_COLOR);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        if (toolbarColor != -1) {
            toolbar.setBackgroundResource(toolbarColor);
        }
        toolbar.setTitleTextColor(titleColor == ZColor.BLACK ? Color.BLACK : Color.WHITE);
        root.addView(toolbar);
        final GridView grid = new GridView(this);
        grid.setNumColumns(getIntent().getIntExtra(EXTRA_COUNT, 2));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        grid.setAdapter(new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(ZGridActivity.this);
                    int size = getResources().getDisplayMetrics().widthPixels / grid.getNumColumns();
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                showFrame(cell, getItem(position), placeholder);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(ZGridActivity.this, ZGalleryActivity.class);
            intent.putExtra(EXTRA_IMAGES, images);
            intent.putExtra(ZGalleryActivity.EXTRA_POSITION, position);
            startActivity(intent);
        });
    }

    /** Shows the placeholder, then the file's first frame once it is read off the main thread. */
    static void showFrame(final ImageView view, final String path, int placeholder) {
        view.setTag(path);
        if (placeholder != -1) {
            view.setImageResource(placeholder);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        FRAMES.execute(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final Bitmap shown = frame;
            main.post(() -> {
                if (shown != null && path.equals(view.getTag())) {
                    view.setImageBitmap(shown);
                }
            });
        });
    }
}
