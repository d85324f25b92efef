package com.lantadex.dropticket.shared;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers for lists.
 */
public class RecyclerViewUtils {

    /**
     * While the list scrolls down (content moving up), the top bar slides up and the bottom bar
     * down out of sight; scrolling back up brings both back. Either bar may be null.
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {

        private final View topBar;
        private final View bottomBar;
        private boolean hidden = false;

        public ShowHideToolbarOnScrollingListener(View topBar, View bottomBar) {
            this.topBar = topBar;
            this.bottomBar = bottomBar;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !hidden) {
                hidden = true;
                if (topBar != null) topBar.animate().translationY(-topBar.getHeight()).start();
                if (bottomBar != null) bottomBar.animate().translationY(bottomBar.getHeight()).start();
            } else if (dy < 0 && hidden) {
                hidden = false;
                if (topBar != null) topBar.animate().translationY(0).start();
                if (bottomBar != null) bottomBar.animate().translationY(0).start();
            }
        }
    }
}
