package com.lantadex.dropticket.shared;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round avatar: when a text is set, a filled circle with a border and the text's first letter
 * (upper case) in the middle; otherwise the image, as any ImageView.
 */
public class PlaceHolderCircleImageView extends AppCompatImageView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;
    private int borderOverlay = 0;
    private String initial;

    public PlaceHolderCircleImageView(Context context) {
        this(context, null);
    }

    public PlaceHolderCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** Width of the border and gap between the border and the filled circle, in pixels. */
    public void setBorderWidth(int borderWidth, int borderOverlay) {
        this.borderWidth = borderWidth;
        this.borderOverlay = borderOverlay;
        invalidate();
    }

    public void setText(String text) {
        initial = text == null || text.trim().isEmpty() ? null : text.trim().substring(0, 1).toUpperCase();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (initial == null) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        borderPaint.setStrokeWidth(borderWidth);
        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
        float inner = outer - borderWidth - borderOverlay;
        canvas.drawCircle(cx, cy, inner, fillPaint);
        textPaint.setTextSize(inner);
        canvas.drawText(initial, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
