/*
 * Tests LoginActivity under Robolectric on three starts: a first login, a start with an expired
 * stored token, and a start with no active network. The first login feeds the OAuth success
 * redirect straight to the web view's WebViewClient. Each test then reads back what the activity
 * left in AppPrefs and in the preferences file, which dialog it showed, and which activity it
 * started. setUp takes a base address from GraphStandIn before any activity starts, so the profile
 * URLs can be checked against it. Results arrive through the main looper, so the helpers idle it
 * and sleep between checks until they appear.
 */
package com.exam.myvids.module.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.module.cate.CateActivity;
import com.example.sdkgeneral.ui.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Lifetime sent in the redirect's expires_in field, in seconds: the test multiplies it by 1000
     * because the stored expiry is a millisecond timestamp.
     */
    private static final long EXPIRES_IN = 5183999;

    private String base;

    private Context context;

    @Before
    public void setUp() {
        // Runs before each test, so every activity start in a test sees the same base, and the
        // avatar and cover assertions build their expected URLs from it.
        base = GraphStandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void redirectStoresSessionFetchesProfileOpensCateAndNextStartGoesStraightOn() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(web.getLastLoadedUrl().startsWith("https://m.facebook.com/dialog/oauth"));

        String token = GraphStandIn.validToken();
        // before and after bracket the redirect handling, so the stored expiry must fall between
        // before + EXPIRES_IN * 1000 and after + EXPIRES_IN * 1000, whatever instant the activity
        // read the clock at.
        long before = System.currentTimeMillis();
        // The token and expires_in sit in the fragment after '#', between unrelated state and code
        // parameters, so the assertions below show that both are picked out from among the others.
        web.getWebViewClient().onPageFinished(activity.webView,
                "https://www.facebook.com/connect/login_success.html#state=s&access_token=" + token
                        + "&expires_in=" + EXPIRES_IN + "&code=XY");
        long after = System.currentTimeMillis();

        assertEquals(token, AppPrefs.getFacebookAccessToken(context));
        long expiry = expiry();
        assertTrue(expiry >= before + EXPIRES_IN * 1000 && expiry <= after + EXPIRES_IN * 1000);

        // CateActivity is started only after the profile answer comes back through the main
        // looper, so this polls instead of reading the next started activity once.
        Intent next = awaitStarted(activity);
        assertEquals(CateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/files/avatar.png", AppPrefs.getFacebookAvatarUrl(context));
        assertEquals(base + "/files/cover.png", AppPrefs.getFacebookCoverUrl(context));
        assertTrue(activity.isFinishing());

        // A second start in the same test reuses the preferences saved above: with an unexpired
        // token and profile URLs stored, it leaves the web view GONE with nothing loaded and goes
        // straight to CateActivity.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(View.GONE, again.webView.getVisibility());
        assertNull(shadowOf(again.webView).getLastLoadedUrl());
        assertEquals(CateActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void expiredTokenDialogClearsSessionAndRestartsLogin() {
        storeSession(GraphStandIn.expiredToken());
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        // Kept aside so the final check covers this spinner too, even if the field has been
        // replaced by a new dialog by then.
        ProgressDialog spinner = activity.progressDialog;
        CommonDialog dialog = awaitCommonDialog();
        assertEquals(context.getString(R.string.dialog_error_token_expired),
                ((TextView) dialog.findViewById(R.id.text_view_message)).getText().toString());
        // Confirming must wipe the token, read back as an empty string, and the expiry, read as 0
        // rather than expiry()'s -1 default, so the key is rewritten and not removed. It then
        // reloads the login page in the same activity.
        dialog.findViewById(R.id.button_positive).performClick();

        assertEquals("", AppPrefs.getFacebookAccessToken(context));
        assertEquals(0, expiry());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("https://m.facebook.com/dialog/oauth"));
        assertTrue(!spinner.isShowing() && !activity.progressDialog.isShowing() && !activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsNoNetworkDialog() {
        storeSession(GraphStandIn.validToken());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the activity must show the no-network dialog and start
        // nothing, even though a valid session is stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        // Read straight after setup with no polling, so the no-network dialog has to be shown
        // during the start itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        assertEquals(context.getString(R.string.sdk_no_network_message),
                ((TextView) dialog.findViewById(R.id.text_view_message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A stored token with a future expiry and no avatar or cover yet, so the start fetches them. */
    private void storeSession(String token) {
        AppPrefs.setFacebookAccessToken(context, token);
        AppPrefs.setFacebookTokenExpireTime(context, System.currentTimeMillis() + 3600000);
    }

    /**
     * Reads the raw preference with -1 as the default, so a missing key can be told apart from the
     * 0 written when the session is cleared.
     */
    private long expiry() {
        SharedPreferences prefs = context.getSharedPreferences("pref_facebook", Context.MODE_PRIVATE);
        return prefs.getLong("pref_key_facebook_token_expire_time", -1);
    }

    /** The fetch runs on its own thread and answers through the main looper. */
    private Intent awaitStarted(LoginActivity activity) {
        // Up to 500 rounds of 20 ms, about ten seconds, before failing. Each round first drains
        // the main looper so posted results get delivered.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep();
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Same polling as awaitStarted, but it waits for a CommonDialog that is actually showing,
     * since an older or dismissed dialog may still be the latest one.
     */
    private CommonDialog awaitCommonDialog() {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof CommonDialog && latest.isShowing()) {
                return (CommonDialog) latest;
            }
            sleep();
        }
        throw new AssertionError("no dialog shown");
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of letting the wait loop run on with
            // shorter pauses.
            throw new AssertionError(e);
        }
    }
}
