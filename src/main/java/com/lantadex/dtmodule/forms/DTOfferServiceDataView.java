/*
 * Holds one service class of an offer as a mutable bean keyed "offerService": identifier, name,
 * details and an integer price, all filled by setters after construction.
 */
package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTDataView;

/**
 * Data view for a service class within an offer; price in cents.
 */
public class DTOfferServiceDataView extends DTDataView {

    private String identifier;
    private String name;
    private String details;
    /**
     * Whole cents in an int, so 1250 means 12.50; it stays 0 until setPrice is called.
     */
    private int price;

    /**
     * Default constructor.
     */
    public DTOfferServiceDataView() {
        super("offerService");
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

}
