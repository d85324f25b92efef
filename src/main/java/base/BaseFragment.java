package base;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.core.EmptyStateFragment;

/**
 * Base of the main tab fragments (shop, wallet, profile): the empty/loading state plus the root
 * view and toolbar each tab builds once and keeps across view recreations.
 */
public class BaseFragment extends EmptyStateFragment {

    protected View rootView;
    protected Toolbar toolbar;
    /** The shop tab's toolbar, under the name the shop uses. */
    protected Toolbar toolbarView;

    /** Called when the tab already shown is tapped again: the tab returns to its top. */
    public void onTabReselected() {
        if (rootView != null) {
            scrollToTop(rootView);
        }
    }

    private static boolean scrollToTop(View view) {
        if (view.canScrollVertically(-1)) {
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).smoothScrollToPosition(0);
            } else if (view instanceof androidx.recyclerview.widget.RecyclerView) {
                ((androidx.recyclerview.widget.RecyclerView) view).smoothScrollToPosition(0);
            } else {
                view.scrollTo(0, 0);
            }
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollToTop(group.getChildAt(i))) return true;
            }
        }
        return false;
    }
}
