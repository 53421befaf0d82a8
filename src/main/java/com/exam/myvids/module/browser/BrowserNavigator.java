/*
 * Provides a row of back, forward, refresh and stop image buttons inflated from browser_navigator
 * into this layout. Every constructor inflates and wires the buttons. Each click is forwarded to
 * the NavigationListener set by the owner, and clicks that arrive before a listener is set are
 * ignored.
 */
package com.exam.myvids.module.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.exam.myvids.R;

public class BrowserNavigator extends LinearLayout implements View.OnClickListener {
	public interface NavigationListener {
		void goBack();
		void goForward();
		void reload();
		void stop();
	}
	/**
	 * Package-private so that BrowserFragment can assign itself after inflating its view; it may
	 * be null.
	 */
	NavigationListener listener;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton refreshButton;
	private ImageButton stopButton;
	public BrowserNavigator(Context context) {
		super(context);
		initViews();
	}
	public BrowserNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public BrowserNavigator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	private void initViews()
	{
		// Inflates with this view as the parent, so the buttons become its children and
		// findViewById can find them right after.
		inflate(getContext(), R.layout.browser_navigator, this);
		backButton = findViewById(R.id.image_button_backward);
		forwardButton = findViewById(R.id.image_button_forward);
		refreshButton = findViewById(R.id.image_button_refresh);
		stopButton = findViewById(R.id.image_button_stop);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any id other than the four buttons does nothing.
		switch(v.getId())
		{
			case R.id.image_button_backward:
				if (listener != null)
				{
					listener.goBack();
				}
				break;
			case R.id.image_button_forward:
				if (listener != null)
				{
					listener.goForward();
				}
				break;
			case R.id.image_button_refresh:
				if (listener != null)
				{
					listener.reload();
				}
				break;
			case R.id.image_button_stop:
				if (listener != null)
				{
					listener.stop();
				}
				break;
		}
	}
}
