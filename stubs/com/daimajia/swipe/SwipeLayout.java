package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the swipe-to-reveal row layout (not served by a public registry). The last child
 * is the surface; a horizontal drag from an enabled edge slides it aside and uncovers the view
 * given to addDrag for that edge. A drag past half the view's width leaves it open.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Right, Top, Bottom }

    public enum ShowMode { LayDown, PullOut }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    /**
     * This stub has no setter for this flag, so right swipes stay enabled, while the library
     * offers setRightSwipeEnabled.
     */
    private boolean rightSwipeEnabled = true;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
        if (child != null) {
            child.setVisibility(INVISIBLE);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    /** Slides the surface back over the revealed view. */
    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) return;
        if (smooth) {
            surface.animate().translationX(0).withEndAction(this::hideDragViews).start();
        } else {
            surface.setTranslationX(0);
            hideDragViews();
        }
    }

    private void hideDragViews() {
        for (View v : dragViews.values()) {
            if (v != null) v.setVisibility(INVISIBLE);
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 16) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (!swipeEnabled || surface == null) return false;
        // This stub reads only horizontal drags, so a view added for Top or Bottom never shows,
        // while the library also drags vertically to uncover those edges.
        float dx = ev.getX() - downX;
        // A drag to the right uncovers the left edge's view, one to the left the right edge's.
        DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
        boolean allowed = dragViews.get(edge) != null && (edge == DragEdge.Left ? leftSwipeEnabled : rightSwipeEnabled);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (allowed) {
                    View revealed = dragViews.get(edge);
                    revealed.setVisibility(VISIBLE);
                    float limit = revealed.getWidth() > 0 ? revealed.getWidth() : getWidth();
                    float x = Math.signum(dx) * Math.min(Math.abs(dx), limit);
                    surface.setTranslationX(x);
                    if (showMode == ShowMode.PullOut) {
                        revealed.setTranslationX(edge == DragEdge.Left ? x - limit : x + limit);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!allowed || Math.abs(dx) < getWidth() / 2f) {
                    close(true);
                }
                return true;
            default:
                return false;
        }
    }
}
