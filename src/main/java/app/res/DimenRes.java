/*
 * Names dimension ids as static int fields, read by field name wherever a size, margin, radius or
 * elevation id is needed. Each field stands alone; none is computed from another and nothing must
 * be called first.
 */
package app.res;

public abstract class DimenRes {

    /**
     * action_button_h, _radius and _w sit together as one set, with consecutive ids 2131165265 to
     * 2131165267.
     */
    public static int action_button_h = 2131165265;
    public static int action_button_radius = 2131165266;
    public static int action_button_w = 2131165267;
    public static int button_borderless = 2131165277;
    public static int button_h = 2131165278;
    public static int card_elevation = 2131165283;
    public static int card_radius = 2131165284;
    public static int cell_height = 2131165288;
    /**
     * The custom_ margins form a scale: custom_dialog_margin, three custom_google_ steps, then the
     * plain custom_ margin and its small form, with ids running consecutively from 2131165334 to
     * 2131165339.
     */
    public static int custom_dialog_margin = 2131165334;
    public static int custom_google_margin = 2131165335;
    public static int custom_google_small_margin = 2131165336;
    public static int custom_google_very_small_margin = 2131165337;
    public static int custom_margin = 2131165338;
    public static int custom_small_margin = 2131165339;
    public static int description_text_h = 2131165360;
    public static int disabled_alpha_material_light = 2131165410;
    public static int elevation = 2131165411;
    public static int emptydata_image_size = 2131165412;
    public static int emptydata_subtitle_margin = 2131165413;
    public static int footer_h = 2131165420;
    public static int header_h = 2131165421;
    public static int icon_size = 2131165429;
    public static int item_header_h = 2131165433;
    public static int item_left_w = 2131165434;
    public static int list_divider_h = 2131165438;
    /**
     * Ids are not contiguous: list_divider_h is 2131165438 and main_button_h jumps to 2131165827,
     * so code must look ids up by name, never by arithmetic.
     */
    public static int main_button_h = 2131165827;
    public static int material_edit_text_h = 2131165846;
    public static int section_title_h = 2131166083;
    public static int settings_item_cell_h = 2131166085;
    public static int settings_section_cell_h = 2131166086;
    public static int shop_header_content_h = 2131166087;
    public static int shop_header_h = 2131166088;
    public static int shop_margin_top = 2131166089;
    public static int small_icon_margin = 2131166090;
    public static int small_icon_size = 2131166091;
    public static int ticket_icon_margin_bottom = 2131166137;
    public static int ticket_margin_top = 2131166138;
    /**
     * unit1item has height and width only, while unit2item adds a logo size between them, so the
     * two item kinds do not match field for field.
     */
    public static int unit1item_height = 2131166156;
    public static int unit1item_width = 2131166157;
    public static int unit2item_height = 2131166158;
    public static int unit2item_logo_size = 2131166159;
    public static int unit2item_width = 2131166160;
    public static int vertical_stepper_icon = 2131166161;
    public static int vertical_stepper_line = 2131166162;
    public static int zone_cell_h = 2131166165;
}
