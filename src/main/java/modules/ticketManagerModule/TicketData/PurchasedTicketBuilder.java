/*
 * Fluent wrapper that writes onto one PurchasedTicket handed in from outside. setTicket must run
 * first, since every other setter forwards its value to the same-named setter of that instance and
 * returns the builder for chaining. build hands back that very instance, so setter calls made
 * after build still change the ticket already returned. No value is checked or defaulted here;
 * each passes through exactly as given.
 */
package modules.ticketManagerModule.TicketData;

import java.util.Date;

/**
 * Fills a {@link PurchasedTicket} through its protected setters for the ticket store outside this package.
 */
public class PurchasedTicketBuilder {

    /**
     * Null until setTicket runs; calling any forwarding setter before then throws
     * NullPointerException.
     */
    private PurchasedTicket ticket;

    /**
     * Swaps the target; values set earlier stay on the previous ticket, so one builder can fill
     * several tickets in turn.
     */
    public PurchasedTicketBuilder setTicket(PurchasedTicket ticket) {
        this.ticket = ticket;
        return this;
    }

    /**
     * Returns null if setTicket was never called, and otherwise the same object that was passed to
     * it, not a copy.
     */
    public PurchasedTicket build() {
        return ticket;
    }

    public PurchasedTicketBuilder setTicketTypeId(int ticketTypeId) {
        ticket.setTicketTypeId(ticketTypeId);
        return this;
    }

    public PurchasedTicketBuilder setTimeOfValidity(int timeOfValidity) {
        ticket.setTimeOfValidity(timeOfValidity);
        return this;
    }

    public PurchasedTicketBuilder setTicketTypeDescription(String ticketTypeDescription) {
        ticket.setTicketTypeDescription(ticketTypeDescription);
        return this;
    }

    public PurchasedTicketBuilder setConcessionId(int concessionId) {
        ticket.setConcessionId(concessionId);
        return this;
    }

    public PurchasedTicketBuilder setExpirationDays(int expirationDays) {
        ticket.setExpirationDays(expirationDays);
        return this;
    }

    public PurchasedTicketBuilder setPeriodOfValidity(int periodOfValidity) {
        ticket.setPeriodOfValidity(periodOfValidity);
        return this;
    }

    /**
     * The price is forwarded as an int with no sign or range check.
     */
    public PurchasedTicketBuilder setPrice(int price) {
        ticket.setPrice(price);
        return this;
    }

    public PurchasedTicketBuilder setTicketPayload(String ticketPayload) {
        ticket.setTicketPayload(ticketPayload);
        return this;
    }

    public PurchasedTicketBuilder setTicketToken(String ticketToken) {
        ticket.setTicketToken(ticketToken);
        return this;
    }

    /**
     * Forwards the Date reference itself; a null date is passed on unchanged.
     */
    public PurchasedTicketBuilder setTrainSingleRideActivationDate(Date trainSingleRideActivationDate) {
        ticket.setTrainSingleRideActivationDate(trainSingleRideActivationDate);
        return this;
    }

    /**
     * setSaleId and setTicketId both forward longs unchanged; this builder keeps no link between
     * the two ids.
     */
    public PurchasedTicketBuilder setSaleId(long saleId) {
        ticket.setSaleId(saleId);
        return this;
    }

    public PurchasedTicketBuilder setTicketId(long ticketId) {
        ticket.setTicketId(ticketId);
        return this;
    }

    /**
     * The fields JSON travels as a string; it is not parsed or validated here.
     */
    public PurchasedTicketBuilder setFieldsJson(String fieldsJson) {
        ticket.setFieldsJson(fieldsJson);
        return this;
    }

    public PurchasedTicketBuilder setRouteName(String routeName) {
        ticket.setRouteName(routeName);
        return this;
    }

    public PurchasedTicketBuilder setSingleRideActivationDate(Date singleRideActivationDate) {
        ticket.setSingleRideActivationDate(singleRideActivationDate);
        return this;
    }

    /**
     * Start, end, expiry, purchase and activation dates are forwarded independently, with no check
     * of their order.
     */
    public PurchasedTicketBuilder setStartDate(Date startDate) {
        ticket.setStartDate(startDate);
        return this;
    }

    public PurchasedTicketBuilder setConcessionName(String concessionName) {
        ticket.setConcessionName(concessionName);
        return this;
    }

    public PurchasedTicketBuilder setCurrency(String currency) {
        ticket.setCurrency(currency);
        return this;
    }

    public PurchasedTicketBuilder setExpireDate(Date expireDate) {
        ticket.setExpireDate(expireDate);
        return this;
    }

    public PurchasedTicketBuilder setPurchaseDate(Date purchaseDate) {
        ticket.setPurchaseDate(purchaseDate);
        return this;
    }

    public PurchasedTicketBuilder setActivationTime(Date activationTime) {
        ticket.setActivationTime(activationTime);
        return this;
    }

    public PurchasedTicketBuilder setEndDate(Date endDate) {
        ticket.setEndDate(endDate);
        return this;
    }

    public PurchasedTicketBuilder setSingleTrainRide(boolean singleTrainRide) {
        ticket.setSingleTrainRide(singleTrainRide);
        return this;
    }

    /**
     * The state enums are PurchasedTicket's own nested types; null is forwarded as is.
     */
    public PurchasedTicketBuilder setTicketState(PurchasedTicket.TicketStateEnum ticketState) {
        ticket.setTicketState(ticketState);
        return this;
    }

    public PurchasedTicketBuilder setSingleMetroRide(boolean singleMetroRide) {
        ticket.setSingleMetroRide(singleMetroRide);
        return this;
    }

    public PurchasedTicketBuilder setTransferState(PurchasedTicket.TransferStateEnum transferState) {
        ticket.setTransferState(transferState);
        return this;
    }

    public PurchasedTicketBuilder setPersonalized(boolean personalized) {
        ticket.setPersonalized(personalized);
        return this;
    }

    public PurchasedTicketBuilder setTicketTypeName(String ticketTypeName) {
        ticket.setTicketTypeName(ticketTypeName);
        return this;
    }

    public PurchasedTicketBuilder setZoneName(String zoneName) {
        ticket.setZoneName(zoneName);
        return this;
    }
}
