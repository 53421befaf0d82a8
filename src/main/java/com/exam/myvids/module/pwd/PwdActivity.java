/*
 * Hosts PwdFragment in fragment_container, taking its mode from the key_pwd_type intent extra and
 * using PWD_TYPE_GENERATE when the extra is missing.
 */
package com.exam.myvids.module.pwd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.exam.myvids.R;

public class PwdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);

        PwdFragment fragment = PwdFragment.newInstance(getIntent().getIntExtra("key_pwd_type", PwdFragment.PWD_TYPE_GENERATE));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }
}
