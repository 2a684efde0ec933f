// Stand-in for the Android support library (not served here): android.support.v4.app.FragmentActivity.
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ViewModelStore;
import android.arch.lifecycle.ViewModelStoreOwner;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity that hosts support fragments and is a lifecycle and view model owner: its
 * LifecycleRegistry and its fragments follow onCreate..onDestroy; its view models are cleared when
 * it is destroyed for good (not for a configuration change).
 */
public class FragmentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final FragmentManager fragments = new FragmentManager(this);
    /**
     * Pending fragment permission requests live only in this map, so a result that arrives after
     * the activity is recreated finds no fragment and is dropped, whereas the library saves the
     * pending requests with the instance state and routes the result to the recreated fragment.
     */
    private final Map<Integer, Fragment> permissionRequests = new HashMap<>();
    private int nextPermissionSlot = 1;
    private ViewModelStore viewModelStore;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (getApplication() == null) {
            throw new IllegalStateException("Your activity is not yet attached to the Application instance.");
        }
        if (viewModelStore == null) {
            Object last = getLastNonConfigurationInstance();
            viewModelStore = last instanceof ViewModelStore ? (ViewModelStore) last : new ViewModelStore();
        }
        return viewModelStore;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return viewModelStore;
    }

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        // Fragments from a saved instance state are not restored here, unlike the library, which
        // recreates them from savedInstanceState before moving them to CREATED.
        fragments.moveHostTo(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.moveHostTo(FragmentManager.STARTED);
        lifecycleRegistry.markState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.moveHostTo(FragmentManager.RESUMED);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.markState(Lifecycle.State.STARTED);
        fragments.moveHostTo(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        fragments.moveHostTo(FragmentManager.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        fragments.moveHostTo(FragmentManager.INITIALIZING);
        if (viewModelStore != null && !isChangingConfigurations()) {
            viewModelStore.clear();
        }
        super.onDestroy();
    }

    /** A fragment's request goes out with its slot in the upper 16 bits of the request code. */
    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int slot = nextPermissionSlot++;
        if (nextPermissionSlot > 0xfffe) {
            nextPermissionSlot = 1;
        }
        permissionRequests.put(slot, fragment);
        ActivityCompat.requestPermissions(this, permissions, (slot << 16) + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int slot = (requestCode >> 16) & 0xffff;
        if (slot != 0) {
            Fragment fragment = permissionRequests.remove(slot);
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            }
        }
    }
}
