/*
 * Holds one section of a shop page: its text, layout type, paging state and the list of
 * DTItemDataView items it shows. VERTICAL, HORIZONTAL and CAROUSEL are candidate type values,
 * though setType stores any string. Two separate signals about further content exist: hasMore is a
 * flag set by callers, while hasMoreItems derives its answer from the action string.
 */
package com.lantadex.dtmodule.shop;

import com.lantadex.dtmodule.DTDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class DTSectionDataView extends DTDataView
{
    public final static String VERTICAL = "vertical";
    public final static String HORIZONTAL = "horizontal";
    public final static String CAROUSEL = "carousel";

    private String action;
    private boolean hasMore;
    private String identifier;
    private List<DTItemDataView> items = new ArrayList<>();
    private String longDescription;
    private int offset;
    private String shortDescription;
    private String type;

    public DTSectionDataView()
    {
        super("section");
    }

    public String getAction()
    {
        return action;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public List<DTItemDataView> getItems()
    {
        // Returns the live list, not a copy; changes made through it change this section.
        return items;
    }

    public String getLongDescription()
    {
        return longDescription;
    }

    public int getOffset()
    {
        return offset;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public String getType()
    {
        return type;
    }

    public boolean hasMore()
    {
        return hasMore;
    }

    public boolean hasMoreItems()
    {
        // True only when action is non-null and has at least one character; null or "" give false
        // regardless of the hasMore flag.
        return action != null && !action.isEmpty();
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public void setItems(DTItemDataView[] items)
    {
        // Same copy-then-filter as DTPageDataView.setSections: the copy avoids the fixed-size list
        // from Arrays.asList, and nulls are dropped so the list holds only real items.
        this.items = new ArrayList<>(Arrays.asList(items));
        this.items.removeAll(Collections.singleton(null));
    }

    public void setLongDescription(String longDescription)
    {
        this.longDescription = longDescription;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
