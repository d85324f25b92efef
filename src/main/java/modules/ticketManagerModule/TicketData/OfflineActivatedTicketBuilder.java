/*
 * Mutable holder with a setter and a getter for each of its seven fields and no checks or derived
 * values, so the upload reads back exactly what the store reader set.
 */
package modules.ticketManagerModule.TicketData;

/**
 * One queued offline activation, read from the store for the upload; dates are the stored values as text.
 */
public class OfflineActivatedTicketBuilder {

    private long purchasedTicketId;
    /**
     * Coordinates are doubles that start at 0.0, so an unset position reads like a real point at
     * zero.
     */
    private double latitude;
    private double longitude;
    /**
     * Dates stay text: nothing here parses them or checks their format, and an unset one is null.
     */
    private String activatedDate;
    private String expiredDate;
    private String singleRideActivationDate;
    private String trainSingleRideActivationDate;

    /**
     * Stores into purchasedTicketId despite the setter's name; read it back with
     * getPurchasedTicketId.
     */
    public void setTicketId(long purchasedTicketId) {
        this.purchasedTicketId = purchasedTicketId;
    }

    public long getPurchasedTicketId() {
        return purchasedTicketId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setActivatedDate(String activatedDate) {
        this.activatedDate = activatedDate;
    }

    public String getActivatedDate() {
        return activatedDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setSingleRideActivationDate(String singleRideActivationDate) {
        this.singleRideActivationDate = singleRideActivationDate;
    }

    public String getSingleRideActivationDate() {
        return singleRideActivationDate;
    }

    public void setTrainSingleRideActivationDate(String trainSingleRideActivationDate) {
        this.trainSingleRideActivationDate = trainSingleRideActivationDate;
    }

    public String getTrainSingleRideActivationDate() {
        return trainSingleRideActivationDate;
    }
}
