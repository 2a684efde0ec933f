// Stand-in for android.arch.lifecycle (Android Architecture Components), not served here.
package android.arch.lifecycle;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** ViewModelProviders over an activity's or fragment's own store: one view model per owner. */
public class ViewModelProviders {

    public static ViewModelProvider of(FragmentActivity activity) {
        Application application = activity.getApplication();
        if (application == null) {
            throw new IllegalStateException("Your activity is not yet attached to Application. "
                    + "You can't request ViewModel before onCreate call.");
        }
        return new ViewModelProvider(activity.getViewModelStore(), application);
    }

    public static ViewModelProvider of(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || activity.getApplication() == null) {
            throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
        }
        return new ViewModelProvider(fragment.getViewModelStore(), activity.getApplication());
    }
}
