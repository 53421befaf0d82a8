package com.exam.myvids.module.mydownload;

import android.os.Bundle;
import android.view.MenuItem;

import com.exam.myvids.R;

/**
 * The activity of the download manager; it hosts the download list fragment.
 */

public class MyDownloadActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Created once per activity instance and added to the layout root only on a fresh start; after
     * recreation the restored fragment is kept.
     */
    private MyDownloadFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);

        // Enables the up arrow in the action bar; its click arrives as android.R.id.home below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        fragment = MyDownloadFragment.newInstance();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        //Set home as Back
		boolean handled = false;
		// The home item closes this screen; every other item falls through to the default
		// handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
