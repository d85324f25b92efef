package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTDataView;

/**
 * Step data view.
 */
public class DTStepDataView extends DTDataView {

    /**
     * Inputs step type.
     */
    public static final String INPUTS_STEP = "inputsStep";

    /**
     * Routes step type.
     */
    public static final String ROUTES_STEP = "routesStep";

    /**
     * Solutions step type.
     */
    public static final String SOLUTIONS_STEP = "solutionsStep";

    /**
     * Solution step type.
     */
    public static final String SOLUTION_STEP = "solutionStep";

    /**
     * Products step type.
     */
    public static final String PRODUCTS_STEP = "productsStep";

    /**
     * Passengers step type.
     */
    public static final String PASSENGERS_STEP = "passengersStep";

    /**
     * Refund step type.
     */
    public static final String REFUND_STEP = "refundStep";

    private String identifier;
    private String name;
    /**
     * status is a free string. The status constants live in DTFormDataView, and nothing here
     * restricts status to them.
     */
    private String status;
    /**
     * Only setType writes this field; neither constructor does, so getType() returns null until
     * setType is called.
     */
    private String type;
    private String formIdentifier;
    private String details;
    /**
     * Defaults to false and is set on each step by itself; this class does not look at other
     * steps.
     */
    private boolean last;

    /**
     * Default constructor.
     */
    public DTStepDataView() {
        // Passes "step" to the parent, whereas subclasses pass their own type constant through the
        // protected constructor.
        super("step");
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
     * Gets form identifier.
     *
     * @return Form identifier.
     */
    public String getFormIdentifier() {
        return formIdentifier;
    }

    /**
     * Gets step identifier.
     *
     * @return Step identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Gets step name.
     *
     * @return Step name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets step status.
     *
     * @return Step status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets step type.
     *
     * @return Step type.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets whether is last step in the form.
     *
     * @return True if is last step.
     */
    public boolean isLast() {
        return last;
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
     * Sets form identifier.
     *
     * @param formIdentifier Form identifier.
     */
    public void setFormIdentifier(String formIdentifier) {
        this.formIdentifier = formIdentifier;
    }

    /**
     * Sets step identifier.
     *
     * @param identifier Step identifier.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets whether is last step in the form.
     *
     * @param last True if is last step.
     */
    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * Sets step name.
     *
     * @param name Step name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets step status.
     *
     * @param status Step status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Set step type.
     *
     * @param type Step type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Lets subclasses hand their step type constant to the parent constructor; the value is not
     * copied into the type field.
     */
    protected DTStepDataView(String type) {
        super(type);
    }
}
