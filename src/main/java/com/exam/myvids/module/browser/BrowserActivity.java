/*
 * Hosts a single BrowserFragment under the tag BrowserFragment.TAG and routes two kinds of
 * navigation around it. The back key first walks the fragment's WebView history and falls through
 * to the default handling only when there is no page to go back to. The toolbar's home button
 * navigates up to the parent activity.
 */
package com.exam.myvids.module.browser;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.exam.myvids.R;

public class BrowserActivity extends AppCompatActivity {
	public static final String TAG = BrowserActivity.class.getSimpleName();
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar();

		// The fragment is added with its TAG so that onKeyDown can find it again by that tag.
		BrowserFragment browserFragment = BrowserFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, browserFragment, BrowserFragment.TAG).commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BrowserFragment browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentByTag(BrowserFragment.TAG);
			if (browserFragment != null)
			{
				boolean handled = false;
				// The back key is consumed only when the WebView has history; otherwise
				// super.onKeyDown runs, which normally closes the activity.
				if (browserFragment.webView.canGoBack()) {
					browserFragment.webView.goBack();
					handled = true;
				}
				if (handled) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean res;
		switch(id)
		{
			// This is the up arrow enabled by setDisplayHomeAsUpEnabled in onCreate.
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}
}
