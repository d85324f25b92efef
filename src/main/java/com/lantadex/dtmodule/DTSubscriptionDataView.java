/*
 * Holds one subscription for display: identity and connection fields, product id and price, a
 * status string, and renewal data. Each setter stores its value as given. Unset numeric fields
 * read 0 and unset strings read null.
 */
package com.lantadex.dtmodule;

public class DTSubscriptionDataView extends DTDataView {

  /**
   * Expected status values; setStatus accepts any string, so getStatus may return text outside
   * these three.
   */
  public static final String STATUS_FAILURE = "FAILURE";
  public static final String STATUS_ACTIVE = "ACTIVE";
  public static final String STATUS_WAITING = "WAITING";

  protected String identifier;
  protected String connectionId;
  protected String name;
  protected String detail;
  protected String connectionDetail;
  protected String productId;
  protected int price;
  protected String status;
  /**
   * Stays 0 until set, so a consumer cannot tell "no error" from "never set" by this field alone.
   */
  protected int renewalErrorCode;
  protected long renewalDate;

  public DTSubscriptionDataView() {
    super("subscription");
  }

  public String getConnectionDetail() {
    return connectionDetail;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public String getDetail() {
    return detail;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getName() {
    return name;
  }

  public int getPrice() {
    return price;
  }

  public String getProductId() {
    return productId;
  }

  public long getRenewalDate() {
    return renewalDate;
  }

  public int getRenewalErrorCode() {
    return renewalErrorCode;
  }

  public String getStatus() {
    return status;
  }

  public void setConnectionDetail(String connectionDetail) {
    this.connectionDetail = connectionDetail;
  }

  public void setConnectionId(String connectionId) {
    this.connectionId = connectionId;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setRenewalDate(long renewalDate) {
    this.renewalDate = renewalDate;
  }

  public void setRenewalErrorCode(int renewalErrorCode) {
    this.renewalErrorCode = renewalErrorCode;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
