package com.lantadex.dropticket.collectionview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import app.res.DimenRes;

/**
 * Row of a list with a left and a right header part, built by subclasses in createLeftHeader and
 * createRightHeader. A swipe to the left uncovers the operation view (index 1, reported to the
 * listener), a swipe back or a tap covers it (index 0); a tap on the row is the primary action,
 * a tap on the operation the secondary one. Subclasses add their own animators to the uncover
 * (expand) and cover (collapse) animations.
 */
public class ItemHeaderView extends FrameLayout implements View.OnClickListener {

    public interface HeaderListener {
        void onPrimaryClick();

        void onSecondaryClick();

        void onIndexChanged(int index);
    }

    private LinearLayout front;
    private LinearLayout operations;
    private HeaderListener headerListener;
    private int index = 0;
    private float downX;
    private boolean swiping;

    public ItemHeaderView(Context context) {
        super(context);
        setup();
    }

    /** Builds the row once; later calls do nothing. */
    public void setup() {
        if (front != null) return;
        Context context = getContext();

        operations = new LinearLayout(context);
        operations.setGravity(Gravity.CENTER);
        addView(operations, new LayoutParams(getResources().getDimensionPixelSize(DimenRes.item_left_w),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));

        front = new LinearLayout(context);
        front.setOrientation(LinearLayout.HORIZONTAL);
        front.setMinimumHeight(getResources().getDimensionPixelSize(DimenRes.item_header_h));
        front.setBackgroundColor(0xFFFFFFFF);
        addView(front, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout left = new FrameLayout(context);
        front.addView(left, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(DimenRes.item_left_w),
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout right = new FrameLayout(context);
        front.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        createLeftHeader(context, left);
        createRightHeader(context, right);
        createContent(context);
        front.setOnClickListener(this);
    }

    protected void createLeftHeader(Context context, ViewGroup holder) {
    }

    protected void createRightHeader(Context context, ViewGroup holder) {
    }

    protected void createContent(Context context) {
    }

    public void setItemHeaderListener(HeaderListener listener) {
        headerListener = listener;
    }

    /** Sets the view uncovered by the swipe; it replaces the previous one. */
    protected void addOperationView(View view) {
        operations.removeAllViews();
        operations.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(this);
    }

    /** Animators run when the operation view is uncovered; subclasses add theirs to the list. */
    protected List<Animator> getExpandAnimators() {
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(front, "translationX", front.getTranslationX(), -operations.getWidth()));
        return animators;
    }

    /** Animators run when the operation view is covered again. */
    protected List<Animator> getCollapseAnimators() {
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(front, "translationX", front.getTranslationX(), 0));
        return animators;
    }

    @Override
    public void onClick(View v) {
        if (headerListener == null) return;
        if (v.getParent() == operations) {
            headerListener.onSecondaryClick();
        } else if (index == 1) {
            setIndex(0);
        } else {
            headerListener.onPrimaryClick();
        }
    }

    /** 1 uncovers the operation view, 0 covers it. */
    public void setIndex(int newIndex) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(newIndex == 1 ? getExpandAnimators() : getCollapseAnimators());
        set.setDuration(200);
        set.start();
        if (newIndex != index) {
            index = newIndex;
            // only the uncovering is reported: covering the row again (a tap on it) opens nothing
            if (headerListener != null && index == 1) headerListener.onIndexChanged(index);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || operations.getChildCount() == 0) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            swiping = true;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || operations.getChildCount() == 0) return false;
        float base = index == 1 ? -operations.getWidth() : 0;
        float x = Math.max(-operations.getWidth(), Math.min(0, base + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                front.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the operation's width the swipe settles open, otherwise closed.
                setIndex(-x > operations.getWidth() / 2f ? 1 : 0);
                return true;
            default:
                return false;
        }
    }
}
