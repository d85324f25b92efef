/*
 * Holds three integer constants under time-related names, as public static fields that any code
 * could reassign.
 */
package app.resources;

public abstract class IntegerResources
{
	public static int default_automatic_client_daily_logout_time = 0x7f0b0009;
	public static int default_instance_validity_time = 0x7f0b000a;
	public static int diagnostics_log_rotation_period_days = 0x7f0b000d;
}
