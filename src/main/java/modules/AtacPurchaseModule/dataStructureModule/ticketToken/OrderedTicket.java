/*
 * Serializable holder for the ordered ticket's details: eleven private fields written by setters,
 * with only the ticket type name readable through a getter.
 */
package modules.AtacPurchaseModule.dataStructureModule.ticketToken;

import java.io.Serializable;

/**
 * The ticket bought on the purchase page, as the token reply describes it.
 */
public class OrderedTicket implements Serializable {
    private String ticketTypeName;
    private String ticketTypeDesc;
    private String categoryName;
    private String zoneName;
    /**
     * Price is a plain int stored as given; this class fixes no unit and does no range check.
     */
    private int price;
    /**
     * Start and end are longs copied as given; nothing checks that end follows start.
     */
    private long startDateTime;
    private long endDateTime;
    private int periodOfValidity;
    private int timeOfValidity;
    private int expirationDays;
    /**
     * The personalized flag stays false until setPersonalized is called.
     */
    private boolean personalized;

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    /**
     * Setters store values unchecked, so a field that is never set stays null, zero or false.
     */
    public void setTicketTypeName(String ticketTypeName) {
        this.ticketTypeName = ticketTypeName;
    }

    public void setTicketTypeDesc(String ticketTypeDesc) {
        this.ticketTypeDesc = ticketTypeDesc;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setPeriodOfValidity(int periodOfValidity) {
        this.periodOfValidity = periodOfValidity;
    }

    public void setTimeOfValidity(int timeOfValidity) {
        this.timeOfValidity = timeOfValidity;
    }

    public void setExpirationDays(int expirationDays) {
        this.expirationDays = expirationDays;
    }

    public void setPersonalized(boolean personalized) {
        this.personalized = personalized;
    }
}
