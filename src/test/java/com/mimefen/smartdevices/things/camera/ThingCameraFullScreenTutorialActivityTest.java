/*
 * Opens the camera tutorial pager as the full-screen view would, checks that opening it stores the
 * shown flag, then presses next through every page. The page count follows the size of
 * PlaceIconMapper's camera tutorial icon list. With n pages, n − 1 presses reach the last page,
 * where the button reads Done, and one more press finishes the activity.
 */
package com.mimefen.smartdevices.things.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.ThingCameraFullScreenTutorialActivity;
import com.mimefen.smartdevices.utils.PlaceIconMapper;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorial pager the full-screen view opens on first use. */
@RunWith(RobolectricTestRunner.class)
public class ThingCameraFullScreenTutorialActivityTest {

    @Test
    public void pagerWalksToDoneAndIsMarkedShown() {
        Intent intent = new Intent(App.getInstance(), ThingCameraFullScreenTutorialActivity.class)
                .putExtra(App.getInstance().getString(R.string.layoutTextIsFromCameraFullScreen), true);
        ThingCameraFullScreenTutorialActivity tutorial =
                Robolectric.buildActivity(ThingCameraFullScreenTutorialActivity.class, intent).setup().get();
        // The flag is already stored after setup, before any page is turned.
        assertTrue(PreferenceHelper.getBoolean(App.getInstance().getString(R.string.isCameraFullScreenTutorialShown), false));

        int pages = PlaceIconMapper.getCameraTutorialIcons().size();
        TextView next = tutorial.findViewById(R.id.tvNext);
        // e.g. with 4 icons the loop presses three times, moving from page 1 to page 4.
        for (int page = 1; page < pages; page++) {
            tutorial.findViewById(R.id.rlButtonNext).performClick();
        }
        assertEquals(App.getInstance().getString(R.string.layoutTextDone), next.getText().toString());
        // On the last page the same button ends the tutorial instead of turning a page.
        tutorial.findViewById(R.id.rlButtonNext).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
