/*
 * Runs FacebookGraphClient against GraphStandIn, started before each test, and compares each
 * parsed response with GraphStandIn.data(), where node 1001 is the user whose edges list likes,
 * groups, feed and videos. The first test walks every endpoint and both paging styles: an after
 * cursor passed back in the query parameters, and a full next URL fetched with getTimelinePage.
 * The other two tests check the failure shape of ApiResponse, which is null data with the status
 * and error body kept in result. They cover a Graph error and a URL that never reaches the
 * network.
 */
package com.exam.myvids.rest.graph;

import android.app.Application;

import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.rest.object.RESTPageRes;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.exam.myvids.rest.object.RESTTimelineRes;
import com.exam.myvids.rest.object.RESTUploadedRes;
import com.exam.myvids.rest.object.RESTVideoInfoRes;
import com.example.sdkgeneral.connection.ApiConstants;
import com.example.sdkgeneral.connection.ApiResponse;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacebookGraphClientTest {
    private FacebookGraphClient client;
    /**
     * The JSON of node 1001, the user whose edges the calls read.
     */
    private JsonNode me;

    @Before
    public void setUp() {
        GraphStandIn.start();
        client = new FacebookGraphClient(RuntimeEnvironment.getApplication());
        me = GraphStandIn.data().get("nodes").get("1001");
    }

    private static RESTQueryParams params(String token, String after) {
        RESTQueryParams params = new RESTQueryParams();
        // One field list serves every call; only the token and the after cursor vary.
        params.fields = "id,name,picture,created_time,updated_time,description,source,type,from,cover";
        params.accessToken = token;
        params.after = after;
        return params;
    }

    private List<String> expectedIds(String edge, int from, int to) {
        List<String> ids = new ArrayList<>();
        // Collects entries from inclusive to exclusive; for example expectedIds("feed", 2, 4)
        // gives entries 2 and 3, the second page. An entry is either a plain id string or an
        // object holding an id.
        for (int i = from; i < to; i++) {
            JsonNode item = me.get("edges").get(edge).get(i);
            ids.add(item.isTextual() ? item.asText() : item.get("id").asText());
        }
        return ids;
    }

    private static List<String> videoIds(List<RESTVideoInfoRes> videos) {
        List<String> ids = new ArrayList<>();
        for (RESTVideoInfoRes video : videos) ids.add(video.getId());
        return ids;
    }

    @Test
    public void eachCallParsesItsDataAndTheNextPageFollowsTheCursor() {
        String token = GraphStandIn.validToken();
        String avatar = client.getAvatarCover(params(token, null)).data.getPicture().getData().getUrl();
        // The data keeps the picture URL without the base, and the client is expected to return it
        // with graphBaseUrl in front.
        assertEquals(FacebookGraphClient.graphBaseUrl + me.get("picture").get("data").get("url").asText(), avatar);

        RESTPageRes likes = client.getLikedPages(params(token, null)).data;
        assertEquals(me.get("edges").get("likes").get(1).asText(), likes.getData().get(1).getId());
        // The first page holds entries 0 and 1, so the page fetched with its after cursor starts
        // at entry 2.
        RESTPageRes moreLikes = client.getLikedPages(params(token, likes.getPaging().getCursors().getAfter())).data;
        assertEquals(expectedIds("likes", 2, 3).get(0), moreLikes.getData().get(0).getId());
        // A null after cursor marks the last page.
        assertNull(moreLikes.getPaging().getCursors().getAfter());
        RESTPageRes groups = client.getGroups(params(token, null)).data;
        assertEquals(me.get("edges").get("groups").size(), groups.getData().size());

        RESTTimelineRes feed = client.getFeed(params(token, null)).data;
        assertEquals(expectedIds("feed", 0, 2), videoIds(feed.getData()));
        // The timeline pages by a complete next URL rather than by a cursor.
        RESTTimelineRes feed2 = client.getTimelinePage(feed.getPaging().getNext()).data;
        assertEquals(expectedIds("feed", 2, 4), videoIds(feed2.getData()));

        RESTUploadedRes uploaded = client.getUploadedVideosForMe(params(token, null)).data;
        assertEquals(expectedIds("videos/uploaded", 0, 2), videoIds(uploaded.getData()));
        RESTVideoInfoRes tagged = client.getTaggedVideos(params(token, null)).data.getData().get(0);
        JsonNode taggedNode = GraphStandIn.data().get("nodes").get(expectedIds("videos/tagged", 0, 1).get(0));
        assertEquals(taggedNode.get("from").get("name").asText(), tagged.getFrom().getName());
        RESTUploadedRes page = client.getUploadedVideos(params(token, null), "2001", "2.8").data;
        RESTUploadedRes page2 = client.getUploadedVideos(params(token, page.getPaging().getCursors().getAfter()), "2001", "2.8").data;
        // Node 2001's uploads come two per page: 4003 and 4004, then 4005 on the page reached
        // through the cursor.
        assertEquals(Arrays.asList("4003", "4004", "4005"),
                Arrays.asList(page.getData().get(0).getId(), page.getData().get(1).getId(), page2.getData().get(0).getId()));

        // A group's videos are unknown to v2.8 and found on v2.3, the fallback the video list makes.
        ApiResponse<RESTUploadedRes> group = client.getUploadedVideos(params(token, null), "3001", "2.8");
        // A failed call still returns an ApiResponse, with the status and raw body held in result.
        assertEquals(400, group.result.statusCode);
        assertTrue(group.result.errorBody.contains("Unsupported get request"));
        assertEquals(1, client.getUploadedVideos(params(token, null), "3001", "2.3").data.getData().size());
    }

    @Test
    public void anExpiredTokenGivesStatus400AndTheGraphErrorBodyOnEveryCall() {
        RESTQueryParams p = params(GraphStandIn.expiredToken(), null);
        // Covers every call the tests use, including getTimelinePage with a URL built from the
        // expired token's query string, so none can bypass the error path.
        List<ApiResponse<?>> responses = Arrays.<ApiResponse<?>>asList(client.getAvatarCover(p),
                client.getUploadedVideos(p, "2001", "2.8"),
                client.getTimelinePage(FacebookGraphClient.graphBaseUrl + "/v2.3/me/feed" + p.toQueryString()),
                client.getFeed(p), client.getUploadedVideosForMe(p), client.getTaggedVideos(p),
                client.getLikedPages(p), client.getGroups(p), client.getPageLikes(p));
        for (ApiResponse<?> response : responses) {
            assertNull(response.data);
            assertEquals(400, response.result.statusCode);
            assertTrue(response.result.errorBody.contains("OAuthException"));
            // The Graph error body reaches the caller unparsed, keeping both the error type and
            // its message.
            assertTrue(response.result.errorBody.contains("Session has expired"));
        }
    }

    @Test
    public void aRequestThatFailsBeforeAnyResponseStillCarriesAnHttpResult() {
        // The string is not a URL, so the request fails before anything is sent.
        ApiResponse<RESTTimelineRes> response = client.getTimelinePage("not a url");
        assertNull(response.data);
        assertEquals(ApiConstants.ErrorType.INVALID_URL.code, response.resultCode);
        // The INVALID_URL code is stored both as resultCode and as result's status, so a caller
        // reading either one sees the failure.
        assertEquals(ApiConstants.ErrorType.INVALID_URL.code, response.result.statusCode);
    }
}
