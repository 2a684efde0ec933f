// Stand-in for the Android support library (not served here): android.support.v4.app.Fragment.
package android.support.v4.app;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ViewModelStore;
import android.arch.lifecycle.ViewModelStoreOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of a FragmentActivity's screen with its own view and lifecycle; its FragmentManager moves
 * it through attach, create, view, start, resume and back down with the host.
 */
public class Fragment implements LifecycleOwner, ViewModelStoreOwner {

    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private ViewModelStore mViewModelStore;
    int mState = FragmentManager.INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mManager;
    ViewGroup mContainer;
    int mContainerId;
    String mTag;
    View mView;

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (mHost == null) {
            throw new IllegalStateException("Can't access ViewModels from detached fragment");
        }
        if (mViewModelStore == null) {
            mViewModelStore = new ViewModelStore();
        }
        return mViewModelStore;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public View getView() {
        return mView;
    }

    public void startActivity(Intent intent) {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mHost.startActivity(intent);
    }

    /** The answer comes to onRequestPermissionsResult of this fragment. */
    public final void requestPermissions(String[] permissions, int requestCode) {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mHost.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    void performAttachAndCreate(FragmentActivity host) {
        mHost = host;
        onAttach(host);
        // The savedInstanceState passed here, and later to onCreateView, onViewCreated and
        // onActivityCreated, is always null in this stub, so a fragment never gets back its saved
        // state, unlike the library, which hands the saved Bundle to these callbacks when it
        // recreates the fragment.
        onCreate(null);
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    void performCreateView() {
        ViewGroup container = mContainer;
        if (container == null && mContainerId != 0) {
            View found = mHost.findViewById(mContainerId);
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(mContainerId)
                        + " for fragment " + this);
            }
            container = (ViewGroup) found;
            mContainer = container;
        }
        mView = onCreateView(mHost.getLayoutInflater(), container, null);
        if (mView != null) {
            if (container != null && mView.getParent() == null) {
                container.addView(mView);
            }
            onViewCreated(mView, null);
        }
        onActivityCreated(null);
    }

    void performStart() {
        // None of the lifecycle callbacks is checked for a call through to super, whereas the
        // library throws SuperNotCalledException when an override of onStart, onResume and the
        // like skips it.
        onStart();
        mLifecycleRegistry.markState(Lifecycle.State.STARTED);
    }

    void performResume() {
        onResume();
        mLifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    void performPause() {
        mLifecycleRegistry.markState(Lifecycle.State.STARTED);
        onPause();
    }

    void performStop() {
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
        onStop();
    }

    void performDestroyView() {
        onDestroyView();
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }

    void performDestroyAndDetach() {
        mLifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        onDestroy();
        if (mViewModelStore != null && !mHost.isChangingConfigurations()) {
            mViewModelStore.clear();
        }
        onDetach();
        mHost = null;
    }
}
