/*
 * Groups form inputs under header and footer text and an identifier, in an ordered list of input
 * groups that starts empty, passing "inputContainer" to the DTDataView constructor.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTContainerInputDataView extends DTDataView {

    private String headerDetails;
    private String footerDetails;
    private List<DTGroupInputDataView> groups;
    private String identifier;

    public DTContainerInputDataView(){
        super("inputContainer");
        groups = new ArrayList<>();
    }

    public String getFooterDetails() {
        return footerDetails;
    }

    public List<DTGroupInputDataView> getGroups() {
        return groups;
    }

    public String getHeaderDetails() {
        return headerDetails;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setFooterDetails(String footerDetails) {
        this.footerDetails = footerDetails;
    }

    /**
     * Keeps the given list itself, null entries included.
     */
    public void setGroups(List<DTGroupInputDataView> groups) {
        this.groups = groups;
    }

    /**
     * Copies the array into a new modifiable list and drops every null entry, so {g1, null, g2}
     * becomes [g1, g2]; later changes to the array do not reach the list.
     */
    public void setGroups(DTGroupInputDataView[] groups) {
        this.groups = new ArrayList<>(Arrays.asList(groups));
        this.groups.removeAll(Collections.singleton(null));
    }

    public void setHeaderDetails(String headerDetails) {
        this.headerDetails = headerDetails;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
