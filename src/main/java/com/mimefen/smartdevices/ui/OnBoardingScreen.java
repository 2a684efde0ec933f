package com.mimefen.smartdevices.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.ui.adapter.OnBoardingAdapter;
import com.mimefen.smartdevices.utils.PlaceIconMapper;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The three onboarding pages shown once after the first login. Leaving them (Skip, or Next on the
 * last page) clears the isShowOnBoardingScreen preference and restarts SplashScreen with
 * isFromOnBoardingScreen, which opens the main activity.
 */
public class OnBoardingScreen extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Button skipButton, nextButton;
    private ArrayList<Integer> onBoardingImages = new ArrayList<>();
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        recyclerView = (RecyclerView) findViewById(R.id.rvOnBoarding);
        skipButton = (Button) findViewById(R.id.btnOnBoardingSkip);
        nextButton = (Button) findViewById(R.id.btnOnBoardingNext);

        onBoardingImages = PlaceIconMapper.getOnboardingIcons();
        ArrayList<String> titles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.onboarding_titles)));
        ArrayList<String> descriptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.onboarding_descriptions)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setAdapter(new OnBoardingAdapter(titles, descriptions, onBoardingImages));
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Kept in step with swipes; skipped while no page is fully visible.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    updateNextButton();
                }
            }
        });

        skipButton.setOnClickListener(this::onSkipClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void onSkipClick(View view) {
        finishOnBoarding();
    }

    /**
     * Next moves one page on; on the last page it reads Done and leaves onboarding.
     */
    private void onNextClick(View view) {
        if (currentPosition < onBoardingImages.size() - 1) {
            currentPosition++;
            recyclerView.scrollToPosition(currentPosition);
            updateNextButton();
        } else {
            finishOnBoarding();
        }
    }

    private void updateNextButton() {
        nextButton.setText(currentPosition == onBoardingImages.size() - 1 ? R.string.layoutTextDone : R.string.layoutTextNext);
    }

    private void finishOnBoarding() {
        PreferenceHelper.putBoolean(App.getInstance().getResources().getString(R.string.isShowOnBoardingScreen), false);
        Intent intent = new Intent(this, SplashScreen.class);
        intent.putExtra(getResources().getString(R.string.isFromOnBoardingScreen), true);
        startActivity(intent);
        finish();
    }
}
