/*
 * Holds one route as a mutable bean keyed "route": identifier, from, to, details and price, each a
 * String set after construction and read back unchanged.
 */
package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTDataView;

/**
 * Data view for one route of a routes step; every field is display text, the price included.
 */
public class DTRouteDataView extends DTDataView {

    private String identifier;
    private String from;
    private String to;
    private String details;
    /**
     * Kept as text, unlike the int cents of DTOfferServiceDataView, so no arithmetic or formatting
     * happens on it here; it is null until set.
     */
    private String price;

    /**
     * Default constructor.
     */
    public DTRouteDataView() {
        super("route");
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
