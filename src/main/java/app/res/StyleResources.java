/*
 * Maps each style name to its integer resource ID. Values rise in alphabetical order of the names,
 * so styles sharing a prefix sit in one run, e.g. ToolbarStyle, ToolbarTheme and
 * ToolbarTheme_GeoPicker take 2132018193 to 2132018195.
 */
package app.res;

/**
 * Style resource IDs.
 */
public abstract class StyleResources {
    /**
     * Gaps follow, as from 2132017457 to 2132017491, so one ID cannot be derived from another by
     * adding an offset; each must be read from its own field.
     */
    public static int BottomSheet_StyleDialog = 2132017456;

    public static int BottomSheet_StyleList = 2132017457;

    public static int Braze_ContentCards_CaptionedImage_Description = 2132017491;

    public static int Braze_ContentCards_CaptionedImage_Title = 2132017495;

    public static int Braze_ContentCards_ShortNews_Description = 2132017504;

    public static int Braze_ContentCards_ShortNews_Title = 2132017508;

    public static int Braze_InAppMessage_Slideup = 2132017596;

    public static int Button_Borderless = 2132017644;

    public static int DropPay_Semibold = 2132017651;

    public static int DropTicketTheme = 2132017652;

    public static int DropTicketTheme_NoActionBar = 2132017653;

    public static int DropTicketTheme_TextAppearance_Medium_Button = 2132017654;

    public static int DropTicketTheme_Translucent = 2132017655;

    public static int DropTicketTheme_Transparent = 2132017656;

    public static int ListViewStyle = 2132017660;

    /**
     * Base style then ExtraLarge, Large and Medium take 2132017682 through 2132017685; sizes sort
     * by name, not by size, so Medium has the largest ID.
     */
    public static int OpenSans_Regular = 2132017682;

    public static int OpenSans_Regular_ExtraLarge = 2132017683;

    public static int OpenSans_Regular_Large = 2132017684;

    public static int OpenSans_Regular_Medium = 2132017685;

    public static int SearchViewTheme = 2132017761;

    public static int SourceSansPro_Light = 2132017824;

    public static int SourceSansPro_Light_ExtraLarge = 2132017825;

    public static int SourceSansPro_Light_Medium = 2132017826;

    public static int SourceSansPro_Regular = 2132017827;

    public static int SourceSansPro_Regular_ExtraLarge = 2132017828;

    /**
     * ExtraSmall sorts between ExtraLarge and ExxtraLarge, giving 2132017828, 2132017829 and
     * 2132017830; the value follows the spelling, not the size order.
     */
    public static int SourceSansPro_Regular_ExtraSmall = 2132017829;

    public static int SourceSansPro_Regular_ExxtraLarge = 2132017830;

    public static int SourceSansPro_Regular_Large = 2132017831;

    public static int SourceSansPro_Regular_Medium = 2132017832;

    public static int SourceSansPro_Regular_MegaLarge = 2132017833;

    public static int SourceSansPro_Regular_Small = 2132017834;

    public static int SourceSansPro_Semibold = 2132017835;

    public static int SourceSansPro_Semibold_ExtraLarge = 2132017836;

    public static int SourceSansPro_Semibold_Large = 2132017837;

    public static int SourceSansPro_Semibold_Medium = 2132017838;

    public static int SourceSansPro_Semibold_Small = 2132017839;

    public static int SpinnerViewStyle = 2132017840;

    public static int SwitchCompatTheme = 2132017846;

    /**
     * A jump from 2132017846 to 2132018001 separates this entry from its alphabetical neighbours
     * above.
     */
    public static int Theme_Material_Dialog_Alert_Light_Dialog_Alert = 2132018001;

    public static int ToolbarStyle = 2132018193;

    public static int ToolbarTheme = 2132018194;

    public static int ToolbarTheme_GeoPicker = 2132018195;

    public static int Widget_DropTicketTheme_NoActionBar_MyView = 2132018284;
}
