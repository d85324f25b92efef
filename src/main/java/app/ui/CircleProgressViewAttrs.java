/*
 * Maps each CircleProgressView attribute name to a position in the CircleProgressView array, and
 * the element at that position is the attribute's integer id. The fifty index constants run from 0
 * to 49 in alphabetical order of attribute name. The array holds fifty values that rise by one
 * from the first, so element i equals the first value plus i. Every field is public and not final,
 * so changing one index or one array element on its own breaks the pairing for that attribute.
 */
package app.ui;

public abstract class CircleProgressViewAttrs
{
	/**
	 * Index 0 selects the first array element, 0x7f040180.
	 */
	public static int CircleProgressView_cpv_autoTextColor				= 0;
	public static int CircleProgressView_cpv_autoTextSize				= 1;
	public static int CircleProgressView_cpv_barColor					= 2;
	/**
	 * barColor1 to barColor3 come after barColor because a name sorts before any longer name that
	 * starts with it.
	 */
	public static int CircleProgressView_cpv_barColor1					= 3;
	public static int CircleProgressView_cpv_barColor2					= 4;
	public static int CircleProgressView_cpv_barColor3					= 5;
	/**
	 * For example, barStartEndLine is 6, so it selects 0x7f040180 + 6 = 0x7f040186.
	 */
	public static int CircleProgressView_cpv_barStartEndLine			= 6;
	public static int CircleProgressView_cpv_barStartEndLineColor		= 7;
	public static int CircleProgressView_cpv_barStartEndLineSweep		= 8;
	/**
	 * barStartEndLineWidth comes before barStrokeCap because "barSta" sorts before "barStr".
	 */
	public static int CircleProgressView_cpv_barStartEndLineWidth		= 9;
	public static int CircleProgressView_cpv_barStrokeCap				= 10;
	public static int CircleProgressView_cpv_barWidth					= 11;
	public static int CircleProgressView_cpv_blockCount					= 12;
	public static int CircleProgressView_cpv_blockScale					= 13;
	public static int CircleProgressView_cpv_decimalFormat				= 14;
	public static int CircleProgressView_cpv_direction					= 15;
	public static int CircleProgressView_cpv_fillColor					= 16;
	public static int CircleProgressView_cpv_innerContourColor			= 17;
	public static int CircleProgressView_cpv_innerContourSize			= 18;
	/**
	 * maxValue is 19 and selects 0x7f040180 + 19 = 0x7f040193.
	 */
	public static int CircleProgressView_cpv_maxValue					= 19;
	public static int CircleProgressView_cpv_maxValueAllowed			= 20;
	public static int CircleProgressView_cpv_minValueAllowed			= 21;
	public static int CircleProgressView_cpv_outerContourColor			= 22;
	public static int CircleProgressView_cpv_outerContourSize			= 23;
	public static int CircleProgressView_cpv_rimColor					= 24;
	public static int CircleProgressView_cpv_rimWidth					= 25;
	public static int CircleProgressView_cpv_roundToBlock				= 26;
	public static int CircleProgressView_cpv_roundToWholeNumber			= 27;
	public static int CircleProgressView_cpv_seekMode					= 28;
	public static int CircleProgressView_cpv_showTextInSpinningMode		= 29;
	public static int CircleProgressView_cpv_showUnit					= 30;
	/**
	 * spin comes before spinBarLength, spinColor and spinSpeed for the same prefix reason as
	 * barColor.
	 */
	public static int CircleProgressView_cpv_spin						= 31;
	public static int CircleProgressView_cpv_spinBarLength				= 32;
	public static int CircleProgressView_cpv_spinColor					= 33;
	public static int CircleProgressView_cpv_spinSpeed					= 34;
	public static int CircleProgressView_cpv_startAngle					= 35;
	public static int CircleProgressView_cpv_text						= 36;
	public static int CircleProgressView_cpv_textColor					= 37;
	public static int CircleProgressView_cpv_textMode					= 38;
	public static int CircleProgressView_cpv_textScale					= 39;
	public static int CircleProgressView_cpv_textSize					= 40;
	public static int CircleProgressView_cpv_textTypeface				= 41;
	public static int CircleProgressView_cpv_unit						= 42;
	public static int CircleProgressView_cpv_unitColor					= 43;
	public static int CircleProgressView_cpv_unitPosition				= 44;
	public static int CircleProgressView_cpv_unitScale					= 45;
	public static int CircleProgressView_cpv_unitSize					= 46;
	/**
	 * unitToTextScale comes before unitTypeface because o sorts before y.
	 */
	public static int CircleProgressView_cpv_unitToTextScale			= 47;
	public static int CircleProgressView_cpv_unitTypeface				= 48;
	/**
	 * The last index, 49, is the array length minus one and selects the final element, 0x7f0401b1.
	 * An index of 50 or more would throw ArrayIndexOutOfBoundsException.
	 */
	public static int CircleProgressView_cpv_value						= 49;

	// Attribute resource ids, in the order of the index constants above
	public static int[] CircleProgressView = new int[]{
			0x7f040180,
			0x7f040181,
			0x7f040182,
			0x7f040183,
			0x7f040184,
			0x7f040185,
			0x7f040186,
			0x7f040187,
			0x7f040188,
			0x7f040189,
			0x7f04018a,
			0x7f04018b,
			0x7f04018c,
			0x7f04018d,
			0x7f04018e,
			0x7f04018f,
			0x7f040190,
			0x7f040191,
			0x7f040192,
			0x7f040193,
			0x7f040194,
			0x7f040195,
			0x7f040196,
			0x7f040197,
			0x7f040198,
			0x7f040199,
			0x7f04019a,
			0x7f04019b,
			0x7f04019c,
			0x7f04019d,
			0x7f04019e,
			0x7f04019f,
			0x7f0401a0,
			0x7f0401a1,
			0x7f0401a2,
			0x7f0401a3,
			0x7f0401a4,
			0x7f0401a5,
			0x7f0401a6,
			0x7f0401a7,
			0x7f0401a8,
			0x7f0401a9,
			0x7f0401aa,
			0x7f0401ab,
			0x7f0401ac,
			0x7f0401ad,
			0x7f0401ae,
			0x7f0401af,
			0x7f0401b0,
			0x7f0401b1
	};
}
