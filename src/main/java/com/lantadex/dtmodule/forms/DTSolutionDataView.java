package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for a solution.
 */
public class DTSolutionDataView extends DTDataView {

    private String identifier;
    /**
     * Dates and duration are separate longs that are 0 until set; nothing here derives duration
     * from the dates or from the segments.
     */
    private long departureDate;
    private long arrivalDate;
    private long duration;
    private String boardingStation;
    private String arrivalStation;
    /**
     * The formatted fields are independent of the raw ones and are not refreshed when those
     * change.
     */
    private String formattedDate;
    private String formattedDepartureTime;
    private String formattedArrivalTime;
    private String formattedDuration;
    private String formattedChanges;
    private String formattedPrice;
    /**
     * price and changes are stored as given. changes is not computed from the number of segments,
     * and formattedPrice and formattedChanges are not derived from these values.
     */
    private int price;
    private int changes;
    /**
     * The lists start empty and have only array setters. The getters return the live lists, so
     * edits by callers change this solution.
     */
    private List<DTSegmentDataView> segments = new ArrayList<>();
    /**
     * pauses and formattedPauses are separate lists with no link between their positions; each
     * setter drops its own nulls.
     */
    private List<Long> pauses = new ArrayList<>();
    private List<String> formattedPauses = new ArrayList<>();

    /**
     * Default constructor.
     */
    public DTSolutionDataView() {
        super("solution");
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
     * Gets number of changes.
     *
     * @return Number of changes.
     */
    public int getChanges() {
        return changes;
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
     * Gets formatted changes.
     *
     * @return Formatted changes.
     */
    public String getFormattedChanges() {
        return formattedChanges;
    }

    /**
     * Gets formatted date.
     *
     * @return Formatted date.
     */
    public String getFormattedDate() {
        return formattedDate;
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
     * Gets formatted pauses.
     *
     * @return Formatted pauses.
     */
    public List<String> getFormattedPauses() {
        return formattedPauses;
    }

    /**
     * Gets formatted price.
     *
     * @return Formatted price.
     */
    public String getFormattedPrice() {
        return formattedPrice;
    }

    /**
     * Gets solution identifier.
     *
     * @return Solution identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Gets pauses.
     *
     * @return Pauses.
     */
    public List<Long> getPauses() {
        return pauses;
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
     * Gets segments.
     *
     * @return Segments.
     */
    public List<DTSegmentDataView> getSegments() {
        return segments;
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
     * Sets number of changes.
     *
     * @param changes Number of changes.
     */
    public void setChanges(int changes) {
        this.changes = changes;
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
     * Sets formatted changes.
     *
     * @param formattedChanges Formatted changes.
     */
    public void setFormattedChanges(String formattedChanges) {
        this.formattedChanges = formattedChanges;
    }

    /**
     * Sets formatted date.
     *
     * @param formattedDate Formatted date.
     */
    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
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
     * Sets formatted pauses.
     *
     * @param formattedPauses Formatted pauses.
     */
    public void setFormattedPauses(String[] formattedPauses) {
        // Nulls are removed from this array alone, so the two pause lists can differ in length.
        // For example, pauses {10, null, 20} gives size 2, while three formatted strings give size
        // 3.
        this.formattedPauses = new ArrayList<>(Arrays.asList(formattedPauses));
        this.formattedPauses.removeAll(Collections.singleton(null));
    }

    /**
     * Sets formatted price.
     *
     * @param formattedPrice Formatted price.
     */
    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    /**
     * Sets solution identifier.
     *
     * @param identifier Solution identifier.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets pauses.
     *
     * @param pauses Pauses.
     */
    public void setPauses(Long[] pauses) {
        // A boxed Long array can carry null entries. They are removed here, so the list holds no
        // null right after this call. A null array throws NullPointerException.
        this.pauses = new ArrayList<>(Arrays.asList(pauses));
        this.pauses.removeAll(Collections.singleton(null));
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
     * Sets segments.
     *
     * @param segments Segments.
     */
    public void setSegments(DTSegmentDataView[] segments) {
        // Resizable copy with nulls dropped; segments is not compared with changes or with pauses.
        this.segments = new ArrayList<>(Arrays.asList(segments));
        this.segments.removeAll(Collections.singleton(null));
    }

}
