/*
 * Holds one purchase transaction: identifiers, a summary, input fields, available pay channels
 * plus the chosen payment channel, and quantity and price data. It also carries HTML documents and
 * a string parameter map keyed by the PAR_ constants. setStatus turns status text into TxStatus.
 * The constructor starts inputs, htmlDocuments, payChannels and params empty, while paymentChannel
 * and status stay null until set.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTTransactionDataView extends DTDataView {

  /**
   * Keys for entries in the params map.
   */
  public static final String PAR_CASH = "cashToken";
  public static final String PAR_PHONE = "phone";
  public static final String PAR_EMAIL = "email";
  public static final String PAR_COUPON_CODE = "couponCode";
  public static final String PAR_COUPON_DETAILS = "couponDetails";

  /**
   * DRAFT doubles as the fallback for any status text setStatus does not recognise.
   */
  public enum TxStatus {
    DRAFT,
    READY,
    WAITING,
    REQUEST_ERROR,
    PAYMENT_ERROR,
    DELIVERY_ERROR,
    DONE,
    EXPIRED
  }

  protected String identifier;
  protected String productIdentifier;
  protected String formIdentifier;
  protected String summary;
  protected List<DTInputDataView> inputs;
  protected List<DTActionDataView> payChannels;
  /**
   * Set independently of payChannels; nothing checks that the chosen channel appears in that list.
   */
  protected DTActionDataView paymentChannel;
  protected String action;
  protected TxStatus status;
  /**
   * No setter keeps quantity within maxQuantity.
   */
  protected int maxQuantity;
  protected int quantity;
  /**
   * Numeric prices and their formatted strings are set separately, so nothing keeps the two in
   * agreement.
   */
  protected int price;
  protected int originalPrice;
  protected String formattedPrice;
  protected String formattedOriginalPrice;
  protected boolean free;
  protected List<String> htmlDocuments;
  protected Map<String, String> params;

  public DTTransactionDataView() {
    super("transaction");
    inputs = new ArrayList<>();
    htmlDocuments = new ArrayList<>();
    payChannels = new ArrayList<>();
    params = new HashMap<>();
  }

  public String getAction() {
    return action;
  }

  public String getFormIdentifier() {
    return formIdentifier;
  }

  public String getFormattedOriginalPrice() {
    return formattedOriginalPrice;
  }

  public String getFormattedPrice() {
    return formattedPrice;
  }

  public List<String> getHtmlDocuments() {
    return htmlDocuments;
  }

  public String getIdentifier() {
    return identifier;
  }

  public List<DTInputDataView> getInputs() {
    return inputs;
  }

  public int getMaxQuantity() {
    return maxQuantity;
  }

  public int getOriginalPrice() {
    return originalPrice;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public List<DTActionDataView> getPayChannels() {
    return payChannels;
  }

  public DTActionDataView getPaymentChannel() {
    return paymentChannel;
  }

  public int getPrice() {
    return price;
  }

  public String getProductIdentifier() {
    return productIdentifier;
  }

  public int getQuantity() {
    return quantity;
  }

  public TxStatus getStatus() {
    return status;
  }

  public String getSummary() {
    return summary;
  }

  public boolean isFree() {
    return free;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setFormIdentifier(String formIdentifier) {
    this.formIdentifier = formIdentifier;
  }

  public void setFormattedOriginalPrice(String formattedOriginalPrice) {
    this.formattedOriginalPrice = formattedOriginalPrice;
  }

  public void setFormattedPrice(String formattedPrice) {
    this.formattedPrice = formattedPrice;
  }

  public void setFree(boolean free) {
    this.free = free;
  }

  /**
   * Stores the given list itself, possibly null; unlike the array setters it neither copies nor
   * removes nulls.
   */
  public void setHtmlDocuments(List<String> htmlDocuments) {
    this.htmlDocuments = htmlDocuments;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  /**
   * Copies the array into a resizable list and drops null entries; a null array throws
   * NullPointerException.
   */
  public void setInputs(DTInputDataView[] inputs) {
    this.inputs = new ArrayList<>(Arrays.asList(inputs));
    this.inputs.removeAll(Collections.singleton(null));
  }

  public void setMaxQuantity(int maxQuantity) {
    this.maxQuantity = maxQuantity;
  }

  public void setOriginalPrice(int originalPrice) {
    this.originalPrice = originalPrice;
  }

  /**
   * Stores the given map itself, possibly null, replacing the empty map from the constructor.
   */
  public void setParams(Map<String, String> params) {
    this.params = params;
  }

  /**
   * Same copy-and-drop-nulls handling as setInputs.
   */
  public void setPayChannels(DTActionDataView[] payChannels) {
    this.payChannels = new ArrayList<>(Arrays.asList(payChannels));
    this.payChannels.removeAll(Collections.singleton(null));
  }

  public void setPaymentChannel(DTActionDataView paymentChannel) {
    this.paymentChannel = paymentChannel;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public void setProductIdentifier(String productIdentifier) {
    this.productIdentifier = productIdentifier;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  /**
   * Matching is exact and case-sensitive, so "done" or "DRAFT" both give DRAFT. A null status
   * throws NullPointerException from the switch on a String.
   */
  public void setStatus(String status) {
    switch (status) {
      case "READY":
        this.status = TxStatus.READY;
        break;
      case "WAITING":
        this.status = TxStatus.WAITING;
        break;
      case "REQUEST_ERROR":
        this.status = TxStatus.REQUEST_ERROR;
        break;
      case "PAYMENT_ERROR":
        this.status = TxStatus.PAYMENT_ERROR;
        break;
      case "DELIVERY_ERROR":
        this.status = TxStatus.DELIVERY_ERROR;
        break;
      case "DONE":
        this.status = TxStatus.DONE;
        break;
      case "EXPIRED":
        this.status = TxStatus.EXPIRED;
        break;
      default:
        this.status = TxStatus.DRAFT;
    }

  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

}
