/*
 * Holds the display fields of one shop item as plain mutable strings, read and written through
 * paired getters and setters with no validation and no defaults beyond null. The superclass
 * DTDataView receives a prefix string from the constructor: the public constructor passes "item",
 * while subclasses in this package pass their own through the package-private constructor, as
 * DTTicketItemDataView does with "ticketItem". BANNER and PRODUCT are candidate values for the
 * type field, but setType accepts any string.
 */
package com.lantadex.dtmodule.shop;

import com.lantadex.dtmodule.DTDataView;

@SuppressWarnings("unused")
public class DTItemDataView extends DTDataView
{
    /**
     * Neither constant is checked by setType or getType; callers compare the stored type against
     * them themselves.
     */
    public final static String BANNER = "banner";
    public final static String PRODUCT = "product";

    private String action;
    private String banner;
    private String caption;
    private String cover;
    private String identifier;
    private String image;
    private String logo;
    private String longDescription;
    private String shortDescription;
    private String type;

    @SuppressWarnings("SameParameterValue")
    DTItemDataView(String defaultPrefix)
    {
        super(defaultPrefix);
    }

    public DTItemDataView()
    {
        super("item");
    }

    public String getAction()
    {
        return action;
    }

    public String getBanner()
    {
        return banner;
    }

    public String getCaption()
    {
        return caption;
    }

    public String getCover()
    {
        return cover;
    }

    @SuppressWarnings("unused")
    public String getFullImage()
    {
        return image;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getLogo()
    {
        return logo;
    }

    public String getLongDescription()
    {
        return longDescription;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public String getType()
    {
        return type;
    }

    @SuppressWarnings("unused")
    public void setAction(String action)
    {
        this.action = action;
    }

    @SuppressWarnings("unused")
    public void setBanner(String banner)
    {
        this.banner = banner;
    }

    @SuppressWarnings("unused")
    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    @SuppressWarnings("unused")
    public void setCover(String cover)
    {
        this.cover = cover;
    }

    @SuppressWarnings("unused")
    public void setFullImage(String image)
    {
        this.image = image;
    }

    @SuppressWarnings("unused")
    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    @SuppressWarnings("unused")
    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    @SuppressWarnings("unused")
    public void setLongDescription(String longDescription)
    {
        this.longDescription = longDescription;
    }

    @SuppressWarnings("unused")
    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }

    @SuppressWarnings("unused")
    public void setType(String type)
    {
        this.type = type;
    }
}
