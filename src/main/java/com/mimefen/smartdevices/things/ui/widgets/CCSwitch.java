/*
 * Switch that recolors its thumb and track whenever setChecked runs. It multiplies each drawable
 * by one of two color pairs: the enabled pair when the switch is checked and the normal pair
 * otherwise. The four colors come from app resources and can be replaced through the accessors,
 * which only store the value; a new color shows the next time setChecked runs.
 */
package com.mimefen.smartdevices.things.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import com.mimefen.smartdevices.R;

/***
 * Switch whose thumb and track are tinted according to its checked state.
 **/

public class CCSwitch extends Switch {

    /**
     * Read from resources while the instance initializes. The two enabled colors tint a checked
     * switch and the two below tint an unchecked one.
     */
    int thumpEnabled = getResources().getColor(R.color.privacySwitchThumb);
    int trackerEnabled = getResources().getColor(R.color.privacySwitchTrack);
    int thumpNormal = getResources().getColor(R.color.privacySwitchThumbDisabled);
    int trackColorNormal = getResources().getColor(R.color.privacySwitchTrackDisabled);

    public CCSwitch(Context context) {
        super(context);
    }

    public CCSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CCSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * The base class updates the checked state first and the tint is applied after it, so the
     * colors follow the state whichever path set it.
     */
    @Override
    public void setChecked(boolean on) {
        super.setChecked(on);
        updateTint(on);
    }

    /**
     * Picks the color pair for isChecked and applies it with MULTIPLY, so each drawable pixel is
     * scaled by the color instead of being replaced by it.
     */
    private void updateTint(boolean isChecked) {
        int thumbColor;
        int trackColor;

        if (isChecked) {
            thumbColor = thumpEnabled;
            trackColor = trackerEnabled;
        }
        else {
            thumbColor = thumpNormal;
            trackColor = trackColorNormal;
        }

        try {
            this.getThumbDrawable().setColorFilter(thumbColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            this.getTrackDrawable().setColorFilter(trackColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public int getThumpEnabled() {
        return thumpEnabled;
    }

    /**
     * Like the other setters, this stores the color without retinting; call setChecked to apply
     * it.
     */
    public void setThumpEnabled(int thumpEnabled) {
        this.thumpEnabled = thumpEnabled;
    }

    public int getTrackerEnabled() {
        return trackerEnabled;
    }

    public void setTrackerEnabled(int trackerEnabled) {
        this.trackerEnabled = trackerEnabled;
    }

    public int getThumpNormal() {
        return thumpNormal;
    }

    public void setThumpNormal(int thumpNormal) {
        this.thumpNormal = thumpNormal;
    }

    public int getTrackColorNormal() {
        return trackColorNormal;
    }

    public void setTrackColorNormal(int trackColorNormal) {
        this.trackColorNormal = trackColorNormal;
    }
}
