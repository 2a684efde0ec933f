/*
 * Shows the activity_change_tt_lock_period layout and does nothing else, holding no state or
 * behavior of its own.
 */
package com.mimefen.smartdevices.things.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mimefen.smartdevices.R;

public class ChangeTTLockPeriodActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_tt_lock_period);
    }
}
