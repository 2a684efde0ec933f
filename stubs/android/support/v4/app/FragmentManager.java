// Stand-in for the Android support library (not served here): android.support.v4.app.FragmentManager.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fragments of one FragmentActivity: puts each into its container view and moves it to
 * the host's state (fragment views are made once the host has started).
 */
public class FragmentManager {

    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    private final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private int hostState = INITIALIZING;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * The support library also searches fragments kept on the back stack; this stub has none, so
     * only added fragments are found.
     */
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
            if (fragment.mContainerId == id && id != 0) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
            if (tag != null && tag.equals(fragment.mTag)) {
                return fragment;
            }
        }
        return null;
    }

    void add(ViewGroup container, int containerId, Fragment fragment, String tag) {
        if (added.contains(fragment) || fragment.mManager != null) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        fragment.mManager = this;
        fragment.mContainer = container;
        fragment.mContainerId = container != null ? container.getId() : containerId;
        fragment.mTag = tag;
        added.add(fragment);
        moveToState(fragment, hostState);
    }

    void replace(int containerId, Fragment fragment, String tag) {
        for (Fragment old : new ArrayList<>(added)) {
            if (old.mContainerId == containerId && old != fragment) {
                remove(old);
            }
        }
        if (!added.contains(fragment)) {
            add(null, containerId, fragment, tag);
        }
    }

    void remove(Fragment fragment) {
        if (added.remove(fragment)) {
            moveToState(fragment, INITIALIZING);
            fragment.mManager = null;
            fragment.mContainer = null;
        }
    }

    void moveHostTo(int state) {
        hostState = state;
        for (Fragment fragment : new ArrayList<>(added)) {
            moveToState(fragment, state);
        }
    }

    private void moveToState(Fragment fragment, int target) {
        while (fragment.mState < target) {
            switch (fragment.mState) {
                case INITIALIZING:
                    fragment.performAttachAndCreate(host);
                    break;
                case CREATED:
                    fragment.performCreateView();
                    break;
                case ACTIVITY_CREATED:
                    fragment.performStart();
                    break;
                default:
                    fragment.performResume();
                    break;
            }
            fragment.mState++;
        }
        while (fragment.mState > target) {
            switch (fragment.mState) {
                case RESUMED:
                    fragment.performPause();
                    break;
                case STARTED:
                    fragment.performStop();
                    break;
                case ACTIVITY_CREATED:
                    fragment.performDestroyView();
                    break;
                default:
                    fragment.performDestroyAndDetach();
                    break;
            }
            fragment.mState--;
        }
    }
}
