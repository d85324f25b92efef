/*
 * Names drawable ids as static int fields, mostly icons, shapes and state variants, for code that
 * sets images or backgrounds by field name. The fields are independent, share no state and need no
 * setup; callers only read them. Names follow stems with suffixes such as _selected, _selector,
 * _expired and _white, so a caller picks a variant by choosing the matching field rather than by
 * computing an id. Ids grow with declaration order but skip values, so neighbouring fields need
 * not differ by one.
 */
package app.res;

/**
 * Abstract with only static members, so it cannot be instantiated directly and is read through the
 * class name.
 */
public abstract class DrawableRes {

    /**
     * action_button is 2131230839 and action_button_selector 2131230840; these two happen to be
     * consecutive, but the class sets no such rule, so name the variant field directly.
     */
    public static int action_button = 2131230839;
    public static int action_button_selector = 2131230840;
    /**
     * The two animated_vector_slash ids differ only in turn_off versus turn_on and sit at
     * 2131230841 and 2131230842.
     */
    public static int animated_vector_slash_turn_off = 2131230841;
    public static int animated_vector_slash_turn_on = 2131230842;
    public static int background_check = 2131230845;
    public static int borderless_selector = 2131230846;
    /**
     * button, button_selected and button_selector form a triple, as card, card_selected and
     * card_selector do next, and item, item_selected and item_selector do later.
     */
    public static int button = 2131230861;
    public static int button_selected = 2131230862;
    public static int button_selector = 2131230863;
    public static int card = 2131230866;
    public static int card_selected = 2131230867;
    public static int card_selector = 2131230868;
    public static int check_selector = 2131230869;
    public static int circle = 2131230871;
    public static int circler = 2131230872;
    public static int city_selector = 2131230873;
    public static int com_braze_push_small_notification_icon = 2131230893;
    /**
     * credit_card_chip stands with three credit_card_circuit_ ids, maestro, mastercard and visa; a
     * circuit other than these three has no id here to pick.
     */
    public static int credit_card_chip = 2131230913;
    public static int credit_card_circuit_maestro = 2131230914;
    public static int credit_card_circuit_mastercard = 2131230915;
    public static int credit_card_circuit_visa = 2131230916;
    public static int default_dot = 2131230917;
    public static int dp_action_button = 2131230923;
    public static int dp_action_button_selector = 2131230924;
    public static int dp_card_selected = 2131230925;
    public static int droppay_logo_small = 2131230926;
    /**
     * The four dt_ ids, continue, long_continue, start and stop, run consecutively from 2131230927
     * to 2131230930.
     */
    public static int dt_continue = 2131230927;
    public static int dt_long_continue = 2131230928;
    public static int dt_start = 2131230929;
    public static int dt_stop = 2131230930;
    /**
     * Eight emptydata_ ids sit together, one per named empty case such as no_connection or
     * tickets, with consecutive ids 2131230931 to 2131230938.
     */
    public static int emptydata_no_accounts = 2131230931;
    public static int emptydata_no_connection = 2131230932;
    public static int emptydata_no_credit_cards = 2131230933;
    public static int emptydata_no_position = 2131230934;
    public static int emptydata_no_subscriptions = 2131230935;
    public static int emptydata_promo_cards = 2131230936;
    public static int emptydata_shop = 2131230937;
    public static int emptydata_tickets = 2131230938;
    /**
     * flash_selector here and ic_flash_selector below are distinct fields with distinct ids,
     * 2131230943 and 2131230999, so the two are not aliases.
     */
    public static int flash_selector = 2131230943;
    public static int ic_access_time = 2131230946;
    public static int ic_action_scanner = 2131230947;
    public static int ic_add = 2131230948;
    public static int ic_adult = 2131230949;
    public static int ic_alert = 2131230950;
    public static int ic_anim_nfc = 2131230951;
    public static int ic_anim_nfc_appicon = 2131230952;
    public static int ic_anim_nfc_smartphone = 2131230953;
    public static int ic_app_version = 2131230954;
    public static int ic_arrow_back = 2131230955;
    /**
     * ic_arrow_back is 2131230955 and ic_arrow_drop_down 2131230957, skipping a value, which is
     * why ids must be read by field and never by offset.
     */
    public static int ic_arrow_drop_down = 2131230957;
    public static int ic_arrow_right = 2131230958;
    public static int ic_cancel = 2131230965;
    public static int ic_car = 2131230966;
    public static int ic_change = 2131230967;
    /**
     * The ic_check family spans check, check_circle, check_circle_empty, check_double and
     * check_white, and ic_double_check further on is a separate id from ic_check_double.
     */
    public static int ic_check = 2131230968;
    public static int ic_check_circle = 2131230969;
    public static int ic_check_circle_empty = 2131230970;
    public static int ic_check_double = 2131230971;
    public static int ic_check_white = 2131230972;
    public static int ic_checkin = 2131230973;
    public static int ic_child = 2131230974;
    public static int ic_close = 2131230977;
    public static int ic_connect = 2131230978;
    public static int ic_coupon = 2131230979;
    public static int ic_credit_card = 2131230980;
    /**
     * ic_date and its end, renew, start and time variants run consecutively from 2131230981 to
     * 2131230985; ic_time with end and start follows the same naming further down.
     */
    public static int ic_date = 2131230981;
    public static int ic_date_end = 2131230982;
    public static int ic_date_renew = 2131230983;
    public static int ic_date_start = 2131230984;
    public static int ic_date_time = 2131230985;
    public static int ic_delete = 2131230986;
    public static int ic_directions_walk = 2131230987;
    public static int ic_double_check = 2131230988;
    public static int ic_droppay = 2131230989;
    public static int ic_edit = 2131230990;
    public static int ic_faq = 2131230991;
    public static int ic_fare = 2131230992;
    public static int ic_favorite_empty = 2131230993;
    public static int ic_favorite_full = 2131230994;
    /**
     * ic_filters and ic_filters_on are two ids, 2131230995 and 2131230996, one for each filter
     * state.
     */
    public static int ic_filters = 2131230995;
    public static int ic_filters_on = 2131230996;
    public static int ic_flash_off = 2131230997;
    public static int ic_flash_on = 2131230998;
    public static int ic_flash_selector = 2131230999;
    public static int ic_forum = 2131231000;
    public static int ic_from = 2131231001;
    public static int ic_gift = 2131231002;
    public static int ic_half_person = 2131231003;
    public static int ic_help = 2131231004;
    public static int ic_import_ticket = 2131231005;
    public static int ic_info = 2131231006;
    public static int ic_keyboard = 2131231007;
    public static int ic_license_plate = 2131231010;
    public static int ic_mail = 2131231014;
    public static int ic_manual_check = 2131231015;
    public static int ic_member_card = 2131231016;
    public static int ic_menu = 2131231017;
    public static int ic_merge = 2131231018;
    public static int ic_more = 2131231019;
    public static int ic_my_location = 2131231024;
    public static int ic_news = 2131231025;
    public static int ic_nfc = 2131231026;
    public static int ic_notification = 2131231027;
    public static int ic_numbers = 2131231028;
    public static int ic_person = 2131231029;
    public static int ic_phone = 2131231030;
    public static int ic_phone_credit = 2131231031;
    public static int ic_pinned = 2131231032;
    public static int ic_position = 2131231033;
    public static int ic_position_choice = 2131231034;
    public static int ic_price = 2131231035;
    public static int ic_price_tag = 2131231036;
    public static int ic_privacy = 2131231037;
    public static int ic_qr = 2131231038;
    public static int ic_quantity = 2131231039;
    public static int ic_refresh = 2131231040;
    public static int ic_search = 2131231041;
    public static int ic_seat = 2131231043;
    public static int ic_selection = 2131231044;
    /**
     * Each ic_service_ stem comes in three ids, plain, _expired and _white, consecutive in that
     * order for every service listed; airplane, for example, is 2131231045, 2131231046 and
     * 2131231047. Nothing in the class enforces that pattern, so read the named field rather than
     * adding 1 or 2 to the plain id.
     */
    public static int ic_service_airplane = 2131231045;
    public static int ic_service_airplane_expired = 2131231046;
    public static int ic_service_airplane_white = 2131231047;
    public static int ic_service_cinema = 2131231048;
    public static int ic_service_cinema_expired = 2131231049;
    public static int ic_service_cinema_white = 2131231050;
    public static int ic_service_concert = 2131231051;
    public static int ic_service_concert_expired = 2131231052;
    public static int ic_service_concert_white = 2131231053;
    public static int ic_service_ferry = 2131231054;
    public static int ic_service_ferry_expired = 2131231055;
    public static int ic_service_ferry_white = 2131231056;
    public static int ic_service_generic = 2131231057;
    public static int ic_service_generic_expired = 2131231058;
    public static int ic_service_generic_white = 2131231059;
    public static int ic_service_lounge = 2131231060;
    public static int ic_service_lounge_expired = 2131231061;
    public static int ic_service_lounge_white = 2131231062;
    public static int ic_service_metro = 2131231063;
    public static int ic_service_metro_expired = 2131231064;
    public static int ic_service_metro_white = 2131231065;
    public static int ic_service_museum = 2131231066;
    public static int ic_service_museum_expired = 2131231067;
    public static int ic_service_museum_white = 2131231068;
    public static int ic_service_parking = 2131231069;
    public static int ic_service_parking_expired = 2131231070;
    public static int ic_service_parking_white = 2131231071;
    public static int ic_service_pass = 2131231072;
    public static int ic_service_pass_expired = 2131231073;
    public static int ic_service_pass_white = 2131231074;
    public static int ic_service_sharing = 2131231075;
    public static int ic_service_sharing_expired = 2131231076;
    public static int ic_service_sharing_white = 2131231077;
    public static int ic_service_sports = 2131231078;
    public static int ic_service_sports_expired = 2131231079;
    public static int ic_service_sports_white = 2131231080;
    public static int ic_service_theater = 2131231081;
    public static int ic_service_theater_expired = 2131231082;
    public static int ic_service_theater_white = 2131231083;
    public static int ic_service_theme_park = 2131231084;
    public static int ic_service_theme_park_expired = 2131231085;
    public static int ic_service_theme_park_white = 2131231086;
    public static int ic_service_train = 2131231087;
    public static int ic_service_train_expired = 2131231088;
    public static int ic_service_train_white = 2131231089;
    public static int ic_service_tram = 2131231090;
    public static int ic_service_tram_expired = 2131231091;
    public static int ic_service_tram_white = 2131231092;
    public static int ic_service_travel = 2131231093;
    public static int ic_service_travel_expired = 2131231094;
    public static int ic_service_travel_white = 2131231095;
    public static int ic_settings = 2131231096;
    public static int ic_share = 2131231097;
    public static int ic_shopping_cart = 2131231098;
    public static int ic_sim = 2131231099;
    public static int ic_sms_entry = 2131231100;
    public static int ic_store = 2131231101;
    public static int ic_swap = 2131231102;
    public static int ic_swap_horiz = 2131231103;
    public static int ic_textsms = 2131231104;
    public static int ic_ticket = 2131231105;
    public static int ic_ticket_transfer = 2131231106;
    public static int ic_time = 2131231107;
    public static int ic_time_end = 2131231108;
    public static int ic_time_start = 2131231109;
    public static int ic_to = 2131231110;
    public static int ic_train = 2131231111;
    public static int ic_undo = 2131231112;
    public static int ic_web = 2131231113;
    public static int item = 2131231115;
    public static int item_selected = 2131231116;
    public static int item_selector = 2131231117;
    public static int loader_el = 2131231118;
    public static int logo = 2131231119;
    /**
     * mainbutton has only a selector partner and no _selected form, unlike button and item.
     */
    public static int mainbutton = 2131231131;
    public static int mainbutton_selector = 2131231132;
    /**
     * The marker_ ids are empty, parking and warning, consecutive from 2131231133 to 2131231135.
     */
    public static int marker_empty = 2131231133;
    public static int marker_parking = 2131231134;
    public static int marker_warning = 2131231135;
    /**
     * rounded_ comes in a filled set, rounded_button, rounded_button_selected and
     * rounded_fill_selector, and a stroked set with rounded_stroke_ names.
     */
    public static int rounded_button = 2131231201;
    public static int rounded_button_selected = 2131231202;
    public static int rounded_fill_selector = 2131231203;
    public static int rounded_stroke_button = 2131231204;
    public static int rounded_stroke_button_selected = 2131231205;
    public static int rounded_stroke_selector = 2131231206;
    /**
     * selected_dot pairs with default_dot near the top of the class; the two are far apart in id,
     * 2131231208 against 2131230917.
     */
    public static int selected_dot = 2131231208;
    public static int selector_search = 2131231209;
    /**
     * Four shape_circle_ ids differ only by colour: dark_color, green, white and yellow.
     */
    public static int shape_circle_dark_color = 2131231210;
    public static int shape_circle_green = 2131231211;
    public static int shape_circle_white = 2131231212;
    public static int shape_circle_yellow = 2131231213;
    /**
     * tab_selector, 2131231216, is the largest id in the class.
     */
    public static int tab_selector = 2131231216;
}
