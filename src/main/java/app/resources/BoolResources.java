/*
 * Holds three integer constants under boolean-style names as public static fields that are not
 * final.
 */
package app.resources;

public abstract class BoolResources
{
	public static int default_automatic_client_daily_logout = 0x7f050005;
	public static int default_online_ticket_activation = 0x7f050006;
	public static int test_sdk_enabled = 0x7f050008;
}
