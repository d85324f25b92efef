package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

/**
 * List adapter for rows holding a SwipeLayout: a row is generated once, then filled for each
 * position; a recycled row is closed first so it never shows another item's actions.
 */
public abstract class SwipeListAdapter extends BaseAdapter {

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        } else {
            View swipe = view.findViewById(getSwipeLayoutResourceId(position));
            if (swipe instanceof SwipeLayout) ((SwipeLayout) swipe).close(false);
        }
        fillValues(position, view);
        return view;
    }
}
