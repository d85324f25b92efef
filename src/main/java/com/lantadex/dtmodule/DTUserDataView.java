/*
 * Holds one user's profile: names, contacts, birth date, tax code and other identifiers, plus a
 * mode and a status. setMode and setStatus turn text into the nested enums, falling back to GUEST
 * and DRAFT. Until those setters run, mode and status are null.
 */
package com.lantadex.dtmodule;

public class DTUserDataView extends DTDataView {

  public enum DTUserStatus {
    DRAFT,
    READY
  }

  /**
   * setMode assigns only GUEST or OPENID, so NULL is never set by this class.
   */
  public enum DTUserMode {
    NULL,
    GUEST,
    OPENID
  }

  protected DTUserMode mode;
  protected DTUserStatus status;
  protected String identifier;
  protected String code;
  protected String firstName;
  protected String lastName;
  protected String email;
  protected String phone;
  /**
   * Defaults to 0 until setBirthDate is called.
   */
  protected long birthDate;
  protected boolean hasDeviceData;
  protected String taxCode;
  protected String druid;

  public DTUserDataView() {
    super("user");
  }

  public long getBirthDate() {
    return birthDate;
  }

  public String getCode() {
    return code;
  }

  public String getDruid() {
    return druid;
  }

  public String getEmail() {
    return email;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getLastName() {
    return lastName;
  }

  public DTUserMode getMode() {
    return mode;
  }

  public String getPhone() {
    return phone;
  }

  public DTUserStatus getStatus() {
    return status;
  }

  public String getTaxCode() {
    return taxCode;
  }

  public boolean hasDeviceData() {
    return hasDeviceData;
  }

  public void setBirthDate(long birthDate) {
    this.birthDate = birthDate;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDruid(String druid) {
    this.druid = druid;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setHasDeviceData(boolean hasDeviceData) {
    this.hasDeviceData = hasDeviceData;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  /**
   * Only the exact lowercase "openid" gives OPENID; anything else, including "OPENID" or null,
   * gives GUEST. Calling equals on the literal keeps null from throwing.
   */
  public void setMode(String mode) {
    if ("openid".equals(mode)) {
      this.mode = DTUserMode.OPENID;
    } else {
      this.mode = DTUserMode.GUEST;
    }
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  /**
   * Only the exact "READY" gives READY; any other text or null gives DRAFT without throwing.
   */
  public void setStatus(String status) {
    if ("READY".equals(status)) {
      this.status = DTUserStatus.READY;
    } else {
      this.status = DTUserStatus.DRAFT;
    }
  }

  public void setTaxCode(String taxCode) {
    this.taxCode = taxCode;
  }
}
