/*
 * Shows the settings screen by inflating the setup layout and placing a new SettingsFragment,
 * tagged with its TAG, in the container view.
 */
package com.exam.myvids.module.setup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.exam.myvids.R;

public class SetupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment(), SettingsFragment.TAG).commit();
    }
}
