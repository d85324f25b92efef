package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

/**
 * List adapter for rows holding a SwipeLayout: a row is created once, then bound for each
 * position; a recycled row is closed first so it never shows another item's actions.
 */
public abstract class SwipeListAdapter extends BaseAdapter {

    public abstract int getSwipeLayoutId(int position);

    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createView(position, parent);
        } else {
            View swipe = view.findViewById(getSwipeLayoutId(position));
            if (swipe instanceof SwipeLayout) ((SwipeLayout) swipe).close(false);
        }
        bindView(position, view);
        return view;
    }
}
