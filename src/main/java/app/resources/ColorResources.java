/*
 * Holds six integer constants with consecutive values, one per colour name; StringResources uses
 * the same six colour names.
 */
package app.resources;

public abstract class ColorResources
{
	public static int flash_pass_blue = 0x7f0600b5;
	public static int flash_pass_green = 0x7f0600b6;
	public static int flash_pass_magenta = 0x7f0600b7;
	public static int flash_pass_orange = 0x7f0600b8;
	public static int flash_pass_purple = 0x7f0600b9;
	public static int flash_pass_yellow = 0x7f0600ba;
}
