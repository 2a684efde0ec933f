/*
 * Shows a list of things to pick from for a two-way device. The slave MAC id and switch position
 * from the launching intent are passed to the adapter's filter before the adapter is attached.
 * Loading is then started with no place and an empty string, and the back arrow closes the screen.
 */
package com.mimefen.smartdevices.things.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.ui.adapters.ThingsCategoryAdapter;

public class SelectTwoWayDevice extends AppCompatActivity {



    private RecyclerView deviceList;
    private ThingsCategoryAdapter deviceAdapter;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_two_way_device);
        initViews();
    }

    private void initViews() {
        deviceList = (RecyclerView) findViewById(R.id.rvSelectDevice);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        deviceList.setLayoutManager(llm);

        // getStringExtra returns null when an extra is absent, and the value is passed to
        // setFilter unchanged.
        String slaveMacId = getIntent().getStringExtra("slaveMacId");
        String position = getIntent().getStringExtra("slaveSwitchPosition");

        deviceAdapter = new ThingsCategoryAdapter(SelectTwoWayDevice.this, null,true);
        deviceAdapter.setFilter(slaveMacId,position);
        deviceList.setAdapter(deviceAdapter);

        deviceAdapter.loadThings((PlaceInfo) null,"");

        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(this::onBackClick);

    }

    private void onBackClick(View v){
        this.finish();
    }
}
