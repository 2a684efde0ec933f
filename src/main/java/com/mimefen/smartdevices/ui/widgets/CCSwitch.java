/*
 * A Switch that tints its thumb and track with one color pair when checked and another pair when
 * unchecked. Each setChecked call first updates the checked state, then applies the matching pair
 * as MULTIPLY color filters on the current thumb and track drawables. The four colors start from
 * app color resources and can be replaced through the setters. The setters only store the value,
 * so a new color shows on the next setChecked call.
 */
package com.mimefen.smartdevices.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import com.mimefen.smartdevices.R;

public class CCSwitch extends Switch {

    /**
     * Field initializers run after the Switch constructor returns, so these resource lookups
     * happen once per instance.
     */
    int thumbEnabledColor = getResources().getColor(R.color.privacySwitchThumb);
    int trackEnabledColor = getResources().getColor(R.color.privacySwitchTrack);
    int thumbNormalColor = getResources().getColor(R.color.privacySwitchThumbDisabled);
    int trackNormalColor = getResources().getColor(R.color.privacySwitchTrackDisabled);

    public CCSwitch(Context context) {
        super(context);
    }

    public CCSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateTintColors(checked);
    }

    private void updateTintColors(boolean isChecked) {
        int thumpColor;
        int trackColor;

        if (isChecked) {
            thumpColor = thumbEnabledColor;
            trackColor = trackEnabledColor;
        } else {
            thumpColor = thumbNormalColor;
            trackColor = trackNormalColor;
        }

        try {
            // MULTIPLY multiplies each pixel of the drawable by the color, so white areas take the
            // full color and dark areas stay dark.
            this.getThumbDrawable().setColorFilter(thumpColor, PorterDuff.Mode.MULTIPLY);
            this.getTrackDrawable().setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public int getThumpEnabled() {
        return thumbEnabledColor;
    }

    public void setThumpEnabled(int thumpEnabled) {
        this.thumbEnabledColor = thumpEnabled;
    }

    public int getTrackerEnabled() {
        return trackEnabledColor;
    }

    public void setTrackerEnabled(int trackerEnabled) {
        this.trackEnabledColor = trackerEnabled;
    }

    public int getThumpNormal() {
        return thumbNormalColor;
    }

    public void setThumpNormal(int thumpNormal) {
        this.thumbNormalColor = thumpNormal;
    }

    public int getTrackColorNormal() {
        return trackNormalColor;
    }

    public void setTrackColorNormal(int trackColorNormal) {
        this.trackNormalColor = trackColorNormal;
    }

}
