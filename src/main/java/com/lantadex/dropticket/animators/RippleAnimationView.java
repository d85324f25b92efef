/*
 * Draws a filled circle in the app colour that grows outward and fades, repeating until stopped.
 * init fixes the circle's centre, half the left-column width to the left of the view and half a
 * header height down, along with the maximum radius and the paint. startRipple stretches the view
 * to fill a RelativeLayout parent and runs an endlessly repeating animator whose updates set
 * radius and alpha, then redraw. stopRipple cancels the animator and hides the circle.
 */
package com.lantadex.dropticket.animators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.res.ColorRes;
import app.res.DimenRes;

import app.core.BezierInterpolator;
import app.core.UiUtils;

public class RippleAnimationView extends View implements ValueAnimator.AnimatorUpdateListener{
    private Paint paint;
    private int centerX;
    private int centerY;
    private int radius;
    private int maxRadius;
    private ValueAnimator animator;

    public RippleAnimationView(Context context) {
        super(context);
        init(null, 0, context);
    }

    public RippleAnimationView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(attrs, 0, context);
    }

    public RippleAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {
        setWillNotDraw(false);
        // Negative, so the centre lies outside the view's left edge and only the right part of the
        // circle shows.
        centerX = - context.getResources().getDimensionPixelSize(DimenRes.item_left_w) / 2;
        centerY = context.getResources().getDimensionPixelSize(DimenRes.item_header_h) / 2;
        int screenWidth = UiUtils.getScreenWidth();

        // Falls back to the system display width when UiUtils reports zero.
        int weight = screenWidth != 0 ? screenWidth
                : Resources.getSystem().getDisplayMetrics().widthPixels;

        // Diagonal of screen width and header height; for a width of 1080 px and a header of 200
        // px, sqrt(1080² + 200²) ≈ 1098.
        maxRadius = (int) Math.sqrt(Math.pow(weight, 2) +
                Math.pow(context.getResources().getDimensionPixelSize(DimenRes.item_header_h), 2));

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(ColorRes.app_color));
    }

    private void resetRipple() {
        radius = 0;
        // Alpha zero keeps the circle invisible even though onDraw still runs.
        paint.setAlpha(0);

        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }

        invalidate();
    }

    public void startRipple(int duration) {
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // A call while the animation runs only resets the layout params; the animation is not
        // restarted.
        if (animator != null && animator.isStarted())
            return;

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new BezierInterpolator(0,0,0.2f,1));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    public void stopRipple() {
        resetRipple();
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        float value = (float)animation.getAnimatedValue();
        // The int cast applies before doubling, so with maxRadius 1098 and value 0.5 the radius is
        // 549 × 2 = 1098, and a full cycle reaches twice maxRadius.
        radius = (int) (0.0f + (maxRadius * value)) * 2;
        // Opacity falls linearly with progress: 255 at the start, 127 at 0.5, 0 at the end.
        paint.setAlpha((int) (255f * Math.max(0, 1f - value)));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
