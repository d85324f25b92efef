package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTContainerInputDataView;

/**
 * Data view for a step that contains inputs.
 */
public class DTInputsStepDataView extends DTStepDataView {

    private DTContainerInputDataView container;

    /**
     * Default constructor.
     */
    public DTInputsStepDataView() {
        // Passes the inputs step type to the parent constructor; the type field in DTStepDataView
        // stays null until setType is called.
        super(INPUTS_STEP);
    }

    /**
     * Gets container.
     *
     * @return Container with inputs.
     */
    public DTContainerInputDataView getContainer() {
        return container;
    }

    /**
     * Sets container.
     *
     * @param container Container with inputs.
     */
    public void setContainer(DTContainerInputDataView container) {
        this.container = container;
    }

}
