/*
 * Stores four VideoItems through VideoDao with different download states and passwords, each with
 * one frame registered on ShadowMediaMetadataRetriever. It then follows the intents started from
 * MyGalleryActivity: first the ZGridActivity grid, then ZGalleryActivity for a tapped cell. Only
 * the finished items whose password is empty or null are expected in the grid, listed as d then a.
 * Last, it recreates the gallery screen and counts its fragments.
 */
package com.exam.myvids.module.gallery;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.exam.myvids.general.Constants.DownloadStatus;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.mzelzoghbi.zgallery.activities.ZGalleryActivity;
import com.mzelzoghbi.zgallery.activities.ZGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery opens a grid of the finished, unprotected downloads' frames. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Builds an item under dir, inserts it, and returns its file path so that intent extras can be
     * compared against it.
     */
    private String add(File dir, String name, int status, String password) {
        VideoItem item = new VideoItem();
        item.parentDir = dir.getPath();
        item.fileName = name;
        item.title = name;
        item.downloadStatus = status;
        item.password = password;
        ((VideoDao) VideoDaoFactory.newVideoDao()).insert(item);
        // Registers a 16 by 9 frame at time 1 for the item's path, so frame extraction for this
        // file yields a bitmap.
        ShadowMediaMetadataRetriever.addFrame(item.getFilePath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        return item.getFilePath();
    }

    @Test
    public void opensAGridOfTheDoneUnprotectedFilesFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getFilesDir();
        String first = add(dir, "a.mp4", DownloadStatus.DONE.code, "");
        // Expected to be left out because it is not DONE.
        add(dir, "b.mp4", DownloadStatus.DOWNLOADING.code, "");
        // Expected to be left out because it has a non-empty password.
        add(dir, "c.mp4", DownloadStatus.DONE.code, "1234");
        // A null password is expected to count the same as an empty one, so d is listed.
        String second = add(dir, "d.mp4", DownloadStatus.DONE.code, null);

        // The controller is kept so that the screen can be recreated at the end.
        ActivityController<MyGalleryActivity> galleryScreen = Robolectric.buildActivity(MyGalleryActivity.class).setup();
        MyGalleryActivity gallery = galleryScreen.get();
        Intent grid = null;
        // The grid intent arrives only after the gallery's work completes, so the application's
        // shadow is polled up to 100 times at 20 ms.
        for (int i = 0; i < 100 && grid == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(gallery.isFinishing());
        assertEquals(ZGridActivity.class.getName(), grid.getComponent().getClassName());
        // The images extra is expected in the order d then a.
        assertEquals(Arrays.asList(second, first), grid.getSerializableExtra("images"));
        assertEquals(3, grid.getIntExtra("count", 0));

        ZGridActivity screen = Robolectric.buildActivity(ZGridActivity.class, grid).setup().get();
        assertEquals("Gallery", screen.getSupportActionBar().getTitle());
        // Depth-first search of the decor view for the first GridView.
        GridView view = findGrid(screen.getWindow().getDecorView());
        assertEquals(3, view.getNumColumns());
        // One child is expected per image.
        assertEquals(2, view.getChildCount());
        // Cell 1 corresponds to the second image, a.mp4.
        ImageView cell = (ImageView) view.getChildAt(1);
        for (int i = 0; i < 100 && !(cell.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A width of 16 shows that the bitmap on screen is the frame registered in add().
        assertEquals(16, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());

        // Clicking position 1 must open the viewer, which then takes a.mp4 as its title.
        view.performItemClick(cell, 1, 1);
        Intent item = shadowOf(app).getNextStartedActivity();
        assertEquals(ZGalleryActivity.class.getName(), item.getComponent().getClassName());
        ZGalleryActivity viewer = Robolectric.buildActivity(ZGalleryActivity.class, item).setup().get();
        assertEquals("a.mp4", viewer.getTitle().toString());

        // Recreated (after a rotation), the screen keeps its restored fragment and adds no second one.
        assertEquals(1, galleryScreen.recreate().get().getSupportFragmentManager().getFragments().size());
        // Drains any intent the recreated screen starts, waiting at most 100 polls; nothing is
        // asserted about it.
        for (int i = 0; i < 100 && shadowOf(app).getNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static GridView findGrid(android.view.View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
