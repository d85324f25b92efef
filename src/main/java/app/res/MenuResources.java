/*
 * Menu resource IDs; bottom_nav_items and the four menu_ entries hold consecutive values.
 */
package app.res;

public abstract class MenuResources {
    public static int bottom_nav_items = 2131689472;
    public static int menu_passengers = 2131689473;
    public static int menu_search = 2131689474;
    public static int menu_shop = 2131689475;
    public static int menu_summary = 2131689476;
}
