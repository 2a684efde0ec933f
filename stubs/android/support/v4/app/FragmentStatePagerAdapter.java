// Stand-in for the Android support library (not served here): android.support.v4.app.FragmentStatePagerAdapter.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A PagerAdapter whose pages are fragments, added to the pager and removed as it needs them. */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        fragmentManager.add(container, 0, fragment, null);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (position < fragments.size() && fragments.get(position) == fragment) {
            fragments.set(position, null);
        }
        // The removed fragment's state is not saved, so when its page comes back getItem builds it
        // afresh, unlike the library, which saves each removed page's fragment state and restores
        // it on the new instance.
        fragmentManager.remove(fragment);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
