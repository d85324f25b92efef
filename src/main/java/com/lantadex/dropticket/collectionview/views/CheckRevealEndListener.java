/*
 * Starts the owning ticket view's ripple, with the delay stored in the runnable, when the
 * check-reveal animation set ends; the start, cancel and repeat callbacks do nothing.
 */
package com.lantadex.dropticket.collectionview.views;

import com.nineoldandroids.animation.Animator;

class CheckRevealEndListener implements Animator.AnimatorListener {
    final CheckRevealRunnable runnable;
    CheckRevealEndListener(CheckRevealRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TicketItemView.startRippleOf(runnable.owner, runnable.delay);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
