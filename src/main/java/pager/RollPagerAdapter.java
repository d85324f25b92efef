package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.jude.rollviewpager.RollPagerView;

/**
 * Adapter of a banner pager: one view per item, built by getView when its page is needed and
 * removed when it leaves. Changing the items rebuilds every page.
 */
public abstract class RollPagerAdapter extends PagerAdapter {

    public RollPagerAdapter(RollPagerView pagerView) {
    }

    public abstract int getItemCount();

    public abstract View getView(ViewGroup container, int position);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
