/*
 * Shows an in-app WebView that starts on a fixed mobile page, with a BrowserNavigator bar whose
 * buttons call back into goBack, goForward, reload and stop. While BuildFlags.installedFromStore
 * is set, BrowserWebClient injects script on loaded resources so that inline videos report their
 * source through JsBridge. JsBridge moves to the main thread and checks the page host. It then
 * probes the video's length and type on a worker thread and offers a dialog to download or play
 * the video. A download can be held back by an interstitial ad, and downloadInfo and
 * pendingDownload carry it until onResume calls startDownload.
 */
package com.exam.myvids.module.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.exam.myvids.R;
import com.exam.myvids.general.BuildFlags;
import com.exam.myvids.helper.AdManager;
import com.exam.myvids.module.preparedownload.PrepareDownloadDialog;
import com.exam.myvids.module.videoplayback.VidPlayback2Activity;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.example.sdkgeneral.util.NetworkUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserFragment extends Fragment implements BrowserNavigator.NavigationListener{
	public static final String TAG = BrowserFragment.class.getSimpleName();
	private View rootView;
	private BrowserNavigator navigator;
	ProgressBar progressBar;
	WebView webView;
	Activity activity;
	/**
	 * Last video chosen for download and read by startDownload; it stays null until the first
	 * download click.
	 */
	VideoItem downloadInfo;
	/**
	 * Set when the interstitial ad closes, so that the next onResume starts the download that the
	 * ad held back.
	 */
	boolean pendingDownload;
	/**
	 * Needs the host to be an AppCompatActivity for the cast, and needs downloadInfo to be set
	 * already; hands that item to the prepare-download dialog.
	 */
	final void startDownload()
	{
		FragmentManager fm = ((AppCompatActivity)activity).getSupportFragmentManager();
		PrepareDownloadDialog.newInstance(this.downloadInfo).show(fm, PrepareDownloadDialog.TAG);
	}

	public static BrowserFragment newInstance()
	{
		return new BrowserFragment();
	}
	private static boolean isFacebookPage(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(java.util.Locale.US);
		return host.equals("facebook.com") || host.endsWith(".facebook.com");
	}
	private static boolean isYoutubeUrl(String url) {
		URL parsedUrl = null;
		try {
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (parsedUrl != null) {
			return parsedUrl.getHost().contains("youtube.com");
		}
		return false;
	}
	/**
	 * The navigator callbacks check for a null webView, which is what onDetach leaves behind.
	 */
	@Override
	public final void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	@Override
	public final void goForward() {
		if (webView != null && webView.canGoForward()) {
			webView.goForward();
		}
	}

	@Override
	public final void reload() {
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public final void stop() {
		if (webView != null) {
			webView.stopLoading();
		}
		if (progressBar != null)
		{
			// The bar is hidden here directly, so it does not stay on screen at the last progress
			// value it showed.
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		activity.setTitle(R.string.cate_item_browser);
		// The view is built once and kept in rootView, so a later call returns the same WebView
		// with its settings and loaded page instead of loading the start page again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_browser, container, false);
			webView = rootView.findViewById(R.id.web_view);
			navigator = rootView.findViewById(R.id.browser_tool);
			progressBar = rootView.findViewById(R.id.progress_bar);
			progressBar.setMax(100);

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setAllowContentAccess(true);
			settings.setAllowFileAccess(true);
			settings.setAppCacheEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setBuiltInZoomControls(true);
			settings.setDomStorageEnabled(true);
			settings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
			settings.setSaveFormData(true);
			// Exposes JsBridge to page script as the global object "android", which the injected
			// script calls as android.vidDetected(src).
			webView.addJavascriptInterface(new JsBridge(), "android");
			webView.setWebViewClient(new BrowserWebClient());
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					LogUtil.logDebug(TAG, newProgress + "");
					// With the maximum set to 100 above, newProgress maps straight onto the bar.
					// Values below 100 show and update the bar, and 100 or more hides it.
					if (progressBar != null && newProgress < 100) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
					if (newProgress >= 100)
					{
						progressBar.setVisibility(View.GONE);
					}
				}
			});
			webView.loadUrl("https://m.facebook.com/");
			// Assigned last, so toolbar clicks reach this fragment only after the WebView has been
			// set up.
			navigator.listener = this;
		}
		return rootView;
	}
	@Override
	public final void onDetach() {
		super.onDetach();
		// Destroys the WebView and clears the field, so the null checks in the navigator callbacks
		// and in JsBridge skip it from then on.
		if (webView != null)
		{
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity; startDownload also casts it to AppCompatActivity.
		this.activity = (Activity)context;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null)
		{
			// Saves the WebView's back and forward history into the same bundle that
			// onViewStateRestored later passes to restoreState.
			webView.saveState(outState);
		}
	}

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (pendingDownload)
		{
			// The flag is cleared before the download starts, so a later resume does not repeat
			// it.
			pendingDownload = false;
			startDownload();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Page script calls its method on a WebView background thread rather than the main thread, so
	 * the work is posted to the main looper before it touches webView.
	 */
	final class JsBridge {
		@JavascriptInterface
		public final void vidDetected(final String url) {
			LogUtil.logDebug("vidDetected", url);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// Drops the report if the WebView is gone or the current page is no longer on
					// the checked host.
					if (webView == null || !isFacebookPage(webView.getUrl())) {
						return;
					}
					final String[] urls = new String[]{url};
					// The title is read here on the main thread, because WebView methods must be
					// called there and the worker below cannot read it.
					final String title = webView.getTitle();
					// Content info is fetched off the main thread, the dialog is shown back on it
					new Thread(new Runnable() {
						public final void run() {
							if (urls == null || urls.length <= 0) {
								return;
							}
							final VideoItem item = new VideoItem();
							item.extraStrings = urls;

							// For each URL a network probe gives the content length and the
							// extension. A MIME type such as "video/webm" yields "webm", the part
							// after the slash. With no info, the length is 0 and the extension is
							// "mp4".
							long[] contentLengths = new long[urls.length];
							String[] extentions = new String[urls.length];
							for (int i=0; i<contentLengths.length; ++i)
							{
								NetworkUtil.ContentInfo info = NetworkUtil.getContentInfo(urls[i]);
								if (info != null) {
									contentLengths[i] = info.length;
									extentions[i] = info.mimeType == null ? "mp4" : info.mimeType.split("/")[1];
								}
								else
								{
									contentLengths[i] = 0;
									extentions[i] = "mp4";
								}
							}
							item.extraLongs = contentLengths;
							item.extraStringList = extentions;

							item.title = title;
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The dialog is built after the worker finishes, and the
									// fragment may no longer be attached by then. In that case
									// getString throws IllegalStateException, which is caught and
									// logged.
									try {
										CommonDialog dialog = new CommonDialog(activity);
										dialog.setTitle(getString(R.string.dialog_detect_download_title))
												.setNegativeButton(getString(R.string.dialog_detect_download_button_download), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Set on the main thread from this dialog's own item, as startDownload reads it.
														downloadInfo = item;
														AdManager.interstitialTwoShown = 0;
														// If an ad is shown, the download waits for
														// onAdClosed, which loads the next ad and sets
														// pendingDownload for onResume. If no ad is shown,
														// the next ad is loaded and the download starts at
														// once.
														boolean adShown = AdManager.showInterstitialTwoRandomly(activity, new com.google.android.gms.ads.AdListener() {

															@Override
															public void onAdClosed() {
																AdManager.loadInterstitialTwo(activity);
																pendingDownload = true;
															}
														}, 50);
														if (!adShown) {
															AdManager.loadInterstitialTwo(activity);
															startDownload();
														}
													}
												})
												.setPositiveButton(getString(R.string.dialog_detect_download_button_play), new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(activity, VidPlayback2Activity.class);
														// Plays the first URL, which is the only one
														// JsBridge puts into extraStrings.
														intent.setData(Uri.parse(item.extraStrings[0]));
														startActivity(intent);
													}
												});
										dialog.setCancelable(true);
										dialog.setCanceledOnTouchOutside(true);
										DialogUtil.showDialogSafely(activity, dialog);
									} catch (java.lang.IllegalStateException ex) {
										ex.printStackTrace();
									}
								}
							});
						}
					}).start();
				}
			});
		}
	}
	private final class BrowserWebClient extends WebViewClient {

		@Override
		public final void onLoadResource(WebView view, String url) {
			LogUtil.logDebug(TAG + " onLoadResource", url);
			// Script is injected only for store installs and for resource URLs containing
			// "facebook.com", and it runs again for each such resource. The script deletes
			// data-sigil from each element it handles, so the same video is not hooked twice.
			if (BuildFlags.installedFromStore) {
				boolean facebookUrl = url.contains("facebook.com");
				if (facebookUrl) {
					if (webView != null) {
						// Hooks inline videos of the page so that a click reports their source to the JS bridge
						webView.loadUrl("javascript:(window.prepareVideo = function prepareVideo() { var el = document.querySelectorAll('div[data-sigil]');for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;console.log(i);var jsonData = JSON.parse(el[i].dataset.store);el[i].setAttribute('onLeftClick', 'android.vidDetected(\"'+jsonData['src']+'\");');}}})()");
						// Also runs the hook when the page's load event fires.
						webView.loadUrl("javascript:void(window.onload=prepareVideo)");
					}
				}
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Pages on this host are opened with ACTION_VIEW in whatever app handles them, and the
			// in-app load is stopped.
			if (isYoutubeUrl(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				webView.stopLoading();
			}
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.logDebug(TAG, "onReceivedError deprecated");
			// The old callback is acted on below API 23 and the request-based one from 23 up, so a
			// host lookup failure is handled by one path only. That path shows a no-network dialog
			// whose buttons close the activity or reload the page.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (errorCode == ERROR_HOST_LOOKUP) {
					DialogUtil.createNoNetworkDialog(activity, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.finish();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							webView.reload();
						}
					});
				}
			}
		}

		@Override
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			LogUtil.logDebug(TAG, "onReceivedError");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// This callback also fires for subresources, so a failed lookup for any resource
				// on the page shows the dialog.
				if (error != null && error.getErrorCode() == ERROR_HOST_LOOKUP) {
					DialogUtil.createNoNetworkDialog(activity, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.finish();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							webView.reload();
						}
					});
				}
			}
		}
	}
}
