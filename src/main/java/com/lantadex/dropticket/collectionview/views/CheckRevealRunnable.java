/*
 * Runs the check-reveal sequence for a ticket view, posted from TicketItemView when a ticket binds
 * with status 0 after setStateChanged(true). It stops any ripple and hides the left header, then
 * grows the header back to its full width and fades and grows the check icon. When the icon
 * animation set ends, CheckRevealEndListener starts the ripple with the same delay that was passed
 * in here.
 */
package com.lantadex.dropticket.collectionview.views;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import app.core.BezierInterpolator;
import app.core.UiUtils;
import app.res.DimenRes;

class CheckRevealRunnable implements Runnable {
    final TicketItemView owner;
    final int delay;
    CheckRevealRunnable(TicketItemView owner, int delay) {
        this.owner = owner;
        this.delay = delay;
    }

    @Override
    public void run() {
        // rightView is set in createRightHeader, so nothing runs if the header views were never
        // created.
        if (owner.rightView != null) {
            TicketItemView.hideContentOf(owner);

            // hideContentOf left the header GONE; it is shown again at zero width so the animator
            // below can widen it from nothing.
            TicketItemView.leftHeaderOf(owner).getLayoutParams().width = 0;
            TicketItemView.leftHeaderOf(owner).setVisibility(View.VISIBLE);

            ValueAnimator mHideAnimator = ValueAnimator.ofInt(0, owner.getResources().getDimensionPixelSize(DimenRes.item_left_w));
            mHideAnimator.setDuration(300);
            mHideAnimator.addUpdateListener(valueAnimator -> {
                TicketItemView.leftHeaderOf(owner).getLayoutParams().width = (Integer) valueAnimator.getAnimatedValue();
                TicketItemView.leftHeaderOf(owner).requestLayout();
            });
            mHideAnimator.start();

            ValueAnimator animator = ObjectAnimator.ofFloat(owner.checkIcon, "alpha", 0f, 1f);
            animator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));

            ValueAnimator sizeAnimator = ValueAnimator.ofInt(0, (int) UiUtils.dpToPx(owner.getContext(), 24));
            sizeAnimator.setInterpolator(new BezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
            sizeAnimator.addUpdateListener(valueAnimator -> {
                int size = (Integer) valueAnimator.getAnimatedValue();
                owner.checkIcon.getLayoutParams().width = size;
                owner.checkIcon.getLayoutParams().height = size;
                owner.checkIcon.requestLayout();
            });

            // Fade and size share one 400 ms duration and both wait 500 ms, so they begin after
            // the 300 ms header growth has finished.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animator, sizeAnimator);
            set.setDuration(400);
            set.setStartDelay(500);
            set.addListener(new CheckRevealEndListener(this));
            set.start();
        }
    }
}
