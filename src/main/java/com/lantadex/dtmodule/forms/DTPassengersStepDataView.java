package com.lantadex.dtmodule.forms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for a step that contains passengers.
 */
public class DTPassengersStepDataView extends DTStepDataView {

    /**
     * Adults and boys are kept in two separate lists; nothing checks that a passenger's type
     * matches the list it sits in.
     */
    private List<DTPassengerDataView> adultsPassengers = new ArrayList<>();
    private List<DTPassengerDataView> boysPassengers = new ArrayList<>();
    private String description;
    /**
     * Stored as given; nothing here derives it from the passengers.
     */
    private int price;
    private boolean showInfoWarning;

    /**
     * Default constructor.
     */
    public DTPassengersStepDataView() {
        super(PASSENGERS_STEP);
    }

    /**
     * Gets adult passengers.
     *
     * @return Adult passengers.
     */
    public List<DTPassengerDataView> getAdultsPassengers() {
        return adultsPassengers;
    }

    /**
     * Gets boy passengers.
     *
     * @return Boy passengers.
     */
    public List<DTPassengerDataView> getBoysPassengers() {
        return boysPassengers;
    }

    /**
     * Gets description.
     *
     * @return Description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets price.
     *
     * @return Price.
     */
    public int getPrice() {
        return price;
    }

    /**
     * Gets whether should show info warning.
     *
     * @return True if should show info warning.
     */
    public boolean isShowInfoWarning() {
        return showInfoWarning;
    }

    /**
     * Sets adult passengers.
     *
     * @param adultsPassengers Adult passengers.
     */
    public void setAdultsPassengers(List<DTPassengerDataView> adultsPassengers) {
        // Stores the caller's list as is, with no copy and nulls kept. A null list is accepted,
        // after which getAdultsPassengers returns null.
        this.adultsPassengers = adultsPassengers;
    }

    /**
     * Sets boy passengers.
     *
     * @param boysPassengers Boy passengers.
     */
    public void setBoysPassengers(List<DTPassengerDataView> boysPassengers) {
        this.boysPassengers = boysPassengers;
    }

    /**
     * Sets description.
     *
     * @param description Description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets price.
     *
     * @param price Price.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Sets whether should show info warning.
     *
     * @param showInfoWarning True if should show info warning.
     */
    public void setShowInfoWarning(boolean showInfoWarning) {
        this.showInfoWarning = showInfoWarning;
    }

    /**
     * Sets adult passengers.
     *
     * @param passengers Adult passengers.
     */
    public void setAdultsPassengers(DTPassengerDataView[] passengers) {
        // Copies into a resizable ArrayList and drops nulls, so unlike the List overload it leaves
        // no null entries. A null array throws NullPointerException.
        this.adultsPassengers = new ArrayList<>(Arrays.asList(passengers));
        this.adultsPassengers.removeAll(Collections.singleton(null));
    }

    /**
     * Sets boy passengers.
     *
     * @param passengers Boy passengers.
     */
    public void setBoysPassengers(DTPassengerDataView[] passengers) {
        // Works like the adult array setter: an array of two passengers and one null yields a list
        // of size 2.
        this.boysPassengers = new ArrayList<>(Arrays.asList(passengers));
        this.boysPassengers.removeAll(Collections.singleton(null));
    }

}
