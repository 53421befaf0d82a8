/*
 * Runs the Graph caller threads (four video tasks, three page fetchers and AvatarCoverThread)
 * against GraphStandIn and records their callbacks in two shared lists. Each thread is started and
 * joined, and then the main looper is idled, so that callbacks posted to it run before any
 * assertion. Listeners add failures to errors and results to loaded, where a list is always
 * followed by its cursor: index 0 is the items and index 1 the cursor. One test expects every
 * caller to fail with an expired token; the other follows cursors through the timeline and a
 * page's videos.
 */
package com.exam.myvids.module.login;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.module.fetchpagelist.PageListCallback;
import com.exam.myvids.module.fetchpagelist.basic.BasicPageFetcher;
import com.exam.myvids.module.fetchpagelist.category.CategoryPageFetcher;
import com.exam.myvids.module.fetchpagelist.timed.TimedPageFetcher;
import com.exam.myvids.module.fetchvideolist.FetchVideoListView;
import com.exam.myvids.module.fetchvideolist.timeline.TimelineVideoTask;
import com.exam.myvids.module.fetchvideolist.uploadfeed.UploadedVideoFeedTask;
import com.exam.myvids.module.fetchvideolist.uploadlist.UploadedVideoListTask;
import com.exam.myvids.module.fetchvideolist.uploadpage.UploadedVideoPageTask;
import com.exam.myvids.rest.object.RESTAvatarCoverRes;
import com.exam.myvids.rest.object.RESTPageInfoRes;
import com.exam.myvids.rest.object.RESTVideoInfoRes;
import com.example.sdkgeneral.connection.HttpResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video tasks, page fetchers and AvatarCoverThread against the Graph stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GraphCallersTest {
    private Context context;
    /**
     * Each test method runs on a new instance, so these lists start empty; within a test, loaded
     * is cleared before each run.
     */
    private final List<HttpResult> errors = new ArrayList<>();
    private final List<Object> loaded = new ArrayList<>();

    /**
     * Adds the videos and then the first cursor; the third argument is not recorded.
     */
    private final FetchVideoListView videoView = new FetchVideoListView() {
        @Override
        public void onVideosLoaded(ArrayList<RESTVideoInfoRes> videos, String nextCursor, String nextCursorParam) {
            loaded.add(videos);
            loaded.add(nextCursor);
        }

        @Override
        public void onError(HttpResult httpResult) {
            errors.add(httpResult);
        }
    };

    /**
     * Same layout as the video listener: items, then the first cursor.
     */
    private final PageListCallback pageView = new PageListCallback() {
        @Override
        public void onPagesLoaded(ArrayList<RESTPageInfoRes> items, String nextCursor, String nextCursorExtra) {
            loaded.add(items);
            loaded.add(nextCursor);
        }

        @Override
        public void onError(HttpResult errorResponse) {
            errors.add(errorResponse);
        }
    };

    /**
     * The avatar result adds a single entry with no cursor.
     */
    private final AvatarCoverThread.AvatarCoverListener avatarView = new AvatarCoverThread.AvatarCoverListener() {
        @Override
        public void onSuccess(RESTAvatarCoverRes resp) {
            loaded.add(resp);
        }

        @Override
        public void onError(HttpResult error) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() {
        GraphStandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * join() waits for the thread's request to finish; idle() then runs the callbacks it posted to
     * the main looper.
     */
    private void run(Thread thread) throws InterruptedException {
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every caller is created with a null second argument; the page task also takes page id 2001
     * and "2.8", as in the cursor test.
     */
    private List<Thread> allCallers() {
        List<Thread> threads = new ArrayList<>();
        TimelineVideoTask timeline = new TimelineVideoTask(context, null);
        timeline.listener = videoView;
        UploadedVideoFeedTask feed = new UploadedVideoFeedTask(context, null);
        feed.listener = videoView;
        UploadedVideoListTask tagged = new UploadedVideoListTask(context, null);
        tagged.listener = videoView;
        UploadedVideoPageTask page = new UploadedVideoPageTask(context, null, "2001", "2.8");
        page.listener = videoView;
        BasicPageFetcher groups = new BasicPageFetcher(context, null);
        groups.listener = pageView;
        CategoryPageFetcher category = new CategoryPageFetcher(context, null);
        category.listener = pageView;
        TimedPageFetcher liked = new TimedPageFetcher(context, null);
        liked.listener = pageView;
        AvatarCoverThread avatar = new AvatarCoverThread(context);
        avatar.listener = avatarView;
        threads.add(timeline);
        threads.add(feed);
        threads.add(tagged);
        threads.add(page);
        threads.add(groups);
        threads.add(category);
        threads.add(liked);
        threads.add(avatar);
        return threads;
    }

    @Test
    public void anExpiredTokenReachesEveryCallersErrorBranchWithTheHttpResult() throws Exception {
        // The token is stored before any caller runs.
        AppPrefs.setFacebookAccessToken(context, GraphStandIn.expiredToken());
        for (Thread caller : allCallers()) {
            run(caller);
        }
        assertTrue(loaded.isEmpty());
        // Eight errors means exactly one per thread returned by allCallers.
        assertEquals(8, errors.size());
        for (HttpResult error : errors) {
            // Each error must carry status 400 with "expired" in its body.
            assertTrue(error.statusCode == 400 && error.errorBody.contains("expired"));
        }
    }

    @Test
    public void theTimelineKeepsOnlyVideosAndHandsOnTheNextLink() throws Exception {
        AppPrefs.setFacebookAccessToken(context, GraphStandIn.validToken());
        // Starts with "" and reads the next link from loaded.get(1) for the second task.
        TimelineVideoTask first = new TimelineVideoTask(context, "");
        first.listener = videoView;
        run(first);
        // The first feed page of the data holds a video and a status item.
        List<?> videos = (List<?>) loaded.get(0);
        // Only one of the two items survives the filtering.
        assertEquals(1, videos.size());
        assertEquals("1001_5001", ((RESTVideoInfoRes) videos.get(0)).getId());

        TimelineVideoTask second = new TimelineVideoTask(context, (String) loaded.get(1));
        second.listener = videoView;
        // Cleared before the run so that indices 0 and 1 refer to this run only.
        loaded.clear();
        run(second);
        assertEquals("1001_5003", ((RESTVideoInfoRes) ((List<?>) loaded.get(0)).get(0)).getId());

        // A cursor continues a page's video list after it; the last page has no cursor.
        UploadedVideoPageTask page = new UploadedVideoPageTask(context, null, "2001", "2.8");
        page.listener = videoView;
        loaded.clear();
        run(page);
        // The cursor from the first page run is passed into the constructor of the next task.
        UploadedVideoPageTask next = new UploadedVideoPageTask(context, (String) loaded.get(1), "2001", "2.8");
        next.listener = videoView;
        loaded.clear();
        run(next);
        assertEquals("4005", ((RESTVideoInfoRes) ((List<?>) loaded.get(0)).get(0)).getId());
        assertNull(loaded.get(1));
        // No caller reported an error across the four runs.
        assertTrue(errors.isEmpty());
    }
}
