package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for a segment.
 */
public class DTSegmentDataView extends DTDataView {

    private String identifier;
    private String train;
    /**
     * departureDate, arrivalDate and duration are stored independently and all default to 0.
     * Nothing here computes duration from the dates or compares arrival with departure.
     */
    private long departureDate;
    private long arrivalDate;
    private long duration;
    private String boardingStation;
    private String arrivalStation;
    /**
     * The formatted strings are set apart from the raw values above and are not refreshed when
     * those change, so both must be set together to stay consistent.
     */
    private String formattedDepartureTime;
    private String formattedArrivalTime;
    private String formattedDuration;
    /**
     * The offer and service choice names and values are plain strings; nothing here links them to
     * offers or to the chosen offer's services.
     */
    private String offerChoiceName;
    private String offerChoiceValue;
    private String serviceChoiceName;
    private String serviceChoiceValue;
    /**
     * Defaults to 0, which is also the index of the first offer, so an unset index reads the same
     * as choosing the first. It is not kept in step with chosenOffer or offers.
     */
    private int chosenOfferIndex;
    private DTOfferDataView chosenOffer;
    /**
     * Starts empty and has no List setter; getOffers returns this live list.
     */
    private List<DTOfferDataView> offers = new ArrayList<>();

    /**
     * Default constructor.
     */
    public DTSegmentDataView() {
        super("segment");
    }

    /**
     * Gets arrival date.
     *
     * @return Arrival date.
     */
    public long getArrivalDate() {
        return arrivalDate;
    }

    /**
     * Gets arrival station.
     *
     * @return Arrival station.
     */
    public String getArrivalStation() {
        return arrivalStation;
    }

    /**
     * Gets boarding station.
     *
     * @return Boarding station.
     */
    public String getBoardingStation() {
        return boardingStation;
    }

    /**
     * Gets chosen offer.
     *
     * @return Chosen offer.
     */
    public DTOfferDataView getChosenOffer() {
        return chosenOffer;
    }

    /**
     * Gets chosen offer index.
     *
     * @return Chosen offer index.
     */
    public int getChosenOfferIndex() {
        return chosenOfferIndex;
    }

    /**
     * Gets departure date.
     *
     * @return Departure date.
     */
    public long getDepartureDate() {
        return departureDate;
    }

    /**
     * Gets duration.
     *
     * @return Duration.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Gets formatted arrival time.
     *
     * @return Formatted arrival time.
     */
    public String getFormattedArrivalTime() {
        return formattedArrivalTime;
    }

    /**
     * Gets formatted departure time.
     *
     * @return Formatted departure time.
     */
    public String getFormattedDepartureTime() {
        return formattedDepartureTime;
    }

    /**
     * Gets formatted duration.
     *
     * @return Formatted duration.
     */
    public String getFormattedDuration() {
        return formattedDuration;
    }

    /**
     * Gets segment identifier.
     *
     * @return Segment identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Gets offer choice name.
     *
     * @return Offer choice name.
     */
    public String getOfferChoiceName() {
        return offerChoiceName;
    }

    /**
     * Gets offer choice value.
     *
     * @return Offer choice value.
     */
    public String getOfferChoiceValue() {
        return offerChoiceValue;
    }

    /**
     * Gets list of offers.
     *
     * @return List of offers.
     */
    public List<DTOfferDataView> getOffers() {
        return offers;
    }

    /**
     * Gets service choice name.
     *
     * @return Service choice name.
     */
    public String getServiceChoiceName() {
        return serviceChoiceName;
    }

    /**
     * Gets service choice value.
     *
     * @return Service choice value.
     */
    public String getServiceChoiceValue() {
        return serviceChoiceValue;
    }

    /**
     * Gets train.
     *
     * @return Train.
     */
    public String getTrain() {
        return train;
    }

    /**
     * Sets arrival date.
     *
     * @param arrivalDate Arrival date.
     */
    public void setArrivalDate(long arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    /**
     * Sets arrival station.
     *
     * @param arrivalStation Arrival station.
     */
    public void setArrivalStation(String arrivalStation) {
        this.arrivalStation = arrivalStation;
    }

    /**
     * Sets boarding station.
     *
     * @param boardingStation Boarding station.
     */
    public void setBoardingStation(String boardingStation) {
        this.boardingStation = boardingStation;
    }

    /**
     * Sets chosen offer.
     *
     * @param chosenOffer Chosen offer.
     */
    public void setChosenOffer(DTOfferDataView chosenOffer) {
        // Does not update chosenOfferIndex, so set both when changing the choice.
        this.chosenOffer = chosenOffer;
    }

    /**
     * Sets chosen offer index.
     *
     * @param chosenOfferIndex Chosen offer index.
     */
    public void setChosenOfferIndex(int chosenOfferIndex) {
        // Not checked against offers.size(); any int, including a negative one, is stored.
        this.chosenOfferIndex = chosenOfferIndex;
    }

    /**
     * Sets departure date.
     *
     * @param departureDate Departure date.
     */
    public void setDepartureDate(long departureDate) {
        this.departureDate = departureDate;
    }

    /**
     * Sets duration.
     *
     * @param duration Duration.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Sets formatted arrival time.
     *
     * @param formattedArrivalTime Formatted arrival time.
     */
    public void setFormattedArrivalTime(String formattedArrivalTime) {
        this.formattedArrivalTime = formattedArrivalTime;
    }

    /**
     * Sets formatted departure time.
     *
     * @param formattedDepartureTime Formatted departure time.
     */
    public void setFormattedDepartureTime(String formattedDepartureTime) {
        this.formattedDepartureTime = formattedDepartureTime;
    }

    /**
     * Sets formatted duration.
     *
     * @param formattedDuration Formatted duration.
     */
    public void setFormattedDuration(String formattedDuration) {
        this.formattedDuration = formattedDuration;
    }

    /**
     * Sets segment identifier.
     *
     * @param identifier Segment identifier.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets offer choice name.
     *
     * @param offerChoiceName Offer choice name.
     */
    public void setOfferChoiceName(String offerChoiceName) {
        this.offerChoiceName = offerChoiceName;
    }

    /**
     * Sets offer choice value.
     *
     * @param offerChoiceValue Offer choice value.
     */
    public void setOfferChoiceValue(String offerChoiceValue) {
        this.offerChoiceValue = offerChoiceValue;
    }

    /**
     * Sets offers.
     *
     * @param offers Offers.
     */
    public void setOffers(DTOfferDataView[] offers) {
        // Copied into an ArrayList because the fixed-size list from Arrays.asList rejects removal.
        // Nulls are dropped, so indices shift: [a, null, b] puts b at index 1. A null array throws
        // NullPointerException.
        this.offers = new ArrayList<>(Arrays.asList(offers));
        this.offers.removeAll(Collections.singleton(null));
    }

    /**
     * Sets service choice name.
     *
     * @param serviceChoiceName Service choice name.
     */
    public void setServiceChoiceName(String serviceChoiceName) {
        this.serviceChoiceName = serviceChoiceName;
    }

    /**
     * Sets service choice value.
     *
     * @param serviceChoiceValue Service Choice value.
     */
    public void setServiceChoiceValue(String serviceChoiceValue) {
        this.serviceChoiceValue = serviceChoiceValue;
    }

    /**
     * Sets train.
     *
     * @param train Train.
     */
    public void setTrain(String train) {
        this.train = train;
    }

}
