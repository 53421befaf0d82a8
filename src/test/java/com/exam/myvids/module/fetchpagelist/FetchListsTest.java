/*
 * Robolectric tests that start the page-list and video-list activities against GraphStandIn, then
 * check each laid-out row against the served data, tap rows, press refresh and drive the error
 * dialogs. The shared nodes field holds the "nodes" object of GraphStandIn.data(), so every
 * expected name, category, title and time is read from the same data the lists are fetched from.
 * Loads and thumbnails finish off the main thread and post back to the main looper. For that
 * reason every check goes through waitForRows or waitUntil, which keep laying out the list and
 * advancing the looper until a condition holds or ten seconds pass. startPages and startVideos
 * build the intent extras each activity reads at setup.
 */
package com.exam.myvids.module.fetchpagelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.general.Constants;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.module.fetchvideolist.FetchVideoListActivity;
import com.exam.myvids.module.fetchvideolist.FetchVideoListView;
import com.exam.myvids.module.fetchvideolist.timeline.TimelineVideoTask;
import com.exam.myvids.module.login.LoginActivity;
import com.exam.myvids.rest.object.RESTVideoInfoRes;
import com.example.sdkgeneral.connection.HttpResult;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page and video lists against the Graph stand-in (stubs/host). */
@RunWith(RobolectricTestRunner.class)
public class FetchListsTest {

    /**
     * Node objects keyed by id, read by every test and by video() to derive expected values.
     */
    private JsonNode nodes;

    @Before
    public void setUp() {
        // Each test begins with a valid token in AppPrefs; the expired-token test overwrites it
        // before building any screen.
        GraphStandIn.start();
        nodes = GraphStandIn.data().get("nodes");
        AppPrefs.setFacebookAccessToken(RuntimeEnvironment.getApplication(), GraphStandIn.validToken());
    }

    @Test
    public void eachPageCategoryListsItsPagesUntilTheLastAndRefreshStartsOver() {
        // Each case pairs a nav item with the edge list whose order the rows must follow: row i is
        // expected to show the node named by the i-th id.
        Object[][] cases = {
                {Constants.NavItem.PAGE, nodes.get("1001").get("edges").get("likes")},
                {Constants.NavItem.GROUP, nodes.get("1001").get("edges").get("groups")},
                {Constants.NavItem.FUNNY, nodes.get("YOUR_PAGE_ID").get("edges").get("likes")},
        };
        for (Object[] c : cases) {
            // The title extra must come back unchanged as the action bar title.
            FetchPageListActivity activity = startPages((Constants.NavItem) c[0], "Lists");
            assertEquals("Lists", activity.getSupportActionBar().getTitle());
            JsonNode ids = (JsonNode) c[1];
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // The stand-in pages by 2: laying out the short list scrolls to its end and loads on.
            waitForRows(list, ids.size());
            for (int i = 0; i < ids.size(); i++) {
                JsonNode page = nodes.get(ids.get(i).asText());
                View row = row(list, i);
                assertEquals(page.get("name").asText(), text(row, R.id.text_view_title));
                // path() with a default of "" means a node without a category expects an empty
                // category text rather than failing the lookup.
                assertEquals(page.path("category").asText(""), text(row, R.id.text_view_cate));
                ImageView thumb = row.findViewById(R.id.image_view_thumbnail);
                // Thumbnails arrive asynchronously, so each row is polled until its image view
                // holds a drawable.
                waitUntil(() -> thumb.getDrawable() != null);
            }
            // Once every page is in, no request may still be running, so the loading indicator
            // must be hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());

            // assertNotSame compares identity: refresh must install a new adapter, which then
            // reloads from the first page, so row 0 again shows the first id's name.
            RecyclerView.Adapter old = list.getAdapter();
            activity.findViewById(R.id.fab_refresh).performClick();
            assertNotSame(old, list.getAdapter());
            waitForRows(list, ids.size());
            assertEquals(nodes.get(ids.get(0).asText()).get("name").asText(), text(row(list, 0), R.id.text_view_title));
        }
    }

