// Stand-in for the Android support library (not served here): android.support.v7.app.AppCompatActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;

/** A FragmentActivity that can use a Toolbar from its layout as its action bar. */
public class AppCompatActivity extends FragmentActivity {

    /**
     * Hands the toolbar to the platform as the action bar when the window has no action bar of
     * its own; otherwise the toolbar stays a plain view in the layout.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // Silently skips here; AppCompat throws IllegalStateException instead.
        if (!getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
            setActionBar(toolbar);
        }
    }
}
