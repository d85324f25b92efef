/*
 * Holds an order under the "order" type tag: identifier, coupon with its details, and a price
 * alongside a list price.
 */
package com.lantadex.dtmodule;

public class DTOrderDataView extends DTDataView {

	private String identifier;
	private String coupon;
	private String couponDetails;
	/**
	 * Prices are kept as strings, so no parsing or arithmetic happens here; any formatting is
	 * whatever the setter received.
	 */
	private String price;
	private String listPrice;

	public DTOrderDataView() {
		super("order");
	}

	public String getCoupon() {
		return coupon;
	}

	public String getCouponDetails() {
		return couponDetails;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getListPrice() {
		return listPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setCouponDetails(String couponDetails) {
		this.couponDetails = couponDetails;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
