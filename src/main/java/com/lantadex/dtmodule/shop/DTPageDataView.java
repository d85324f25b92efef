/*
 * Holds one page of shop content: descriptive text, an identifier, paging state (offset, hasMore,
 * hasInfiniteScroll) and an ordered list of DTSectionDataView sections. The fields are independent
 * mutable state with no cross-checks between them. The sections list starts empty and is only ever
 * replaced by a new list, so getSections does not return null.
 */
package com.lantadex.dtmodule.shop;

import com.lantadex.dtmodule.DTDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class DTPageDataView extends DTDataView
{
    private boolean hasInfiniteScroll;
    private boolean hasMore;
    private String identifier;
    private String longDescription;
    private int offset;
    private String shortDescription;
    private List<DTSectionDataView> sections = new ArrayList<>();

    public DTPageDataView()
    {
        super("page");
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getLongDescription()
    {
        return longDescription;
    }

    public int getOffset()
    {
        return offset;
    }

    public List<DTSectionDataView> getSections()
    {
        // Returns the live list, not a copy, so callers that add or remove sections change this
        // page directly.
        return sections;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public boolean hasInfiniteScroll()
    {
        return hasInfiniteScroll;
    }

    public boolean hasMore()
    {
        return hasMore;
    }

    public void setHasInfiniteScroll(boolean hasInfiniteScroll)
    {
        this.hasInfiniteScroll = hasInfiniteScroll;
    }

    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public void setLongDescription(String longDescription)
    {
        this.longDescription = longDescription;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    @SuppressWarnings("unused")
    public void setSections(DTSectionDataView[] sections)
    {
        // Copies the array into a growable ArrayList before removing nulls, because the list
        // Arrays.asList returns is fixed-size and removeAll on it would throw; for example [a,
        // null, b] is stored as [a, b]. A null array makes Arrays.asList throw
        // NullPointerException, leaving the old list in place.
        this.sections = new ArrayList<>(Arrays.asList(sections));
        this.sections.removeAll(Collections.singleton(null));
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }
}
