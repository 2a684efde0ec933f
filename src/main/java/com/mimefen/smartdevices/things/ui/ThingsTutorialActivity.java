package com.mimefen.smartdevices.things.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.ui.adapter.TutorialAdapter;
import com.mimefen.smartdevices.utils.PlaceIconMapper;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * The tutorial DeviceInfo opens the first time a device (or a camera) is shown: the pages
 * PlaceIconMapper lists for it, swiped or stepped with Next/Previous. Opening it records the
 * matching "tutorial shown" preference, so it comes only once.
 */
public class ThingsTutorialActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RelativeLayout previousButton;
    private TextView nextText;
    private ArrayList<Integer> tutorialImages;
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thing_camera_full_screen_tutorial);

        boolean isFromCameraInfo = getIntent().getBooleanExtra(getString(R.string.layoutTextIsFromCameraInfo), false);
        if (isFromCameraInfo) {
            tutorialImages = PlaceIconMapper.getCameraTutorialIcon();
            PreferenceHelper.putBoolean(getString(R.string.isCameraDetailTutorialShown), true);
        } else {
            tutorialImages = PlaceIconMapper.getThingDetailTutorialIcons();
            PreferenceHelper.putBoolean(getString(R.string.layoutTextIsThingsTutorialShownForDeviceInfo), true);
        }

        recyclerView = findViewById(R.id.rvTutorial);
        previousButton = findViewById(R.id.rlButtonPrevious);
        RelativeLayout nextButton = findViewById(R.id.rlButtonNext);
        nextText = findViewById(R.id.tvNext);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new TutorialAdapter(tutorialImages));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION) {
                    currentPosition = position;
                    updateButtons();
                }
            }
        });

        nextButton.setOnClickListener(this::onNextClick);
        previousButton.setOnClickListener(this::onPreviousClick);
        updateButtons();
    }

    /** Next steps a page; on the last page it reads Done and closes the tutorial. */
    private void onNextClick(View view) {
        if (currentPosition < tutorialImages.size() - 1) {
            currentPosition++;
            recyclerView.scrollToPosition(currentPosition);
            updateButtons();
        } else {
            finish();
        }
    }

    private void onPreviousClick(View view) {
        if (currentPosition > 0) {
            currentPosition--;
            recyclerView.scrollToPosition(currentPosition);
        }
        updateButtons();
    }

    private void updateButtons() {
        nextText.setText(currentPosition >= tutorialImages.size() - 1 ? R.string.layoutTextDone : R.string.layoutTextNext);
        previousButton.setVisibility(currentPosition == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
