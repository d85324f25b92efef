package com.lantadex.dtmodule.forms;

/**
 * Data view for a step that shows a refund.
 */
public class DTRefundStepDataView extends DTStepDataView {

    private String description;
    private int price;
    /**
     * price and refundPrice are separate values; nothing here derives one from the other or
     * compares them.
     */
    private int refundPrice;
    private String outputName;
    /**
     * Both solutions default to null and are set independently of each other.
     */
    private DTSolutionDataView forwardSolution;
    private DTSolutionDataView returnSolution;

    /**
     * Default constructor.
     */
    public DTRefundStepDataView() {
        // Passes the refund step type to the parent constructor; getType() still returns null
        // until setType is called.
        super(REFUND_STEP);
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
     * Gets forward solution.
     *
     * @return Forward solution.
     */
    public DTSolutionDataView getForwardSolution() {
        return forwardSolution;
    }

    /**
     * Gets output name.
     *
     * @return Output name.
     */
    public String getOutputName() {
        return outputName;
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
     * Gets refund price.
     *
     * @return Refund price.
     */
    public int getRefundPrice() {
        return refundPrice;
    }

    /**
     * Gets return solution.
     *
     * @return Return solution.
     */
    public DTSolutionDataView getReturnSolution() {
        return returnSolution;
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
     * Sets forward solution.
     *
     * @param forwardSolution Forward solution.
     */
    public void setForwardSolution(DTSolutionDataView forwardSolution) {
        this.forwardSolution = forwardSolution;
    }

    /**
     * Sets output name.
     *
     * @param outputName Output name.
     */
    public void setOutputName(String outputName) {
        this.outputName = outputName;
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
     * Sets refund price.
     *
     * @param refundPrice Refund price.
     */
    public void setRefundPrice(int refundPrice) {
        this.refundPrice = refundPrice;
    }

    /**
     * Sets return solution.
     *
     * @param returnSolution Return solution.
     */
    public void setReturnSolution(DTSolutionDataView returnSolution) {
        this.returnSolution = returnSolution;
    }

}
