package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for an offer.
 */
public class DTOfferDataView extends DTDataView {

    private String identifier;
    /**
     * choiceName and choiceValue are independent strings; neither is checked against the services.
     */
    private String choiceName;
    private String choiceValue;
    private String name;
    private String details;
    private String url;
    /**
     * Defaults to 0 until set. It is stored apart from chosenService and services; nothing here
     * keeps the index, the object and the list consistent.
     */
    private int chosenServiceIndex;
    private DTOfferServiceDataView chosenService;
    /**
     * There is no List setter; setServices takes only an array. getServices returns this live
     * list, so edits by callers change the offer.
     */
    private List<DTOfferServiceDataView> services = new ArrayList<>();

    /**
     * Default constructor.
     */
    public DTOfferDataView() {
        super("offer");
    }

    /**
     * Gets choice name.
     *
     * @return Choice name.
     */
    public String getChoiceName() {
        return choiceName;
    }

    /**
     * Gets choice value.
     *
     * @return Choice value.
     */
    public String getChoiceValue() {
        return choiceValue;
    }

    /**
     * Gets chosen service.
     *
     * @return Chosen service.
     */
    public DTOfferServiceDataView getChosenService() {
        return chosenService;
    }

    /**
     * Gets index of chosen service.
     *
     * @return Index of chosen service.
     */
    public int getChosenServiceIndex() {
        return chosenServiceIndex;
    }

    /**
     * Gets details.
     *
     * @return Details.
     */
    public String getDetails() {
        return details;
    }

    /**
     * Gets offer identifier.
     *
     * @return Offer identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Gets name.
     *
     * @return Name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets list of services.
     *
     * @return List of services.
     */
    public List<DTOfferServiceDataView> getServices() {
        return services;
    }

    /**
     * Gets URL.
     *
     * @return URL.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets choice name.
     *
     * @param choiceName Choice name.
     */
    public void setChoiceName(String choiceName) {
        this.choiceName = choiceName;
    }

    /**
     * Sets choice value.
     *
     * @param choiceValue Choice value.
     */
    public void setChoiceValue(String choiceValue) {
        this.choiceValue = choiceValue;
    }

    /**
     * Sets chosen service.
     *
     * @param chosenService Chosen service.
     */
    public void setChosenService(DTOfferServiceDataView chosenService) {
        this.chosenService = chosenService;
    }

    /**
     * Sets index of chosen service.
     *
     * @param chosenServiceIndex Index of chosen service.
     */
    public void setChosenServiceIndex(int chosenServiceIndex) {
        this.chosenServiceIndex = chosenServiceIndex;
    }

    /**
     * Sets details.
     *
     * @param details Details.
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Sets offer identifier.
     *
     * @param identifier Offer identifier.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets name.
     *
     * @param name Name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets services.
     *
     * @param services Services.
     */
    public void setServices(DTOfferServiceDataView[] services) {
        // Wrapped in an ArrayList because the fixed-size list from Arrays.asList would throw on
        // removal. Dropping nulls shifts later positions: [a, null, b] puts b at index 1, not 2.
        this.services = new ArrayList<>(Arrays.asList(services));
        this.services.removeAll(Collections.singleton(null));
    }

    /**
     * Sets url.
     *
     * @param url Url.
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
