package com.lantadex.dtmodule.forms;

/**
 * Data view for a step that shows a solution.
 */
public class DTSolutionStepDataView extends DTStepDataView {

    /**
     * Null until set. The constructor passes the solution step type to the parent; the type field
     * stays null until setType is called.
     */
    private DTSolutionDataView solution;

    /**
     * Default constructor.
     */
    public DTSolutionStepDataView() {
        super(SOLUTION_STEP);
    }

    /**
     * Gets solution.
     *
     * @return Solution.
     */
    public DTSolutionDataView getSolution() {
        return solution;
    }

    /**
     * Sets solution.
     *
     * @param solution Solution.
     */
    public void setSolution(DTSolutionDataView solution) {
        this.solution = solution;
    }

}
