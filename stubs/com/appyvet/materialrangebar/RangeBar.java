package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the material range bar library (not served by a public registry): a bar of ticks
 * from tickStart to tickEnd (step 1) with a left and a right pin; a drag moves the nearer pin to
 * the nearest tick, never past the other pin.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);

        void onTouchEnded(RangeBar rangeBar);

        void onTouchStarted(RangeBar rangeBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tickStart = 0;
    private float tickEnd = 5;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private CharSequence[] topLabels;
    private OnRangeBarChangeListener listener;
    private boolean draggingLeft;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public float getTickStart() {
        return tickStart;
    }

    public float getTickEnd() {
        return tickEnd;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        clampPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        clampPins();
    }

    public void setTickTopLabels(CharSequence[] labels) {
        topLabels = labels;
        invalidate();
    }

    /** Moves the pins to the ticks of these values; values off the bar are ignored. */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        // The library throws IllegalArgumentException for a value outside tickStart to tickEnd,
        // where this stub just returns.
        if (leftValue > rightValue || leftValue < tickStart || rightValue > tickEnd) return;
        setPins(Math.round(leftValue - tickStart), Math.round(rightValue - tickStart));
    }

    public String getLeftPinValue() {
        return valueAt(leftIndex);
    }

    public String getRightPinValue() {
        return valueAt(rightIndex);
    }

    private int tickCount() {
        return Math.max(1, (int) (tickEnd - tickStart) + 1);
    }

    private String valueAt(int index) {
        float v = tickStart + index;
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }

    private void clampPins() {
        int last = tickCount() - 1;
        setPins(Math.min(leftIndex, last), Math.min(rightIndex, last));
    }

    private void setPins(int left, int right) {
        boolean changed = left != leftIndex || right != rightIndex;
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (changed && listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private float xOf(int index) {
        float pad = getPaddingLeft() + 16;
        float width = getWidth() - pad - getPaddingRight() - 16;
        return pad + (tickCount() == 1 ? 0 : width * index / (tickCount() - 1));
    }

    private int indexAt(float x) {
        float pad = getPaddingLeft() + 16;
        float width = getWidth() - pad - getPaddingRight() - 16;
        if (width <= 0 || tickCount() == 1) return 0;
        return Math.max(0, Math.min(tickCount() - 1, Math.round((x - pad) / width * (tickCount() - 1))));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(index - leftIndex) <= Math.abs(index - rightIndex);
                if (listener != null) listener.onTouchStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) setPins(Math.min(index, rightIndex), rightIndex);
                else setPins(leftIndex, Math.max(index, leftIndex));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onTouchEnded(this);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), y, xOf(tickCount() - 1), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, 12, paint);
        canvas.drawCircle(xOf(rightIndex), y, 12, paint);
        if (topLabels != null) {
            for (int i = 0; i < topLabels.length && i < tickCount(); i++) {
                canvas.drawText(topLabels[i].toString(), xOf(i), y - 20, paint);
            }
        }
    }
}
