package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data view for a step that shows products.
 */
public class DTProductsStepDataView extends DTStepDataView {

    private String choiceName;
    /**
     * Paging offset and count both default to 0 and are stored as given; nothing checks them
     * against the size of products.
     */
    private int pagingOffset;
    private int pagingCount;
    private List<DTTicketItemDataView> products = new ArrayList<>();

    /**
     * Default constructor.
     */
    public DTProductsStepDataView() {
        super(PRODUCTS_STEP);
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
     * Gets list of products.
     *
     * @return List of products.
     */
    public List<DTTicketItemDataView> getProducts() {
        return products;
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
     * Sets products.
     *
     * @param products Products.
     */
    public void setProducts(List<DTTicketItemDataView> products) {
        // Keeps the caller's list without copying, so null entries or a null list pass through.
        this.products = products;
    }

    /**
     * Sets products.
     *
     * @param products Products.
     */
    public void setProducts(DTTicketItemDataView[] products) {
        // Resizable copy with nulls removed; each later element moves down one position for every
        // null before it.
        this.products = new ArrayList<>(Arrays.asList(products));
        this.products.removeAll(Collections.singleton(null));
    }

}
