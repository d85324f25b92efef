/*
 * Extends the shop item with ticket fields: price text, an alert message, rich content, a vendor
 * code, a DTProviderDataView provider and a list of service type strings. It passes "ticketItem"
 * as its prefix through the package-private DTItemDataView constructor. The types field is exposed
 * under the ServiceTypes names; it starts empty and setServiceTypes replaces it with a new list.
 */
package com.lantadex.dtmodule.shop;

import com.lantadex.dtmodule.DTProviderDataView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class DTTicketItemDataView extends DTItemDataView
{
    private String alertMessage;
    private String price;
    private DTProviderDataView provider;
    private String richContent;
    private List<String> types = new ArrayList<>();
    private String vendorCode;

    public DTTicketItemDataView()
    {
        super("ticketItem");
    }

    public String getAlertMessage()
    {
        return alertMessage;
    }

    public String getPrice()
    {
        return price;
    }

    public DTProviderDataView getProvider()
    {
        return provider;
    }

    public String getRichContent()
    {
        return richContent;
    }

    public List<String> getServiceTypes()
    {
        // Returns the live list, so edits through it change this ticket item.
        return types;
    }

    public String getVendorCode()
    {
        return vendorCode;
    }

    @SuppressWarnings("unused")
    public void setAlertMessage(String alertMessage)
    {
        this.alertMessage = alertMessage;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    @SuppressWarnings("unused")
    public void setProvider(DTProviderDataView provider)
    {
        this.provider = provider;
    }

    @SuppressWarnings("unused")
    public void setRichContent(String richContent)
    {
        this.richContent = richContent;
    }

    @SuppressWarnings("unused")
    public void setServiceTypes(String[] types)
    {
        // Copies into a growable list before removing nulls, since removeAll on the fixed-size
        // Arrays.asList view would throw; for example ["a", null] is stored as ["a"].
        this.types = new ArrayList<>(Arrays.asList(types));
        this.types.removeAll(Collections.singleton(null));
    }

    public void setVendorCode(String vendorCode)
    {
        this.vendorCode = vendorCode;
    }
}
