package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for a form.
 */
public class DTFormDataView extends DTDataView {

    /**
     * Step done state.
     */
    public static final String kDTStatusDone = "DONE";

    /**
     * Step completed state.
     */
    public static final String kDTStatusCompleted = "COMPLETED";

    /**
     * Step ready state.
     */
    public static final String kDTStatusReady = "READY";

    /**
     * Step expired state.
     */
    public static final String kDTStatusExpired = "EXPIRED";

    /**
     * Any string is accepted for status; nothing limits it to the constants above, so compare
     * values with equals.
     */
    private String identifier;
    private String status;
    private DTActionDataView action;
    /**
     * Starts empty, so getSteps() returns a list until setSteps(List) is given null. The getter
     * returns this live list, not a copy.
     */
    private List<DTStepDataView> steps = new ArrayList<>();

    /**
     * Default constructor.
     */
    public DTFormDataView() {
        super("form");
    }

    /**
     * Gets form action.
     *
     * @return Form action.
     */
    public DTActionDataView getAction() {
        return action;
    }

    /**
     * Gets form identifier.
     *
     * @return Form identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Gets form state.
     *
     * @return Form state.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets step list.
     *
     * @return Step list.
     */
    public List<DTStepDataView> getSteps() {
        return steps;
    }

    /**
     * Sets form action.
     *
     * @param action Form action.
     */
    public void setAction(DTActionDataView action) {
        this.action = action;
    }

    /**
     * Sets form identifier.
     *
     * @param identifier Form identifier.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets form state.
     *
     * @param status Form state.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets step list.
     *
     * @param steps Step list.
     */
    public void setSteps(List<DTStepDataView> steps) {
        // Keeps the caller's list itself, with no copy and no null removal; later edits to that
        // list show through here.
        this.steps = steps;
    }

    /**
     * Sets step list.
     *
     * @param steps Step list.
     */
    public void setSteps(DTStepDataView[] steps) {
        // Wrapped in an ArrayList because the fixed-size list from Arrays.asList throws on
        // removal. Every null is dropped, so [a, null, b] becomes [a, b]. A null array throws
        // NullPointerException.
        this.steps = new ArrayList<>(Arrays.asList(steps));
        this.steps.removeAll(Collections.singleton(null));
    }

}
