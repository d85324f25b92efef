/*
 * Holds a code, an identifier and an expiration time, registered with the superclass under the
 * type name "nonce".
 */
package com.lantadex.dtmodule;

public class DTTransferDataView extends DTDataView {

  private String identifier;
  private String code;
  private long expirationTime;

  public DTTransferDataView() {
    super("nonce");
  }

  public String getCode() {
    return code;
  }

  public long getExpirationTime() {
    return expirationTime;
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setExpirationTime(long expirationTime) {
    this.expirationTime = expirationTime;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
}
