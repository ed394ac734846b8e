package com.fentedex.flashlight.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter whose pages come from a PageProvider when the pager first needs them. A page keeps
 * its view, so the same view is added again when the pager comes back to it.
 */
public class LazyPagerAdapter extends PagerAdapter {

    private final int count;
    private final PageProvider provider;

    public LazyPagerAdapter(int count, PageProvider provider) {
        this.count = count;
        this.provider = provider;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = provider.getViewPage(position);
        // A view still attached to an earlier parent cannot be added twice.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PageProvider {
        View getViewPage(int position);
    }
}
