package app.ui;

import android.graphics.Color;

/**
 * Color helper methods.
 */

public abstract class ColorUtils
{
	/**
	 * Blends two colors with given ratio of blending.
	 *
	 * @param color1 Color to blend
	 * @param color2 Color to blend
	 * @param ratio  Gradient of blending
	 * @return Blended color
	 */
	public static int blendColors(final int color1, final int color2, final float ratio)
	{
		// ratio weights color1. A ratio of 1 gives color1 and 0 gives color2. Example: red
		// channels 200 and 100 at ratio 0.25 give 200*0.25 + 100*0.75 = 125.
		int[] blendedColors = new int[]
				{
						mixChannel(Color.red(color1), Color.red(color2), ratio),
						mixChannel(Color.green(color1), Color.green(color2), ratio),
						mixChannel(Color.blue(color1), Color.blue(color2), ratio)
				};

		// The alpha of both inputs is dropped, so the result is always fully opaque.
		return Color.argb(255, blendedColors[0], blendedColors[1], blendedColors[2]);
	}

	/**
	 * Mixes two input values (channels) by given ratio.
	 *
	 * @param value1 First value to blend.
	 * @param value2 Second value to blend.
	 * @param ratio  Ratio between both inputs, that will set which value is more significant in final result.
	 * @return Mixed value (channel).
	 */
	private static int mixChannel(final float value1, final float value2, final float ratio)
	{
		// Math.round rounds halves up, so 127.5 becomes 128. Keep ratio within 0..1 so the result
		// stays within 0..255.
		return Math.round(value1 * ratio + value2 * (1f - ratio));
	}
}
