/*
 * Signs the user in to Facebook, then stores the token, its expiry and the profile avatar and
 * cover URLs in app preferences before opening CateActivity. startLogin uses useWebLogin to pick
 * one of two paths: an embedded WebView that loads the OAuth dialog and reads the token from the
 * redirect URL, or the Facebook SDK LoginManager with loginCallback. Both paths end in isLoggedIn,
 * which accepts a non-empty token with a future expiry. It then either fetches the avatar and
 * cover through fetchAvatarAndCover or goes straight to navigateAfterLogin, which finishes the
 * activity. Failures show dialogs whose two buttons either finish the activity or retry the step.
 */
package com.exam.myvids.module.login;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.cate.CateActivity;
import com.exam.myvids.rest.object.RESTAvatarCoverRes;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.connection.ApiConstants;
import com.example.sdkgeneral.connection.HttpResult;
import com.example.sdkgeneral.util.DateUtil;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.example.sdkgeneral.util.NetworkUtil;
import com.example.sdkgeneral.util.ToastUtil;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the native login button is routed through this class's onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Shown only on the web path and hidden again by isLoggedIn once a valid token is found.
     */
    WebView webView;

    private Toolbar toolbar;

    /**
     * Container for the native login button and label, shown only when useWebLogin is false.
     */
    private View appLoginLayout;

    private TextView labelView;

    private Button loginButton;

    /**
     * Created only in the native branch of startLogin; onActivityResult relays SDK login results
     * through it.
     */
    private CallbackManager callbackManager;
    /**
     * Recreated on each startLogin call and shared by isLoggedIn, the WebView callbacks and
     * navigateAfterLogin, which show and dismiss the same instance.
     */
    ProgressDialog progressDialog;

    private AccessTokenTracker accessTokenTracker;

    /**
     * Read permissions requested by the native login button; the web path requests its scope
     * through the dialog URL instead.
     */
    private String[] permissions = new String[] {
            "user_friends",
            "email",
            "user_videos",
            "user_likes",
            "user_posts",
            "user_managed_groups"
    };
    /**
     * Chooses the branch in startLogin, isLoggedIn and fetchAvatarAndCover. It must keep the same
     * value across them, because each branch uses views and objects that only the matching
     * startLogin branch sets up.
     */
    private boolean useWebLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar);

        webView = findViewById(R.id.web_view);

        appLoginLayout = findViewById(R.id.app_login_layout);

        labelView = findViewById(R.id.text_view_label);
        loginButton = findViewById(R.id.button_login);

        // Runs after every view field is bound, since startLogin and isLoggedIn use them right
        // away.
        startLogin();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes navigateAfterLogin read the extras of the newest
        // launch rather than the one that created the activity.
        setIntent(intent);
    }

    /**
     * Called from onCreate and again from the token-expired dialog after the stored token has been
     * cleared, so it must work on an activity that already has views and a dialog.
     */
    void startLogin() {
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getString(R.string.dialog_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // The dialog goes up before the login check; isLoggedIn, the page callbacks and
        // navigateAfterLogin take it down again.
        DialogUtil.showDialogSafely(this, progressDialog);

        // On success isLoggedIn itself moves on to the fetch or to navigation, so only the
        // logged-out case needs setup here.
        if (!isLoggedIn()) {

            if (useWebLogin) {
                webView.setVisibility(View.VISIBLE);

                WebSettings webSettings = webView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setAllowFileAccess(true);

                webSettings.setAppCacheEnabled(true);

                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                webSettings.setBuiltInZoomControls(true);

                webSettings.setDomStorageEnabled(true);

                // Fixed mobile user agent for the pages loaded in this WebView; it is logged below
                // for checking.
                webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

                webSettings.setSaveFormData(true);

                LogUtil.logDebug(TAG + " user agent", webSettings.getUserAgentString());

                // Each finished page dismisses the progress dialog and is checked for the login
                // redirect.
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        DialogUtil.dismissDialogSafely(progressDialog);
                        LogUtil.logDebug(TAG, url);

                        // The OAuth redirect carries the token and its lifetime in the URL
                        if (url.contains("&access_token=") && isLoginRedirect(url)) {

                            // Example: for
                            // ".../login_success.html#state=x&access_token=ABC&expires_in=5183&code=XYZ"
                            // the text after the last "&access_token=" is
                            // "ABC&expires_in=5183&code=XYZ"; splitting on "&expires_in=" gives
                            // "ABC" and "5183&code=XYZ", and cutting at "&code=" leaves "5183".
                            String[] url_parts = url.split("&access_token=");
                            String exp_and_token = url_parts[url_parts.length-1];

                            String[] exp_and_token_parts = exp_and_token.split("&expires_in=");
                            String exp_and_code = exp_and_token_parts[exp_and_token_parts.length-1];

                            String exp_str = exp_and_code.split("&code=")[0];

                            // expires_in must parse as a long; Long.parseLong throws
                            // NumberFormatException on any other text.
                            long exp_time_duration = Long.parseLong(exp_str);
                            long today_time = DateUtil.now().getTime();

                            LogUtil.logDebug(TAG, "exp_time_duration:" + exp_time_duration);
                            LogUtil.logDebug(TAG, "exp_time_duration:" + exp_time_duration/3600000);
                            LogUtil.logDebug(TAG, "today_time: " + today_time);

                            // expires_in is in seconds, so it is turned into milliseconds before it
                            // is added to the current epoch milliseconds. With expires_in=5183 and
                            // now=1,000,000 the stored expiry is 6,183,000.
                            long exp_time = exp_time_duration * 1000 + today_time;

                            LogUtil.logDebug(TAG, "exp_time: " + exp_time);

                            Date exp_date = new Date(exp_time);
                            String exp_date_str = DateUtil.formatDate(exp_date);
                            LogUtil.logDebug(TAG, "exp_date: " + exp_date_str);

                            // The part before "&expires_in=" is the token, "ABC" in the example
                            // above.
                            String token = exp_and_token_parts[0];
                            LogUtil.logDebug(TAG, "main token received");

                            // Both values are saved before isLoggedIn, which reads them back from
                            // preferences to decide.
                            AppPrefs.setFacebookAccessToken(LoginActivity.this, token);
                            AppPrefs.setFacebookTokenExpireTime(LoginActivity.this, exp_time);

                            // The return value is not needed; the call hides the WebView and
                            // starts the avatar fetch or navigation.
                            isLoggedIn();
                        } else {
                            // Every other finished page, including the dialog page itself, shows a
                            // notice built by NoticeBuilder unless the activity is finishing; an
                            // exception from building or showing it is only printed.
                            if (!LoginActivity.this.isFinishing()) {
                                try {
                                    new lib.page.notice.builder.NoticeBuilder(LoginActivity.this)
                                            .prepare()
                                            .build()
                                            .show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);

                        DialogUtil.dismissDialogSafely(progressDialog);

                        LogUtil.logDebug(TAG, "onReceivedError deprecated");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            // Only a timeout gets the no-network dialog; any other error just
                            // dismisses the progress dialog. The first button closes the activity,
                            // the second shows progress again and reloads the OAuth dialog.
                            if (errorCode == ERROR_TIMEOUT) {
                                DialogUtil.createNoNetworkDialog(
                                        LoginActivity.this,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                finish();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DialogUtil.showDialogSafely(LoginActivity.this, progressDialog);
                                                webView.loadUrl("https://m.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://www.facebook.com/connect/login_success.html&domain=&origin=file%3A%2F%2F%2Ff3b6d7ef1c&relation=parent&response_type=token,signed_request,code&sdk=joey&scope=user_posts,email,user_friends,user_videos,user_likes,read_stream,user_groups");
                                            }
                                        });
                            }
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);

                        LogUtil.logDebug(TAG, "onReceivedError");
                        DialogUtil.dismissDialogSafely(progressDialog);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (error != null && error.getErrorCode() == ERROR_TIMEOUT) {
                                DialogUtil.createNoNetworkDialog(
                                        LoginActivity.this,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                finish();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DialogUtil.showDialogSafely(LoginActivity.this, progressDialog);
                                                webView.loadUrl("https://m.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://www.facebook.com/connect/login_success.html&domain=&origin=file%3A%2F%2F%2Ff3b6d7ef1c&relation=parent&response_type=token,signed_request,code&sdk=joey&scope=user_posts,email,user_friends,user_videos,user_likes,read_stream,user_groups");
                                            }
                                        });
                            }
                        }
                    }
                });

                webView.setWebChromeClient(new WebChromeClient());

                // The redirect_uri in this URL is the page isLoginRedirect matches, and
                // response_type includes token, so the token arrives in the redirect URL.
                webView.loadUrl("https://m.facebook.com/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https://www.facebook.com/connect/login_success.html&domain=&origin=file%3A%2F%2F%2Ff3b6d7ef1c&relation=parent&response_type=token,signed_request,code&sdk=joey&scope=user_posts,email,user_friends,user_videos,user_likes,read_stream,user_groups");

                // loadUrl returns before the page loads, so the dialog is taken down here as well
                // as in onPageFinished.
                DialogUtil.dismissDialogSafely(progressDialog);
            } else {
                appLoginLayout.setVisibility(View.VISIBLE);

                // The SDK is initialised before LoginManager and AccessTokenTracker are used.
                FacebookSdk.sdkInitialize(getApplicationContext());
                callbackManager = new CallbackManagerImpl();
                loginButton.setOnClickListener(this);

                // Results reach loginCallback only through callbackManager, which onActivityResult
                // feeds.
                LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

                // Each time the SDK's current token changes, the new token string is written to
                // preferences.
                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        AppPrefs.setFacebookAccessToken(LoginActivity.this, currentAccessToken.getToken());
                    }
                };
                accessTokenTracker.startTracking();

                // The label uses a custom font loaded from the app's assets.
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Vonique 64 Bold.ttf");
                labelView.setTypeface(tf);

                DialogUtil.dismissDialogSafely(progressDialog);
            }
        }
    }

    private static boolean isLoginRedirect(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.facebook.com".equalsIgnoreCase(uri.getHost())
                && "/connect/login_success.html".equals(uri.getPath());
    }

    /**
     * Returns true when a non-empty token is stored and its expiry lies in the future. In that
     * case it also hides the login UI and either starts the avatar and cover fetch or navigates
     * away. Shows the progress dialog as a side effect; the logged-out path leaves it up.
     */
    boolean isLoggedIn() {
        boolean result = false;

        DialogUtil.showDialogSafely(LoginActivity.this, progressDialog);

        String token = AppPrefs.getFacebookAccessToken(this);

        // A missing expiry defaults to 0, which is in the past, so a token without a stored expiry
        // counts as expired.
        long tokenExpireTime = getSharedPreferences("pref_facebook", MODE_PRIVATE).getLong("pref_key_facebook_token_expire_time", 0);

        // Example: with an expiry of 6,183,000 ms and a current time of 1,000,000 ms the check
        // passes; once the clock passes 6,183,000 it fails and the user must log in again.
        if (!TextUtils.isEmpty(token) && tokenExpireTime > DateUtil.now().getTime()) {
            LogUtil.logDebug(TAG, "Logged in");
            LogUtil.logDebug(TAG, "Token present");

            // Hides whichever login UI the current path showed.
            if (useWebLogin) {
                webView.setVisibility(View.GONE);
            } else {
                loginButton.setVisibility(View.INVISIBLE);
            }

            // The fetch is skipped only when both cached URLs are non-empty; one empty URL
            // refetches both.
            if (AppPrefs.getFacebookAvatarUrl(this).isEmpty() || AppPrefs.getFacebookCoverUrl(this).isEmpty()) {
                fetchAvatarAndCover();
            } else {
                navigateAfterLogin();
            }

            // True as soon as the token is valid, even though the fetch started above is still
            // running.
            result = true;
        } else {
            LogUtil.logDebug(TAG, "Not logged in yet or token expired");
        }

        return result;
    }

    /**
     * Dismisses progress, optionally opens CateActivity based on the launch extras, and finishes
     * this activity in every case.
     */
    private void navigateAfterLogin() {
        DialogUtil.dismissDialogSafely(progressDialog);

        Intent intent;

        if (getIntent() != null) {
            // The download flag is checked first and forwarded to CateActivity. Otherwise the
            // main-page flag, which defaults to true, opens CateActivity with no extra. With both
            // flags false the activity finishes without starting anything.
            if (getIntent().getBooleanExtra("key_go_to_my_download_after_login", false)) {
                intent = new Intent(LoginActivity.this, CateActivity.class);
                intent.putExtra("key_go_to_my_download_after_login", getIntent().getBooleanExtra("key_go_to_my_download_after_login", false));
                startActivity(intent);
            } else if (getIntent().getBooleanExtra("key_go_to_mainpage_after_login", true)) {
                intent = new Intent(LoginActivity.this, CateActivity.class);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * Loads the avatar and cover URLs into preferences and then navigates. Each retry button calls
     * this method again, so it must be callable repeatedly; every call starts a fresh request.
     */
    void fetchAvatarAndCover() {
        if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
            if (useWebLogin) {
                // A new thread is made on each call, because a Thread can be started only once.
                AvatarCoverThread thread = new AvatarCoverThread(LoginActivity.this);

                // Both callbacks run on the main thread through the thread's Handler, so they can
                // show dialogs directly.
                AvatarCoverThread.AvatarCoverListener listener = new AvatarCoverThread.AvatarCoverListener() {
                    @Override
                    public void onSuccess(RESTAvatarCoverRes resp) {
                        try {
                            // Any failure in the getPicture, getData, getUrl chain, including a
                            // null link, is caught here.
                            AppPrefs.setFacebookAvatarUrl(LoginActivity.this, resp.getPicture().getData().getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();

                            // Non-cancelable dialog: the negative button closes the activity, the
                            // positive one retries the whole fetch.
                            CommonDialog errorAvatarDialog = new CommonDialog(LoginActivity.this);
                            errorAvatarDialog
                                    .setTitle(getString(R.string.dialog_error_avatar_title))
                                    .setMessage(getString(R.string.dialog_error_avatar_content))
                                    .setNegativeButton(getString(R.string.dialog_error_avatar_negative),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            }
                                    )
                                    .setPositiveButton(getString(R.string.dialog_error_avatar_positive),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    fetchAvatarAndCover();
                                                }
                                            }
                                    );
                            errorAvatarDialog.setCancelable(false);
                            errorAvatarDialog.setCanceledOnTouchOutside(false);
                            DialogUtil.showDialogSafely(LoginActivity.this, errorAvatarDialog);
                        }

                        // The cover is saved in its own try block, so the avatar URL stays saved
                        // when only the cover is missing.
                        try {
                            AppPrefs.setFacebookCoverUrl(LoginActivity.this, resp.getCover().getSource());
                        } catch (Exception e) {
                            e.printStackTrace();

                            CommonDialog errorAvatarDialog = new CommonDialog(LoginActivity.this);
                            errorAvatarDialog
                                    .setTitle(getString(R.string.dialog_error_avatar_title))
                                    .setMessage(getString(R.string.dialog_error_cover_content))
                                    .setNegativeButton(getString(R.string.dialog_error_avatar_negative),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            }
                                    )
                                    .setPositiveButton(getString(R.string.dialog_error_avatar_positive),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    fetchAvatarAndCover();
                                                }
                                            }
                                    );
                            errorAvatarDialog.setCancelable(false);
                            errorAvatarDialog.setCanceledOnTouchOutside(false);
                            DialogUtil.showDialogSafely(LoginActivity.this, errorAvatarDialog);
                        }

                        // Runs after both attempts, whether or not either one showed an error
                        // dialog.
                        navigateAfterLogin();
                    }

                    @Override
                    public void onError(HttpResult error) {
                        DialogUtil.dismissDialogSafely(progressDialog);
                        // An HTTP 400 whose error body mentions "expired" is treated as a dead token.
                        // Error and error body are assumed non-null here.
                        if (error.statusCode == ApiConstants.HttpStatus.C400.code && error.errorBody.contains("expired")) {
                            CommonDialog tokenExpiredDialog = new CommonDialog(LoginActivity.this);
                            tokenExpiredDialog
                                    .setTitle(getString(R.string.dialog_error_avatar_title))
                                    .setMessage(getString(R.string.dialog_error_token_expired))
                                    .setNegativeButton(getString(R.string.dialog_error_avatar_negative),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            }
                                    )
                                    .setPositiveButton(getString(R.string.dialog_error_token_expired_positive),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A null token and an expiry of 0 make isLoggedIn
                                                    // fail, so startLogin shows the login UI again
                                                    // instead of going straight back to the fetch.
                                                    AppPrefs.setFacebookAccessToken(LoginActivity.this, null);
                                                    AppPrefs.setFacebookTokenExpireTime(LoginActivity.this, 0);

                                                    startLogin();
                                                }
                                            }
                                    );
                            tokenExpiredDialog.setCancelable(false);
                            tokenExpiredDialog.setCanceledOnTouchOutside(false);
                            DialogUtil.showDialogSafely(LoginActivity.this, tokenExpiredDialog);
                        } else {
                            CommonDialog errorAvatarDialog = new CommonDialog(LoginActivity.this);
                            errorAvatarDialog
                                    .setTitle(getString(R.string.dialog_error_avatar_title))
                                    .setMessage(getString(R.string.dialog_error_avatar_content))
                                    .setNegativeButton(getString(R.string.dialog_error_avatar_negative),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            }
                                    )
                                    .setPositiveButton(getString(R.string.dialog_error_avatar_positive),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    fetchAvatarAndCover();
                                                }
                                            }
                                    );
                            errorAvatarDialog.setCancelable(false);
                            errorAvatarDialog.setCanceledOnTouchOutside(false);
                            DialogUtil.showDialogSafely(LoginActivity.this, errorAvatarDialog);
                        }
                    }
                };

                // The listener is assigned before start(), because run() reads it only after the
                // request finishes.
                thread.listener = listener;
                thread.start();
            } else {


                // Native path: a Graph request for /me with the SDK's current token asks for the
                // same fields as the web path's thread.
                GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // A null JSON body is treated as a failed request and offers the
                                // same finish or retry choice.
                                JSONObject res = response.getJSONObject();
                                if (res == null) {
                                    LogUtil.logDebug(TAG, "onCompleted: response null");

                                    CommonDialog errorAvatarDialog = new CommonDialog(LoginActivity.this);
                                    errorAvatarDialog
                                            .setTitle(getString(R.string.dialog_error_avatar_title))
                                            .setMessage(getString(R.string.dialog_error_avatar_content))
                                            .setNegativeButton(getString(R.string.dialog_error_avatar_negative),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            finish();
                                                        }
                                                    }
                                            )
                                            .setPositiveButton(getString(R.string.dialog_error_avatar_positive),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            fetchAvatarAndCover();
                                                        }
                                                    }
                                            );
                                    errorAvatarDialog.setCancelable(false);
                                    errorAvatarDialog.setCanceledOnTouchOutside(false);
                                    DialogUtil.showDialogSafely(LoginActivity.this, errorAvatarDialog);
                                } else {
                                    LogUtil.logDebug(TAG, "onCompleted: response " + response.toString());

                                    try {
                                        // Each getJSONObject or getString throws JSONException
                                        // when its key is missing, which is how a missing picture
                                        // or url is detected.
                                        JSONObject pictureObj = res.getJSONObject("picture");
                                        JSONObject dataObj = pictureObj.getJSONObject("data");
                                        String url = dataObj.getString("url");
                                        AppPrefs.setFacebookAvatarUrl(LoginActivity.this, url);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        CommonDialog errorAvatarDialog = new CommonDialog(LoginActivity.this);
                                        errorAvatarDialog
                                                .setTitle(getString(R.string.dialog_error_avatar_title))
                                                .setMessage(getString(R.string.dialog_error_avatar_content))
                                                .setNegativeButton(getString(R.string.dialog_error_avatar_negative),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                finish();
                                                            }
                                                        }
                                                )
                                                .setPositiveButton(getString(R.string.dialog_error_avatar_positive),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                fetchAvatarAndCover();
                                                            }
                                                        }
                                                );
                                        errorAvatarDialog.setCancelable(false);
                                        errorAvatarDialog.setCanceledOnTouchOutside(false);
                                        DialogUtil.showDialogSafely(LoginActivity.this, errorAvatarDialog);
                                    }

                                    try {
                                        // The cover is read from "source" inside the "cover"
                                        // object, separately from the avatar, so one missing field
                                        // does not lose the other.
                                        JSONObject coverObj = res.getJSONObject("cover");
                                        String coverUrl = coverObj.getString("source");
                                        AppPrefs.setFacebookCoverUrl(LoginActivity.this, coverUrl);
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        CommonDialog errorAvatarDialog = new CommonDialog(LoginActivity.this);
                                        errorAvatarDialog
                                                .setTitle(getString(R.string.dialog_error_avatar_title))
                                                .setMessage(getString(R.string.dialog_error_cover_content))
                                                .setNegativeButton(getString(R.string.dialog_error_avatar_negative),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                finish();
                                                            }
                                                        }
                                                )
                                                .setPositiveButton(getString(R.string.dialog_error_avatar_positive),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                fetchAvatarAndCover();
                                                            }
                                                        }
                                                );
                                        errorAvatarDialog.setCancelable(false);
                                        errorAvatarDialog.setCanceledOnTouchOutside(false);
                                        DialogUtil.showDialogSafely(LoginActivity.this, errorAvatarDialog);
                                    }

                                    navigateAfterLogin();
                                }
                            }
                        }
                );

                Bundle parameters = new Bundle();
                // The fields parameter limits the /me response to the large picture and the cover.
                parameters.putString("fields", "picture.type(large),cover");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }
        } else {
            // Offline: the dialog either closes the activity or calls this method again, which
            // checks the network again.
            DialogUtil.createNoNetworkDialog(
                    LoginActivity.this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fetchAvatarAndCover();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The tracker exists only on the native path, so it is checked for null before tracking is
        // stopped.
        if (accessTokenTracker != null && accessTokenTracker.isTracking())
            accessTokenTracker.stopTracking();
    }

    /**
     * The SDK login outcome: a success stores the account data and continues through isLoggedIn,
     * while a cancel or an error only shows a toast and leaves the login screen up.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            AppPrefs.setFacebookAppId(LoginActivity.this, result.getAccessToken().getApplicationId());
            AppPrefs.setFacebookUserId(LoginActivity.this, result.getAccessToken().getUserId());
            AppPrefs.setFacebookAccessToken(LoginActivity.this, result.getAccessToken().getToken());
            // Only the permissions granted in this login attempt are stored, as reported by
            // getRecentlyGrantedPermissions.
            AppPrefs.setFacebookGrantedPermissions(LoginActivity.this, result.getRecentlyGrantedPermissions());

            // Stored in epoch milliseconds, the same unit the web path saves and isLoggedIn
            // compares against.
            AppPrefs.setFacebookTokenExpireTime(LoginActivity.this, result.getAccessToken().getExpires().getTime());

            // Reads back the values just saved, then fetches or navigates.
            isLoggedIn();
        }

        @Override
        public void onCancel() {
            LogUtil.logDebug(TAG, "User cancel login");
            ToastUtil.showLongToast(LoginActivity.this, "Login attempt cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtil.logError(TAG, "Login error: " + error.getMessage());
            ToastUtil.showLongToast(LoginActivity.this, "Login attempt failed");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK login result comes back as an activity result; forwarding it here is what
        // triggers loginCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button_login:
                if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                    // Opens the SDK login flow with the read permissions listed in the permissions
                    // field.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList(permissions));
                } else {
                    DialogUtil.createNoNetworkDialog(
                            LoginActivity.this,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The retry re-clicks the button, so the network is checked
                                    // again before the login starts.
                                    loginButton.performClick();
                                }
                            });
                }
                break;

            default:
                break;
        }
    }
}
