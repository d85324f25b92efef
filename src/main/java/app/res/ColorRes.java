/*
 * Names color ids as static int fields so callers refer to a color by field name rather than by
 * raw number. No field depends on another and no call order applies; each is simply read when a
 * color is needed.
 */
package app.res;

public abstract class ColorRes {

    /**
     * Fields are static but not final, so they are not compile-time constants: they cannot be
     * switch case labels, and a write by any code changes the value every later reader sees.
     */
    public static int app_color = 2131099677;
    public static int banner_gradient_default = 2131099682;
    public static int banner_loading_error = 2131099683;
    public static int bg_color = 2131099684;
    public static int button_color = 2131099697;
    public static int button_color_pressed = 2131099698;
    public static int checkin_bg_color = 2131099709;
    public static int colorAccent = 2131099710;
    public static int colorPrimary = 2131099711;
    public static int colorPrimaryDark = 2131099712;
    public static int com_appboy_content_cards_display_background_color = 2131099717;
    /**
     * The swipe_refresh colors are numbered 1 to 4 in declaration order, and their ids run
     * consecutively from 2131099718 to 2131099721.
     */
    public static int com_appboy_content_cards_swipe_refresh_color_1 = 2131099718;
    public static int com_appboy_content_cards_swipe_refresh_color_2 = 2131099719;
    public static int com_appboy_content_cards_swipe_refresh_color_3 = 2131099720;
    public static int com_appboy_content_cards_swipe_refresh_color_4 = 2131099721;
    public static int com_appboy_content_cards_unread_bar_color = 2131099722;
    public static int com_braze_default_notification_accent_color = 2131099744;
    public static int custom_web_color = 2131099768;
    public static int dark = 2131099769;
    public static int dark_primary = 2131099770;
    public static int dark_secondary = 2131099771;
    public static int db_button_color_pressed = 2131099772;
    public static int droppay_color = 2131099815;
    public static int empty_data_background = 2131099824;
    public static int floating_text_color = 2131099835;
    public static int gray_400 = 2131099838;
    public static int gray_600 = 2131099839;
    public static int hint_color = 2131099842;
    public static int icon_tint_color = 2131099843;
    public static int light_blue_400 = 2131099844;
    public static int light_blue_600 = 2131099845;
    public static int light_gray = 2131099846;
    /**
     * Ids rise with declaration order but are not consecutive: light_gray is 2131099846 and
     * menu_item_color is 2131100446, so never reach one id by adding an offset to another.
     */
    public static int menu_item_color = 2131100446;
    public static int pin_loader = 2131100507;
    public static int pin_parking = 2131100508;
    public static int pin_warning = 2131100509;
    public static int red_color = 2131100519;
    public static int red_secondary_color = 2131100520;
    public static int text_color_warning = 2131100544;
    public static int white = 2131100548;
    public static int white_alpha = 2131100549;
    public static int windowBackground = 2131100550;
}
