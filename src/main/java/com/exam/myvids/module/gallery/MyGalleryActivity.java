/*
 * Hosts a GalleryFragment in fragment_container and shows an up arrow in the action bar that
 * closes the activity.
 */
package com.exam.myvids.module.gallery;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.exam.myvids.R;

public class MyGalleryActivity extends AppCompatActivity {

    private GalleryFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_gallery);

        // The up arrow enabled here reaches onOptionsItemSelected with the id android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar();

        fragment = GalleryFragment.newInstance();

        // The fragment is added only on a fresh start; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Up finishes this activity and returns true to mark the event as handled; every other
            // item goes to the superclass.
            case android.R.id.home:

                finish();

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }
    }

}
