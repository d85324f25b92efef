/*
 * Holds a connect entry with action, type, details, an identifier, an expiration time as a long
 * and a status, passing "connect" to the DTDataView constructor. Status is set from text and kept
 * as a DTConnectStatus.
 */
package com.lantadex.dtmodule;

public class DTConnectDataView extends DTDataView {

    /**
     * A view built by the constructor has a null status until setStatus runs.
     */
    public enum DTConnectStatus { DRAFT, WAITING, READY, EXPIRED }

    protected String action;
    protected String type;
    protected String details;
    protected String identifier;
    protected long expirationDate;
    protected DTConnectStatus status;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public DTConnectStatus getStatus() {
        return status;
    }

    /**
     * Maps text to a status by exact, case-sensitive match; any other text, such as "ready", gives
     * DRAFT. The argument must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public void setStatus(String status) {
        switch (status) {
            case "DRAFT":
                this.status = DTConnectStatus.DRAFT;
                break;
            case "WAITING":
                this.status = DTConnectStatus.WAITING;
                break;
            case "EXPIRED":
                this.status = DTConnectStatus.EXPIRED;
                break;
            case "READY":
                this.status = DTConnectStatus.READY;
                break;
            default:
                this.status = DTConnectStatus.DRAFT;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DTConnectDataView(){ super("connect"); }

}