    @Test
    public void tappingAGroupOpensItsVideosWhichV28RejectsAndV23Loads() {
        FetchPageListActivity pages = startPages(Constants.NavItem.GROUP, "Groups");
        RecyclerView list = pages.findViewById(R.id.recycler_view);
        // The expected row count is the size of node 1001's groups edge.
        waitForRows(list, nodes.get("1001").get("edges").get("groups").size());
        row(list, 0).performClick();
        // The click is only recorded, not launched; its intent is reused at the setup below to
        // build the video list directly.
        Intent intent = shadowOf(pages).getNextStartedActivity();
        JsonNode group = nodes.get("3001");
        assertEquals(FetchVideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(group.get("name").asText(), intent.getStringExtra("fetchVideoListTitle"));
        assertEquals("3001", intent.getStringExtra("fetchVideoListPageId"));
        // Only the suffix is compared: the backdrop extra must end with node 3001's cover source.
        assertTrue(intent.getStringExtra("fetchVideoListBackDropUrl").endsWith(group.get("cover").get("source").asText()));

        FetchVideoListActivity videos = Robolectric.buildActivity(FetchVideoListActivity.class, intent).setup().get();
        RecyclerView grid = videos.findViewById(R.id.recycler_view);
        // Exactly one video row is expected, titled with node 4006's description.
        waitForRows(grid, 1);
        assertEquals(nodes.get("4006").get("description").asText(), text(row(grid, 0), R.id.text_view_title));
    }

    @Test
    public void eachVideoCategoryListsItsVideosUntilTheLastAndRefreshStartsOver() throws Exception {
        // Each case is a nav item, a page id (null for the user's own lists) and the ordered ids
        // of the rows; ids containing an underscore are feed items that video() finds in node
        // 1001's feed.
        Object[][] cases = {
                {Constants.NavItem.TIMELINE, null, new String[]{"1001_5001", "1001_5003", "1001_5005"}},
                {Constants.NavItem.UPLOADED, null, new String[]{"4001", "4007"}},
                {Constants.NavItem.TAGGED, null, new String[]{"4002"}},
                {Constants.NavItem.PAGE, "2001", new String[]{"4003", "4004", "4005"}},
                // No story, description, name or from: an empty title.
                {Constants.NavItem.PAGE, "2003", new String[]{"4008"}},
        };
        // Times in the data are parsed with a numeric zone offset and formatted in the default
        // zone and locale, giving the exact text each cell must show.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat shown = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aa");
        for (Object[] c : cases) {
            FetchVideoListActivity activity = startVideos((Constants.NavItem) c[0], (String) c[1]);
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            String[] ids = (String[]) c[2];
            waitForRows(grid, ids.length);
            for (int i = 0; i < ids.length; i++) {
                JsonNode video = video(ids[i]);
                View cell = row(grid, i);
                assertEquals(title(video), text(cell, R.id.text_view_title));
                // The page videos carry only updated_time (e.g. 12:00, shown as 12:00 PM).
                String time = video.path(c[1] == null ? "created_time" : "updated_time").asText();
                // parse can throw ParseException, which is why this test declares throws
                // Exception.
                assertEquals(shown.format(iso.parse(time)), text(cell, R.id.text_view_time));
                ImageView thumb = cell.findViewById(R.id.image_view_thumbnail);
                waitUntil(() -> thumb.getDrawable() != null);
            }
            RecyclerView.Adapter old = grid.getAdapter();
            activity.findViewById(R.id.fab_refresh).performClick();
            assertNotSame(old, grid.getAdapter());
            waitForRows(grid, ids.length);
            assertEquals(title(video(ids[0])), text(row(grid, 0), R.id.text_view_title));
        }
    }

    @Test
    public void tappingAVideoEndsAtTheDetectErrorDialog() {
        // The uploaded list holds two videos; the first is tapped.
        FetchVideoListActivity activity = startVideos(Constants.NavItem.UPLOADED, null);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitForRows(grid, 2);
        row(grid, 0).performClick();
        // Idling runs the work the click posted, so the dialog is already shown when it is read
        // back.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_error_detect_title), text(dialog, R.id.text_view_title));
        assertEquals(activity.getString(R.string.dialog_error_detect_content), text(dialog, R.id.text_view_message));
    }

    @Test
    public void newsfeedShowsItsUnavailableDialogAndStopsLoading() {
        FetchVideoListActivity activity = startVideos(Constants.NavItem.NEWSFEED, null);
        // No wait is needed here: the dialog is already showing right after setup, the indicator
        // is hidden and the refresh button stays visible.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_error_newsfeed_loading_content), text(dialog, R.id.text_view_message));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_refresh).getVisibility());
    }

    @Test
    public void anUnsupportedRequestIsRetriedOnlyForPagesOnV28ThenOffersRetry() {
        // The page list falls back to v2.3 on its first load; a further rejection, or one for a
        // list that sends no version, gives the retry dialog instead of the same request again.
        Object[][] cases = {{Constants.NavItem.PAGE, "3001", 1}, {Constants.NavItem.UPLOADED, null, 2}};
        for (Object[] c : cases) {
            FetchVideoListActivity activity = startVideos((Constants.NavItem) c[0], (String) c[1]);
            waitForRows(activity.findViewById(R.id.recycler_view), (int) c[2]);
            // The rejection is built by hand and passed straight to onError, so no request is sent
            // for it.
            HttpResult unsupported = new HttpResult();
            unsupported.statusCode = 400;
            unsupported.errorBody = "{\"error\":{\"message\":\"Unsupported get request.\",\"code\":100}}";
            activity.onError(unsupported);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.dialog_error_loading_content), text(dialog, R.id.text_view_message));
            // Dismissed so that this case's dialog is not left showing while the next case runs.
            dialog.dismiss();
        }
    }

    @Test
    public void aTimelineBodyWithoutADataListEndsAsAnEmptyPage() {
        // A paging link whose body holds no data list (here the user node itself).
        TimelineVideoTask task = new TimelineVideoTask(RuntimeEnvironment.getApplication(),
                GraphStandIn.start() + "/me?access_token=" + GraphStandIn.validToken());
        // Each callback adds one entry: onVideosLoaded adds a list of its three arguments and
        // onError adds the result itself.
        List<Object> got = new ArrayList<>();
        task.listener = new FetchVideoListView() {
            @Override
            public void onVideosLoaded(ArrayList<RESTVideoInfoRes> videos, String next, String previous) {
                got.add(Arrays.asList(videos, next, previous));
            }

            @Override
            public void onError(HttpResult httpResult) {
                got.add(httpResult);
            }
        };
        // run() executes the task on the test thread instead of starting it; idle() then delivers
        // whatever it posted to the main looper.
        task.run();
        idle();
        // Exactly one onVideosLoaded call with videos, next and previous all null is expected, and
        // no onError.
        assertEquals(Arrays.asList(Arrays.asList(null, null, null)), got);
    }

    @Test
    public void anExpiredTokenLeadsBackToLoginFromBothLists() {
        // Suppliers defer building each screen until the expired token has been stored for that
        // iteration.
        List<Supplier<Activity>> screens = Arrays.asList(
                () -> startPages(Constants.NavItem.PAGE, "Pages"), () -> startVideos(Constants.NavItem.TIMELINE, null));
        for (Supplier<Activity> start : screens) {
            AppPrefs.setFacebookAccessToken(RuntimeEnvironment.getApplication(), GraphStandIn.expiredToken());
            Activity screen = start.get();
            String expired = screen.getString(R.string.dialog_error_token_expired);
            // Polls until the latest dialog is showing and carries the expired-token message.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && expired.equals(text(ShadowDialog.getLatestDialog(), R.id.text_view_message)));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The positive button must close the dialog, start LoginActivity with the flag false
            // and leave the stored token null or empty.
            dialog.findViewById(R.id.button_positive).performClick();
            assertFalse(dialog.isShowing());
            Intent login = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertFalse(login.getBooleanExtra("key_go_to_mainpage_after_login", true));
            String token = AppPrefs.getFacebookAccessToken(screen);
            assertTrue(token == null || token.isEmpty());
        }
    }

    /**
     * Sends the nav item's code and the title as the extras the page list reads.
     */
    private FetchPageListActivity startPages(Constants.NavItem item, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchPageListActivity.class)
                .putExtra("facebookCategoryKey", item.code)
                .putExtra("fetchPageListTitle", title);
        return Robolectric.buildActivity(FetchPageListActivity.class, intent).setup().get();
    }

    /**
     * The enum name serves as the title; pageId may be null, and the extra then reads back as
     * null.
     */
    private FetchVideoListActivity startVideos(Constants.NavItem item, String pageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchVideoListActivity.class)
                .putExtra("facebookCategoryKey", item.code)
                .putExtra("fetchVideoListTitle", item.name())
                .putExtra("fetchVideoListPageId", pageId);
        return Robolectric.buildActivity(FetchVideoListActivity.class, intent).setup().get();
    }

    /** A video item of the data: a node, or an item of the user's feed. */
    private JsonNode video(String id) {
        // Ids of nodes resolve directly; any other id is looked up in node 1001's feed, and an
        // unknown id fails the test.
        if (nodes.has(id)) return nodes.get(id);
        for (JsonNode item : nodes.get("1001").get("edges").get("feed")) {
            if (item.get("id").asText().equals(id)) return item;
        }
        throw new AssertionError(id);
    }

    /**
     * Mirrors the title the cells are expected to show: the first non-empty of story, description
     * or name, else from.name. For 4008, which has none, path() yields missing nodes and the title
     * is "".
     */
    private static String title(JsonNode video) {
        for (String field : new String[]{"story", "description", "name"}) {
            // get() is used only after path() has shown the field is present and non-empty.
            if (!video.path(field).asText("").isEmpty()) return video.get(field).asText();
        }
        return video.path("from").path("name").asText();
    }

    /** Lays the list out (as a frame would) until it holds count rows and no request is running. */
    private static void waitForRows(RecyclerView list, int count) {
        // Measuring and laying out at a fixed 480 by 4000 on every poll binds the rows, so row()
        // can find their holders.
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            View root = list.getRootView();
            // The indicator check keeps a load that is still in flight from passing with a partial
            // count.
            return list.getAdapter().getItemCount() == count
                    && root.findViewById(R.id.loading_indicator).getVisibility() == View.GONE;
        });
        // A last idle flushes callbacks posted after the condition held; the count is checked
        // again afterwards.
        idle();
        assertEquals(count, list.getAdapter().getItemCount());
    }

    private static View row(RecyclerView list, int position) {
        // A null holder means that position has not been bound by a layout.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A Dialog is not a View, hence this overload.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fetchers and Picasso work on their own threads and post back to the main looper; the
     * clock moves on too, as Picasso's dispatcher delivers its batches after a delay.
     */
    private static void waitUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, independent of the looper clock that idleFor advances.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor moves the looper clock on 50 ms and runs any tasks due by then; the sleep
            // gives the worker threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
