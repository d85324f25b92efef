/*
 * Names a service type with a type key and a display name, registered with the superclass as
 * "serviceType".
 */
package com.lantadex.dtmodule;

public class DTServiceTypeDataView extends DTDataView {

  /**
   * These keys are public static but not final, so any code can reassign them, and comparisons
   * against them see the current value.
   */
  public static String TRAIN = "train";
  public static String TRAVEL = "travel";
  public static String PASS = "pass";
  public static String PARKING = "parking";
  public static String SHARING = "sharing";
  public static String TRAM = "tram";
  public static String METRO = "metro";
  public static String AIRPLANE = "airplane";
  public static String FERRY = "ferry";
  public static String CINEMA = "cinema";
  public static String CONCERT = "concert";
  public static String THEATER = "theater";
  public static String THEME_PARK = "themePark";
  public static String MUSEUM = "museum";
  public static String LOUNGE = "lounge";
  public static String SPORTS = "sports";
  public static String GENERIC = "generic";

  protected String type;
  protected String name;

  public DTServiceTypeDataView() {
    super("serviceType");
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }
}
