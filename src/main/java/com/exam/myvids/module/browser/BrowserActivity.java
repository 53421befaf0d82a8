package com.exam.myvids.module.browser;

import android.os.Bundle;
import android.support.v4.b.ab;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.exam.myvids.R;

public class BrowserActivity extends e {
	public static final String TAG = BrowserActivity.class.getSimpleName();
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		a(toolbar);

		e().a().a(true);
		e().a();

		BrowserFragment browserFragment = BrowserFragment.newInstance();
		d().a().b(browserFragment, BrowserFragment.TAG).a();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BrowserFragment browserFragment = (BrowserFragment) d().a(BrowserFragment.TAG);
			if (browserFragment != null)
			{
				boolean handled = false;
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
			case android.R.id.home:
				ab.a(this);
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}
}
