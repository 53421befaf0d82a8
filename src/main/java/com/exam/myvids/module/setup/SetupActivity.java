package com.exam.myvids.module.setup;

import android.os.Bundle;
import android.support.v7.app.e;

import com.exam.myvids.R;

public class SetupActivity extends e {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // Adds the settings fragment under its TAG so it can be found again by that tag.
        d().a().b(new SettingsFragment(), SettingsFragment.TAG).a();
    }
}
