/*
 * Names layout ids as static int fields for code that picks a screen, dialog, list cell or form
 * layout by field name. The fields are independent, share no state and need no setup. Names group
 * by prefix, chiefly activity_, fragment_, input_ and shop_, and many activity_ names have a
 * fragment_ name with the same stem, such as activity_wallet and fragment_wallet. Ids grow in
 * declaration order but with gaps, so one id is never derived from another.
 */
package app.res;

/**
 * Abstract and static-only, so it cannot be instantiated directly and is read through the class
 * name.
 */
public abstract class LayoutRes {

    /**
     * The activity_ ids run consecutively from activity_car_finder at 2131558428 to
     * activity_web_view at 2131558478, 51 fields in all.
     */
    public static int activity_car_finder = 2131558428;
    public static int activity_checkin = 2131558429;
    public static int activity_connections = 2131558430;
    public static int activity_credit_cards = 2131558431;
    public static int activity_dp_connect = 2131558432;
    public static int activity_droppay_wizard = 2131558433;
    public static int activity_filter = 2131558434;
    public static int activity_form = 2131558435;
    public static int activity_input = 2131558436;
    public static int activity_mergeable_tickets = 2131558437;
    public static int activity_migrate_data = 2131558438;
    public static int activity_my_plates = 2131558439;
    public static int activity_news = 2131558440;
    public static int activity_nfc = 2131558441;
    /**
     * activity_on_boarding has a fragment_on_boarding partner plus four step layouts listed
     * further down.
     */
    public static int activity_on_boarding = 2131558442;
    public static int activity_parking_zone_selector = 2131558443;
    public static int activity_payment = 2131558444;
    public static int activity_payment_web_view = 2131558445;
    public static int activity_paymenty_with_sms = 2131558446;
    public static int activity_preferred_payment_methods = 2131558447;
    public static int activity_profile_edit = 2131558448;
    public static int activity_promocard_create = 2131558449;
    public static int activity_promocard_detail = 2131558450;
    public static int activity_promocards = 2131558451;
    public static int activity_rewards = 2131558452;
    public static int activity_scanner = 2131558453;
    public static int activity_search = 2131558454;
    public static int activity_search_trenitalia = 2131558455;
    public static int activity_service_search = 2131558456;
    public static int activity_settings = 2131558457;
    public static int activity_shop = 2131558458;
    public static int activity_shop_product_detail = 2131558459;
    public static int activity_show_parkings = 2131558460;
    /**
     * The solution layouts split by step, solution_step, solution_step_configure and
     * solutions_step_filter, with fragment_ counterparts that also include a plain
     * fragment_solutions_step with no activity_ twin.
     */
    public static int activity_solution_step = 2131558461;
    public static int activity_solution_step_configure = 2131558462;
    public static int activity_solutions_step_filter = 2131558463;
    /**
     * start_and_stop appears in three ids: activity_ at 2131558464, fragment_ at 2131558585 and an
     * action bar layout at 2131558733.
     */
    public static int activity_start_and_stop = 2131558464;
    public static int activity_store = 2131558465;
    public static int activity_subscription_configure = 2131558466;
    public static int activity_subscription_detail = 2131558467;
    public static int activity_subscriptions = 2131558468;
    public static int activity_synchronize_user_data = 2131558469;
    public static int activity_transfer = 2131558470;
    public static int activity_trenitalia_solution_detail = 2131558471;
    public static int activity_trenitalia_solution_passenger_configure = 2131558472;
    public static int activity_trenitalia_solution_passengers = 2131558473;
    public static int activity_trenitalia_solution_summary = 2131558474;
    public static int activity_trenitalia_solutions = 2131558475;
    public static int activity_wallet = 2131558476;
    public static int activity_wallet_ticket_detail = 2131558477;
    public static int activity_web_view = 2131558478;
    public static int address_item = 2131558479;
    public static int chrome_custom_tabs_toolbar = 2131558488;
    public static int com_appboy_content_cards_empty = 2131558491;
    public static int custom_snackbar_layout = 2131558521;
    /**
     * The dialog_ ids cover add_plate, edit_connection, import and a general dialog_fragment,
     * consecutive from 2131558544 to 2131558547.
     */
    public static int dialog_add_plate = 2131558544;
    public static int dialog_edit_connection = 2131558545;
    public static int dialog_fragment = 2131558546;
    public static int dialog_import = 2131558547;
    public static int dropdown_item = 2131558548;
    public static int empty_dataset = 2131558549;
    public static int flash_menu_item_layout = 2131558550;
    /**
     * The fragment_ ids run consecutively from fragment_accounts at 2131558551 to fragment_wizard
     * at 2131558594, 44 fields.
     */
    public static int fragment_accounts = 2131558551;
    public static int fragment_credit_cards = 2131558552;
    public static int fragment_filter = 2131558553;
    public static int fragment_form = 2131558554;
    public static int fragment_input = 2131558555;
    public static int fragment_loading_dialog = 2131558556;
    public static int fragment_mergeable_tickets = 2131558557;
    public static int fragment_migrate_data = 2131558558;
    public static int fragment_my_plates = 2131558559;
    public static int fragment_on_boarding = 2131558560;
    /**
     * The four on_boarding step ids are declared four, one, three, two, so their ids, 2131558561
     * to 2131558564, do not follow step number; step one is 2131558562, not the lowest.
     */
    public static int fragment_on_boarding_step_four = 2131558561;
    public static int fragment_on_boarding_step_one = 2131558562;
    public static int fragment_on_boarding_step_three = 2131558563;
    public static int fragment_on_boarding_step_two = 2131558564;
    public static int fragment_parking_zone_selector = 2131558565;
    public static int fragment_passengers_step = 2131558566;
    public static int fragment_passengers_step_configure = 2131558567;
    public static int fragment_payment = 2131558568;
    public static int fragment_payment_with_sms = 2131558569;
    public static int fragment_preferred_payment_method_details = 2131558570;
    public static int fragment_profile = 2131558571;
    public static int fragment_profile_edit = 2131558572;
    public static int fragment_promocard_create = 2131558573;
    public static int fragment_promocard_detail = 2131558574;
    public static int fragment_promocards = 2131558575;
    public static int fragment_search_trenitalia = 2131558576;
    public static int fragment_settings = 2131558577;
    public static int fragment_shop = 2131558578;
    public static int fragment_shop_product_detail = 2131558579;
    public static int fragment_show_parkings = 2131558580;
    public static int fragment_solution_step = 2131558581;
    public static int fragment_solution_step_configure = 2131558582;
    public static int fragment_solutions_step = 2131558583;
    public static int fragment_solutions_step_filter = 2131558584;
    public static int fragment_start_and_stop = 2131558585;
    public static int fragment_subscription_configure = 2131558586;
    public static int fragment_subscription_detail = 2131558587;
    public static int fragment_subscriptions = 2131558588;
    public static int fragment_synchronized_user_data = 2131558589;
    /**
     * fragment_test_input has no activity_ counterpart, unlike fragment_input which pairs with
     * activity_input.
     */
    public static int fragment_test_input = 2131558590;
    public static int fragment_transfer = 2131558591;
    public static int fragment_wallet = 2131558592;
    public static int fragment_wallet_ticket_detail = 2131558593;
    public static int fragment_wizard = 2131558594;
    /**
     * Thirteen input_*_form_cell_layout ids, one per input kind from check to string, run
     * consecutively from 2131558597 to 2131558609.
     */
    public static int input_check_form_cell_layout = 2131558597;
    public static int input_data_form_cell_layout = 2131558598;
    public static int input_dialog_form_cell_layout = 2131558599;
    public static int input_group_form_cell_layout = 2131558600;
    public static int input_mail_form_cell_layout = 2131558601;
    public static int input_number_form_cell_layout = 2131558602;
    public static int input_number_selector_form_cell_layout = 2131558603;
    public static int input_password_form_cell_layout = 2131558604;
    public static int input_phone_form_cell_layout = 2131558605;
    public static int input_range_selector_form_cell_layout = 2131558606;
    public static int input_search_form_cell_layout = 2131558607;
    public static int input_select_form_cell_layout = 2131558608;
    public static int input_string_form_cell_layout = 2131558609;
    /**
     * inputs_form and inputs_payment_form follow the cells, and wrap_inputs_form, near the end, is
     * a separate id.
     */
    public static int inputs_form = 2131558610;
    public static int inputs_payment_form = 2131558611;
    /**
     * The list_menu_ ids are checkbox_item, item, section and swipe_item, consecutive from
     * 2131558612 to 2131558615.
     */
    public static int list_menu_checkbox_item = 2131558612;
    public static int list_menu_item = 2131558613;
    public static int list_menu_section = 2131558614;
    public static int list_menu_swipe_item = 2131558615;
    /**
     * loading_alert and loading_view are distinct from view_row_loading and
     * fragment_loading_dialog, four separate loading ids.
     */
    public static int loading_alert = 2131558616;
    public static int loading_view = 2131558617;
    public static int login_step_view = 2131558618;
    public static int login_ticket_header = 2131558619;
    /**
     * login_ticket_header is 2131558619 and offer_cell_layout 2131558686, a jump of 67, so ids
     * must be read by field, never stepped through by offset.
     */
    public static int offer_cell_layout = 2131558686;
    public static int parking_cell_layout = 2131558687;
    public static int passenger_cell_layout = 2131558688;
    /**
     * passengers_step_form is one of six *_step_form ids, with products, refund, routes, solution
     * and solutions, spread through the class rather than grouped.
     */
    public static int passengers_step_form = 2131558689;
    public static int plate_cell_view = 2131558690;
    public static int privacy_footer_layout = 2131558691;
    public static int products_form_cell_layout = 2131558692;
    public static int products_step_form = 2131558693;
    public static int profile_login_header = 2131558694;
    public static int profile_logout_header = 2131558695;
    public static int refund_step_form = 2131558699;
    public static int routes_step_cell_layout = 2131558703;
    public static int routes_step_form = 2131558704;
    /**
     * Header items come in left and right forms for ticket and shop, plus selectable_ticket_left
     * and shop_detail_right, which have no opposite side.
     */
    public static int selectable_ticket_left_header_item = 2131558708;
    /**
     * The shop_ ids run consecutively from shop_action_bar_layout at 2131558709 to
     * shop_unit_two_item_layout at 2131558721.
     */
    public static int shop_action_bar_layout = 2131558709;
    public static int shop_banner_layout = 2131558710;
    public static int shop_basic_section_layout = 2131558711;
    public static int shop_carosel_section_layout = 2131558712;
    public static int shop_detail_action_bar_layout = 2131558713;
    public static int shop_detail_item_content = 2131558714;
    public static int shop_detail_right_header_item = 2131558715;
    public static int shop_left_header_item = 2131558716;
    public static int shop_right_header_item = 2131558717;
    public static int shop_section_layout = 2131558718;
    /**
     * shop_unit_one_item has a plain and a _vertical layout, while shop_unit_two_item has only
     * one.
     */
    public static int shop_unit_one_item_layout = 2131558719;
    public static int shop_unit_one_item_vertical_layout = 2131558720;
    public static int shop_unit_two_item_layout = 2131558721;
    public static int solution_card_layout = 2131558722;
    public static int solution_detail_layout = 2131558723;
    public static int solution_header_layout = 2131558724;
    public static int solution_step_form = 2131558725;
    public static int solutions_card_layout = 2131558726;
    public static int solutions_step_cell_layout = 2131558727;
    public static int solutions_step_filter_extended_toolbar = 2131558728;
    public static int solutions_step_form = 2131558729;
    /**
     * Spinner rows have four ids, sort_spinner_item, spinner_dropdown_item, spinner_item and
     * zone_spinner_item at the end, plus dropdown_item earlier; each is its own id.
     */
    public static int sort_spinner_item = 2131558730;
    public static int spinner_dropdown_item = 2131558731;
    public static int spinner_item = 2131558732;
    public static int start_and_stop_action_bar_layout = 2131558733;
    public static int step_layout = 2131558734;
    public static int text_search = 2131558742;
    public static int ticket_event_item = 2131558743;
    public static int ticket_item_content = 2131558744;
    public static int ticket_left_header_item = 2131558745;
    public static int ticket_right_header_item = 2131558746;
    public static int toolbar_layout = 2131558749;
    public static int vertical_stepper_layout = 2131558750;
    /**
     * The view_elastic_ ids, item_detail, item_header and list, are consecutive from 2131558751 to
     * 2131558753.
     */
    public static int view_elastic_item_detail = 2131558751;
    public static int view_elastic_item_header = 2131558752;
    public static int view_elastic_list = 2131558753;
    public static int view_row_loading = 2131558754;
    public static int wrap_inputs_form = 2131558757;
    public static int zone_layout = 2131558759;
    /**
     * zone_spinner_item, 2131558760, is the largest id here; zone_layout just before it is
     * 2131558759.
     */
    public static int zone_spinner_item = 2131558760;
}
