/*
 * Carries a "service" entry for display: type, icon and details text, a filter string with a
 * separate hasFilter flag, a spot-number flag and a latitude/longitude bounding box. Setters store
 * values as given without validation.
 */
package com.lantadex.dtmodule;

public class DTServiceDataView extends DTInfoDataView {

  /**
   * Filter values callers can compare getFilter() against; nothing in this class checks filter
   * against them.
   */
  public static final String FILTER_TYPE_LOCALIZED = "inside";
  public static final String FILTER_TYPE_FAVORITE = "favourite";
  public static final String FILTER_TYPE_NEAR = "near";

  private String type;
  private String icon;
  private String details;
  private String filter;
  private boolean hasFilter;
  /**
   * Package-private, unlike the other fields, so same-package code can set it without
   * setNeedSpotNumber.
   */
  boolean needSpotNumber;
  private float downLeftLatitude;
  private float downLeftLongitude;
  private float topRightLatitude;
  private float topRightLongitude;

  public DTServiceDataView() {
    super("service");
  }

  public String getDetails() {
    return details;
  }

  public float getDownLeftLatitude() {
    return downLeftLatitude;
  }

  public float getDownLeftLongitude() {
    return downLeftLongitude;
  }

  public String getFilter() {
    return filter;
  }

  public String getIcon() {
    return icon;
  }

  public float getTopRightLatitude() {
    return topRightLatitude;
  }

  public float getTopRightLongitude() {
    return topRightLongitude;
  }

  public String getType() {
    return type;
  }

  public boolean hasFilter() {
    return hasFilter;
  }

  public boolean needSpotNumber() {
    return needSpotNumber;
  }

  /**
   * Sets all four corners together, with no check that down-left lies below and left of top-right;
   * each stays 0 until this is called.
   */
  public void setBoundingBox(float downLeftLatitude, float downLeftLongitude, float topRightLatitude, float topRightLongitude) {
    this.downLeftLatitude = downLeftLatitude;
    this.downLeftLongitude = downLeftLongitude;
    this.topRightLatitude = topRightLatitude;
    this.topRightLongitude = topRightLongitude;
  }

  public void setDetails(String details) {
    this.details = details;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public void setHasFilter(boolean hasFilter) {
    this.hasFilter = hasFilter;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setNeedSpotNumber(boolean needSpotNumber) {
    this.needSpotNumber = needSpotNumber;
  }

  public void setType(String type) {
    this.type = type;
  }
}
