/*
 * Holds integer constants, one per message, label or setting name, each a public static field that
 * is not final. The fields are declared in alphabetical order of name, and their values rise in
 * that same order. A new constant keeps both orders only if its value falls between the values of
 * its neighbours. No two fields share a value, so each value maps back to exactly one name.
 */
package app.resources;

public abstract class StringResources
{
	public static int animations_up_to_date = 0x7f1301ae;
	public static int app_name = 0x7f1301af;
	public static int base_url = 0x7f1301b2;
	/**
	 * The six colour names in this class (blue, green, magenta, orange, purple, yellow) match the
	 * six fields of ColorResources.
	 */
	public static int blue = 0x7f1301b4;
	public static int certificate_issued_to = 0x7f1301ca;
	/**
	 * circle, rectangle, triangle and zig_zag are the four shape names that DrawableResources also
	 * uses for its pattern fields.
	 */
	public static int circle = 0x7f1301d3;
	public static int correction_time_updated = 0x7f1301f8;
	public static int diagnostics_disabled = 0x7f1301fe;
	public static int diagnostics_enabled = 0x7f1301ff;
	public static int forgot_password_requested = 0x7f1302b1;
	public static int get_ticket_token_endpoint_url = 0x7f1302b4;
	public static int green = 0x7f1302ba;
	public static int hash = 0x7f1302bb;
	public static int keys_up_to_date = 0x7f1302c1;
	/**
	 * The nine library_android_database_sqlcipher fields take nine consecutive values, from this
	 * author field to the repository link field.
	 */
	public static int library_android_database_sqlcipher_author = 0x7f1302c2;
	public static int library_android_database_sqlcipher_authorWebsite = 0x7f1302c3;
	public static int library_android_database_sqlcipher_isOpenSource = 0x7f1302c4;
	public static int library_android_database_sqlcipher_libraryDescription = 0x7f1302c5;
	public static int library_android_database_sqlcipher_libraryName = 0x7f1302c6;
	public static int library_android_database_sqlcipher_libraryVersion = 0x7f1302c7;
	public static int library_android_database_sqlcipher_libraryWebsite = 0x7f1302c8;
	public static int library_android_database_sqlcipher_licenseLink = 0x7f1302c9;
	public static int library_android_database_sqlcipher_repositoryLink = 0x7f1302ca;
	/**
	 * Its value is exactly one above the SQLCipher repository link field, because library_version
	 * sorts straight after that group.
	 */
	public static int library_version = 0x7f1302cb;
	public static int link_in_bundle = 0x7f1302cc;
	public static int magenta = 0x7f1302de;
	public static int new_info_added = 0x7f130338;
	public static int no_active_link = 0x7f13033a;
	public static int offline_activated_tickets_found = 0x7f130340;
	public static int orange = 0x7f130342;
	public static int password_changed = 0x7f130345;
	public static int password_not_changed = 0x7f130346;
	public static int purple = 0x7f130356;
	public static int rectangle = 0x7f130359;
	/**
	 * The four sdk fields are also consecutive, with sdk_initialized placed before its longer form
	 * sdk_initialized_and_preparing.
	 */
	public static int sdk_closed = 0x7f130374;
	public static int sdk_data_updated = 0x7f130375;
	public static int sdk_initialized = 0x7f130376;
	public static int sdk_initialized_and_preparing = 0x7f130377;
	public static int server_time_received = 0x7f130381;
	/**
	 * These ticket_ fields come before tickets_purchased_tickets_downloaded because an underscore
	 * sorts before the letter s, and the four values are consecutive.
	 */
	public static int ticket_signed = 0x7f130393;
	public static int ticket_states_updated = 0x7f130394;
	public static int ticket_stylesheets_downloaded = 0x7f130395;
	public static int tickets_purchased_tickets_downloaded = 0x7f130396;
	public static int topology_up_to_date = 0x7f1303a3;
	public static int triangle = 0x7f1303a8;
	public static int updating_animations = 0x7f1303a9;
	public static int updating_keys = 0x7f1303aa;
	public static int updating_topology = 0x7f1303ab;
	/**
	 * The user_ fields run without a gap from user_deleted to user_was_logged, and the two users_
	 * fields continue that run for the same underscore-before-s reason.
	 */
	public static int user_deleted = 0x7f1303ad;
	public static int user_logged = 0x7f1303ae;
	public static int user_logged_out = 0x7f1303af;
	public static int user_mail_changed = 0x7f1303b0;
	public static int user_name_changed = 0x7f1303b1;
	public static int user_not_logged = 0x7f1303b2;
	public static int user_pass_changed = 0x7f1303b3;
	public static int user_pass_correct = 0x7f1303b4;
	public static int user_pass_incorrect = 0x7f1303b5;
	/**
	 * user_password_change_requested follows the user_pass_ fields because an underscore sorts
	 * before w.
	 */
	public static int user_password_change_requested = 0x7f1303b6;
	public static int user_photo_downloaded = 0x7f1303b7;
	public static int user_photo_uploaded = 0x7f1303b8;
	public static int user_registered = 0x7f1303b9;
	public static int user_was_logged = 0x7f1303ba;
	public static int users_card_deleted = 0x7f1303bb;
	public static int users_cards_downloaded = 0x7f1303bc;
	public static int version_data_received = 0x7f1303bd;
	public static int web_logic_connection_key = 0x7f1303bf;
	public static int yellow = 0x7f1303c4;
	public static int zig_zag = 0x7f1303c5;
}
