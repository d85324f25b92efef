package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTInputDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for a step that shows solutions.
 */
public class DTSolutionsStepDataView extends DTStepDataView {

    /**
     * choiceName and choiceValue are plain strings; choiceValue is not checked against the
     * identifiers of the solutions.
     */
    private String choiceName;
    private String choiceValue;
    /**
     * Paging offset and count default to 0 and are not checked against the solutions list.
     */
    private int pagingOffset;
    private int pagingCount;
    /**
     * Stored as given; nothing counts the inputs in filter to produce it, so the two can disagree.
     */
    private int filtersCount;
    /**
     * filter and sort are null until set.
     */
    private DTContainerInputDataView filter;
    private DTInputDataView sort;
    private List<DTSolutionDataView> solutions = new ArrayList<>();

    /**
     * Default constructor.
     */
    public DTSolutionsStepDataView() {
        super(SOLUTIONS_STEP);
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
     * Gets filter.
     *
     * @return Filter.
     */
    public DTContainerInputDataView getFilter() {
        return filter;
    }

    /**
     * Gets filters count.
     *
     * @return Filters count.
     */
    public int getFiltersCount() {
        return filtersCount;
    }

    /**
     * Gets paging count.
     *
     * @return Paging count.
     */
    public int getPagingCount() {
        return pagingCount;
    }

    /**
     * Gets paging offset.
     *
     * @return Paging offset.
     */
    public int getPagingOffset() {
        return pagingOffset;
    }

    /**
     * Gets solutions.
     *
     * @return Solutions.
     */
    public List<DTSolutionDataView> getSolutions() {
        return solutions;
    }

    /**
     * Gets sort input.
     *
     * @return Sort input.
     */
    public DTInputDataView getSort() {
        return sort;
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
     * Sets filter.
     *
     * @param filter Filter.
     */
    public void setFilter(DTContainerInputDataView filter) {
        this.filter = filter;
    }

    /**
     * Sets filters count.
     *
     * @param filtersCount Filters count.
     */
    public void setFiltersCount(int filtersCount) {
        this.filtersCount = filtersCount;
    }

    /**
     * Sets paging count.
     *
     * @param pagingCount Paging count.
     */
    public void setPagingCount(int pagingCount) {
        this.pagingCount = pagingCount;
    }

    /**
     * Sets paging offset.
     *
     * @param pagingOffset Paging offset.
     */
    public void setPagingOffset(int pagingOffset) {
        this.pagingOffset = pagingOffset;
    }

    /**
     * Sets solutions.
     *
     * @param solutions Solutions.
     */
    public void setSolutions(List<DTSolutionDataView> solutions) {
        // Keeps the caller's list without copying; unlike the array overload, it accepts null
        // entries and a null list.
        this.solutions = solutions;
    }

    /**
     * Sets sort input.
     *
     * @param sort Sort input.
     */
    public void setSort(DTInputDataView sort) {
        this.sort = sort;
    }

    /**
     * Sets solutions.
     *
     * @param solutions Solutions.
     */
    public void setSolutions(DTSolutionDataView[] solutions) {
        // Copies into a resizable ArrayList, since removal from the fixed-size Arrays.asList view
        // throws, then drops every null. A null array throws NullPointerException.
        this.solutions = new ArrayList<>(Arrays.asList(solutions));
        this.solutions.removeAll(Collections.singleton(null));
    }

}
