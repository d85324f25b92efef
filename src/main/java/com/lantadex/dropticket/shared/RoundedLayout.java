package com.lantadex.dropticket.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import app.res.StyleableResources;

/**
 * Renders its children into an offscreen bitmap and clears everything outside a rounded rectangle
 * inset by the border width. When a border is set, it also paints a circle behind the masked
 * content.
 */
public class RoundedLayout extends FrameLayout
{
	private float cornerRadius;
	
	/**
	 * The border's thickness
	 */
	private float borderWidth;
	
	/**
	 * The border's color
	 */
	private int borderColor;
	
	/**
	 * A paint object that draws the mask
	 */
	private Paint maskPaint;
	
	/**
	 * A paint object that draws the border
	 */
	private Paint borderPaint;
	
	/**
	 * A cached reference to the mask. This property holds the mask itself, and will
	 * be reused once created.
	 */
	private Bitmap createMaskBitmap;
	
	public RoundedLayout(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Create source for drawing
		Bitmap source = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas sourceCanvas = new Canvas(source);
		// Children draw into the offscreen bitmap rather than the real canvas, so the mask can
		// erase their pixels before they are shown.
		super.draw(sourceCanvas);
		
		if (this.borderWidth > 0)
		{
			// Draw a full foreground circle
			this.borderPaint.setColor(this.borderColor);
			// The circle is centred, with a radius of half the width. It is drawn on the real
			// canvas before the content, so only the ring outside the inset rounded rectangle
			// stays visible.
			canvas.drawCircle(
				canvas.getWidth() * 0.5f,
				canvas.getHeight() * 0.5f,
				canvas.getWidth() * 0.5f,
				this.borderPaint);
		}
		
		// Create the mask if not created yet or the canvas size changed
		if (this.createMaskBitmap == null
			|| this.createMaskBitmap.getWidth() != canvas.getWidth()
			|| this.createMaskBitmap.getHeight() != canvas.getHeight())
		{
			// The mask is built at the size of the canvas and reused until the size or the border
			// width changes.
			this.createMaskBitmap = createMask(0, 0, canvas.getWidth(), canvas.getHeight());
		}
		// The CLEAR paint erases source pixels wherever the mask is opaque, which is everywhere
		// outside the inner rounded rectangle.
		sourceCanvas.drawBitmap(this.createMaskBitmap, 0, 0, this.maskPaint);
		// An opaque white paint draws the bitmap unmodulated. Otherwise the alpha of the border
		// colour set above would fade the content.
		this.borderPaint.setColor(Color.WHITE);
		canvas.drawBitmap(source, 0, 0, this.borderPaint);
	}

	public RoundedLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public RoundedLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * Builds the alpha mask that clears a rounded rectangle inside the border.
	 */
	private Bitmap createMask(int x, int y, int width, int height)
	{

		// ALPHA_8 keeps only alpha, so the red colour only serves to make the pixels opaque.
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(mask);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		
		// Fills the whole mask opaque. The inner rounded rectangle is then cut back to
		// transparent.
		canvas.drawRect(x, y, width, height, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The inner radius shrinks by the border width so it follows the outer curve. For example,
		// a 40 px radius with a 4 px border gives 36 px.
		canvas.drawRoundRect(new RectF(borderWidth, borderWidth, width- borderWidth, height - borderWidth), cornerRadius - borderWidth, cornerRadius - borderWidth, paint);
		
		return mask;
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) 
	{
		// Set defaults
		this.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
		
		// Create paints
		this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// CLEAR ignores the paint colour and only uses the mask's alpha to decide which pixels to
		// erase.
		this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		this.maskPaint.setColor(Color.WHITE);
		
		// Load the styled attributes and set their properties
		if (attrs != null) 
		{
			// These values are read only when the view is inflated from XML. A view built in code
			// keeps border width 0 and border colour 0, so it draws no border.
			TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.RoundedLayout);
			
			this.borderWidth = attributes.getDimension(StyleableResources.RoundedLayout_border_width, 0);
			this.borderColor = attributes.getColor(StyleableResources.RoundedLayout_border_color, getResources().getColor(android.R.color.white));
			
			attributes.recycle();
		}
		
		// Without this flag, ViewGroups that extend the [ViewGroup] would not draw themselves
		this.setWillNotDraw(false);
	}


	/**
	 * @return The border's color
	 */
	public int getBorderColor() 
	{
		return borderColor;
	}

	/**
	 * @return The border's width
	 */
	public float getBorderWidth() 
	{
		return borderWidth;
	}
	
    /**
     * Sets the border's color to given color
     * @param borderColor The color to set the border to
     */
	public void setBorderColor(int borderColor) 
	{
		this.borderColor = borderColor;
		invalidate();
	}
    
    /**
     * Sets the border's width to given value
     * @param borderWidth The width in pixels to set the border to
     */
	public void setBorderWidth(float borderWidth) 
	{
		this.borderWidth = borderWidth;
		this.createMaskBitmap = null;
		invalidate();
	}
}
