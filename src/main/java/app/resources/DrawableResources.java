/*
 * Holds four integer constants for pattern names, consecutive in value and named after the four
 * shapes in StringResources, plus one more constant whose value lies well above them.
 */
package app.resources;

public abstract class DrawableResources
{
	public static int flash_pass_pattern_circle = 0x7f0800db;
	public static int flash_pass_pattern_rectangle = 0x7f0800dc;
	public static int flash_pass_pattern_triangle = 0x7f0800dd;
	public static int flash_pass_pattern_zig_zag = 0x7f0800de;
	public static int ic_launcher = 0x7f080121;
}
