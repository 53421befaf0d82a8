/*
 * Exercises the in-app browser: BrowserActivity hosts a BrowserFragment whose WebView is inspected
 * through ShadowWebView. The tests call the fragment's WebViewClient, WebChromeClient and
 * JavaScript bridge directly, as a real page would, and check the toolbar buttons, the progress
 * bar, links handed to other apps, the no-network dialog and the Download/Play dialog. Work posted
 * to the main looper only runs when idle() is called, and dialogs are found through ShadowDialog.
 * Video detection is checked against a local GraphStandIn server, whose served file length is
 * compared with the stub file on disk.
 */
package com.exam.myvids.module.browser;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.module.preparedownload.PrepareDownloadDialog;
import com.exam.myvids.module.videoplayback.VidPlayback2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private BrowserActivity activity;
    private BrowserFragment fragment;
    private ShadowWebView web;

    @Before
    public void startBrowser() {
        // setup() takes the activity through create, start and resume, so the fragment and its
        // WebView exist when the test begins.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        fragment = (BrowserFragment) activity.getSupportFragmentManager().findFragmentByTag(BrowserFragment.TAG);
        web = shadowOf(fragment.webView);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including callbacks posted by background
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest dialog only while it is still showing, so one that was dismissed reads as
     * null.
     */
    private static Dialog latestShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensStartPageAndNavigatesItsHistory() {
        // The WebView loads the start page as soon as the activity is set up.
        assertEquals("https://m.facebook.com/", web.getLastLoadedUrl());
        assertEquals(activity.getString(R.string.cate_item_browser), activity.getTitle().toString());
        assertNotNull(activity.getSupportActionBar());

        // The shadow has no history until entries are pushed. These two give back and forward
        // something to move through.
        web.pushEntryToHistory("https://m.facebook.com/");
        web.pushEntryToHistory("https://m.facebook.com/watch/");
        activity.findViewById(R.id.image_button_backward).performClick();
        assertEquals(1, web.getGoBackInvocations());
        activity.findViewById(R.id.image_button_forward).performClick();
        assertEquals(1, web.getGoForwardInvocations());
        activity.findViewById(R.id.image_button_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());

        // The progress bar follows the page and the stop button hides it.
        web.getWebChromeClient().onProgressChanged(fragment.webView, 40);
        assertEquals(40, fragment.progressBar.getProgress());
        assertTrue(fragment.progressBar.isShown());
        activity.findViewById(R.id.image_button_stop).performClick();
        assertTrue(!fragment.progressBar.isShown());

        // The back key walks the page history while there is one.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
    }

    @Test
    public void youtubeLinkOpensOutsideAndDnsErrorOffersRetry() {
        WebViewClient client = web.getWebViewClient();
        // A page start on an ordinary site opens no other activity.
        client.onPageStarted(fragment.webView, "https://m.facebook.com/groups/", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A YouTube URL makes the fragment start an ACTION_VIEW intent for that URL instead of
        // loading it.
        client.onPageStarted(fragment.webView, "https://m.youtube.com/watch?v=abc", null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://m.youtube.com/watch?v=abc"), view.getData());

        // The page itself failed (a main-frame request), as a real WebView reports it.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://m.facebook.com/") : Boolean.TRUE);
        // A timeout brings up no dialog. Only a host lookup failure shows the no-network dialog.
        client.onReceivedError(fragment.webView, mainFrame, error(WebViewClient.ERROR_TIMEOUT));
        assertNull(latestShowing());
        client.onReceivedError(fragment.webView, mainFrame, error(WebViewClient.ERROR_HOST_LOOKUP));
        Dialog dialog = latestShowing();
        assertEquals(activity.getString(R.string.sdk_no_network_title), text(dialog, R.id.text_view_title));
        // The reload count is taken just before the tap, so the check does not depend on reloads
        // made earlier.
        int reloads = web.getReloadInvocations();
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertTrue(!activity.isFinishing());
    }

    /**
     * A minimal error object that returns only the given code and a matching description.
     */
    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "error " + code;
            }
        };
    }

    /** Calls the page's bridge as the injected script does and waits for the Download/Play dialog. */
    private Dialog detect(String url) throws InterruptedException {
        // The injected script calls the bridge under the name "android", so the test fetches that
        // object and calls vidDetected as the page would.
        Object bridge = web.getJavascriptInterface("android");
        ((BrowserFragment.JsBridge) bridge).vidDetected(url);
        // The dialog appears only after work off the main looper finishes, so this polls up to 500
        // times, 10 ms apart, about five seconds, idling the looper each time.
        for (int i = 0; i < 500; i++) {
            idle();
            Dialog dialog = latestShowing();
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog for " + url);
    }

    @Test
    public void detectedVideoIsProbedAndOffersDownloadAndPlay() throws Exception {
        // GraphStandIn.start() returns the local server's base URL, and this path serves the stub
        // clip.
        String url = GraphStandIn.start() + "/files/clip1.mp4";
        Dialog dialog = detect(url);
        assertEquals(activity.getString(R.string.dialog_detect_download_title), text(dialog, R.id.text_view_title));
        assertEquals(activity.getString(R.string.dialog_detect_download_button_download), text(dialog, R.id.button_negative));
        // In this dialog Download is the negative button and Play is the positive one.
        dialog.findViewById(R.id.button_negative).performClick();
        // downloadInfo holds the probed size in extraLongs[0], the extension in extraStringList[0]
        // and the source URL in extraStrings[0]. The size must equal the stub file's length on
        // disk.
        assertEquals(new File("stubs/data/graph/files/clip1.mp4").length(), fragment.downloadInfo.extraLongs[0]);
        assertEquals("mp4", fragment.downloadInfo.extraStringList[0]);
        assertEquals(url, fragment.downloadInfo.extraStrings[0]);
        idle();
        assertTrue(!dialog.isShowing());
        PrepareDownloadDialog prepare = (PrepareDownloadDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(PrepareDownloadDialog.TAG);
        assertNotNull(prepare);
        // Dismissing the prepare dialog clears the way, so the second detection shows a new
        // Download/Play dialog.
        prepare.dismiss();
        idle();

        dialog = detect(url);
        assertEquals(activity.getString(R.string.dialog_detect_download_button_play), text(dialog, R.id.button_positive));
        dialog.findViewById(R.id.button_positive).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VidPlayback2Activity.class.getName(), play.getComponent().getClassName());
        // Play opens VidPlayback2Activity with the video URL as the intent data.
        assertEquals(Uri.parse(url), play.getData());
    }
}
