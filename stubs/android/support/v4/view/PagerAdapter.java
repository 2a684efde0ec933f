// Stand-in for the Android support library (not served here): android.support.v4.view.PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Supplies the pages of a ViewPager. */
public abstract class PagerAdapter {

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final List<ViewPager> pagers = new ArrayList<>();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void startUpdate(ViewGroup container) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Tells the pagers showing this adapter to bring their pages up to date. */
    public void notifyDataSetChanged() {
        // Only pagers attached through setAdapter hear of it; the support library also tells
        // registered DataSetObservers.
        for (ViewPager pager : new ArrayList<>(pagers)) {
            pager.dataSetChanged();
        }
    }

    void attachPager(ViewPager pager) {
        pagers.add(pager);
    }

    void detachPager(ViewPager pager) {
        pagers.remove(pager);
    }
}
