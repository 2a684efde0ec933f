/*
 * Shows a horizontally paged image tutorial whose images depend on which screen opened it. The
 * camera-info flag is checked first, then the camera-full-screen flag; otherwise the thing-detail
 * set is used. Opening the screen records in PreferenceHelper that this tutorial has been shown. A
 * PagerSnapHelper snaps one page at a time, and currentPosition is kept in step by both swipes and
 * the Next and Previous buttons. updateButtons then switches the Next label to Done on the last
 * page and hides Previous on the first.
 */
package com.mimefen.smartdevices.things.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.utils.PageIndicatorDecoration;
import com.mimefen.smartdevices.ui.adapter.TutorialAdapter;
import com.mimefen.smartdevices.utils.PlaceIconMapper;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import java.util.ArrayList;

public class ThingCameraFullScreenTutorialActivity extends AppCompatActivity {

    private static final String TAG = "com.mimefen.smartdevices.things.ui.ThingCameraFullScreenTutorialActivity";
    private RecyclerView recyclerView;
    private TutorialAdapter adapter;
    private PagerSnapHelper snapHelper;
    private RelativeLayout previousButton, nextButton;
    private TextView nextText;
    private boolean isFromDeviceInfo = false;
    private boolean isFromCameraInfo = false;
    private boolean isFromCameraFullScreen = false;

    /**
     * Image resource ids for the pages, one page per element; the size fixes the last position.
     */
    ArrayList<Integer> tutorialImages = new ArrayList<>();
    /**
     * Index of the page on screen. It starts at 0, which is why Previous is hidden in initViews.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thing_camera_full_screen_tutorial);

        initViews();

    }

    private void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.rvTutorial);
        nextButton = (RelativeLayout) findViewById(R.id.rlButtonNext);
        previousButton = (RelativeLayout) findViewById(R.id.rlButtonPrevious);
        nextText = (TextView) findViewById(R.id.tvNext);
        previousButton.setVisibility(View.INVISIBLE);

        isFromDeviceInfo = getIntent().getBooleanExtra(getResources().getString(R.string.layoutTextIsFromDeviceInfo), false);
        isFromCameraInfo = getIntent().getBooleanExtra(getResources().getString(R.string.layoutTextIsFromCameraInfo), false);
        isFromCameraFullScreen = getIntent().getBooleanExtra(getResources().getString(R.string.layoutTextIsFromCameraFullScreen), false);

        tutorialImages = new ArrayList<>();

        if (isFromCameraInfo) {
            tutorialImages = PlaceIconMapper.getCameraTutorialIcon();
            // The shown flag is saved when the screen opens, not when it finishes, so leaving
            // early still counts as shown.
            PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.isCameraDetailTutorialShown), true);

        } else if (isFromCameraFullScreen) {
            tutorialImages = PlaceIconMapper.getCameraTutorialIcons();
            PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.isCameraFullScreenTutorialShown), true);
        }else {
            tutorialImages = PlaceIconMapper.getThingDetailTutorialIcons();
            PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.layoutTextIsThingsTutorialShownForDeviceInfo), true);
        }


        adapter = new TutorialAdapter(tutorialImages);

        if (snapHelper == null) {
            snapHelper = new PagerSnapHelper();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getInstance(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Snapping lets one page fill the view, so the first completely visible position is the
        // current page.
        snapHelper.attachToRecyclerView(recyclerView);

        final PageIndicatorDecoration pageIndicatorDecoration = new PageIndicatorDecoration(0xFF032AFF, 0xFFD9D8D8);
        recyclerView.addItemDecoration(pageIndicatorDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Mid-swipe no page may be fully visible and NO_POSITION comes back; the previous
                // position is then kept.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    updateButtons(currentPosition);
                }
            }
        });

        nextButton.setOnClickListener(view -> onNextClick(view));
        previousButton.setOnClickListener(view -> onPreviousClick(view));

    }

    /**
     * Example with three images: from page 1, Next moves to page 2 and shows Done, and Next on
     * page 2 closes the screen. scrollToPosition jumps without animation.
     */
    private void onNextClick(View view) {
        if (currentPosition != tutorialImages.size() - 1) {
            currentPosition++;
            recyclerView.scrollToPosition(currentPosition);
            if (currentPosition == tutorialImages.size() - 1)
                nextText.setText(R.string.layoutTextDone);
        } else {
            finish();
        }
        updateButtons(currentPosition);
    }

    /**
     * On the first page Previous only stays hidden; on any other page it steps back one page.
     */
    private void onPreviousClick(View view) {
        if (currentPosition == 0)
            previousButton.setVisibility(View.INVISIBLE);
        else {
            currentPosition--;
            recyclerView.scrollToPosition(currentPosition);
        }
        updateButtons(currentPosition);
    }

    private void updateButtons(int position) {
        if (position == tutorialImages.size() - 1)
            nextText.setText(R.string.layoutTextDone);
        else
            nextText.setText(R.string.layoutTextNext);

        if (position == 0)
            previousButton.setVisibility(View.INVISIBLE);
        else
            previousButton.setVisibility(View.VISIBLE);

    }
}
