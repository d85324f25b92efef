/*
 * Holds the data of one purchased ticket, filled through protected setters, and produces signed
 * ticket strings for QR codes. Every signing method rejects an INACTIVE ticket. The metro and
 * train single-ride variants also check their ride flag and, the first time, take an activation
 * time from server time, store it through TicketDao and start an upload of activated tickets.
 * Signing passes the parsed fields, the payload and the ticket itself to QrTicketEncoder. The
 * Handler overloads run one variant each and report the outcome as a message with code 42, 43 or
 * 55.
 */
package modules.ticketManagerModule.TicketData;

import android.os.Handler;
import android.os.Message;

import app.resources.StringResources;
import app.support.TicketDatabase;
import app.tickets.QrTicketEncoder;
import app.tickets.TicketDao;

import exceptions.NoPrivateKeyException;
import exceptions.SDKNotInitializedException;
import exceptions.TicketCanNotBeSignedException;

import support.ResponseFactory;
import app.servertime.ServerTimeUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;
import sdk.MessageSender;

public class PurchasedTicket implements Serializable {

    private long saleId;

    /**
     * equals compares only this value, and the activation methods use it to find the database row
     * to update.
     */
    private long ticketId;

    private Date purchaseDate;

    private Date activationTime;

    private Date startDate;

    private Date endDate;

    /**
     * When null, getExpireDate derives the date from expirationDays or falls back to endDate.
     */
    private Date expireDate;

    /**
     * An integer amount that getPrice returns unscaled and getTicketPriceDouble divides by 100.
     */
    private int price;

    private boolean personalized;
    private String currency;
    private int ticketTypeId;
    private int concessionId;
    private String concessionName;

    private int periodOfValidity;

    private int timeOfValidity;

    /**
     * A nonzero value is added in days to purchaseDate when no explicit expireDate is set.
     */
    private int expirationDays;

    private boolean singleMetroRide;

    /**
     * A JSON array of objects with Id and Value members; parseFields turns it into Field objects
     * for signing.
     */
    private String fieldsJson;

    private String ticketTypeDescription;

    private String ticketToken;

    private String ticketPayload;

    /**
     * getAreaName prefers this over zoneName, and treats the literal text "null" the same as a
     * missing name.
     */
    private String routeName;

    private String zoneName;

    private String ticketTypeName;

    public boolean isSingleTrainRide() {
        return singleTrainRide;
    }

    private boolean singleTrainRide;

    /**
     * Set the first time a metro single-ride code is signed; once it is set, later signing reuses
     * it and does not activate again.
     */
    private Date singleRideActivationDate;

    /**
     * The train counterpart of singleRideActivationDate, set by the first train single-ride
     * signing.
     */
    private Date trainSingleRideActivationDate;

    /**
     * INACTIVE blocks all signing; the no-argument constructor starts here.
     */
    private TicketStateEnum ticketState;

    /**
     * Stays null until setTransferState is called.
     */
    private TransferStateEnum transferState;

    public boolean isSingleMetroRide() {
        return singleMetroRide;
    }


    /**
     * Each state carries a fixed numeric id, exposed by getStateId.
     */
    public enum TicketStateEnum {
        INACTIVE(0),
        ACTIVE(1),
        EXPIRED(2);

        int stateId;

        TicketStateEnum(int id) {
            stateId = id;
        }

        public int getStateId() {
            return stateId;
        }

    }


    public enum TransferStateEnum {
        ORIGINAL(0),
        CLONE(1);

        int stateId;

        TransferStateEnum(int id) {
            stateId = id;
        }

        public int getStateId() {
            return stateId;
        }

    }


    /**
     * Returns null when no fields JSON is set. If the JSON is malformed, the error is only
     * printed, and the method returns the fields read before it, possibly none. Example:
     * [{"Id":1,"Value":5},{"Id":2,"Value":"AB"}] gives a numeric field 1 and a string field 2.
     */
    protected List<Field> parseFields() {

        if (fieldsJson == null) return null;

        List<Field> fields = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(fieldsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // A missing or non-numeric Id throws, which ends the loop and keeps the fields
                // collected so far.
                int id = json.getInt("Id");
                Field field = null;
                try {
                    // org.json getInt also converts numeric strings, so "7" becomes a numeric
                    // field; any value it cannot convert falls through to the string branch.
                    long val = json.getInt("Value");
                    field = new Field(id, val);
                } catch (JSONException e) {
                    // optString does not throw, so an entry with an Id still yields a field even
                    // when Value is absent.
                    String val = json.optString("Value");
                    field = new Field(id, val);
                }
                fields.add(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return fields;
    }


    protected String getTicketPayload() {
        return ticketPayload;
    }

    protected void setTicketTypeId(int ticketTypeId) {
        this.ticketTypeId = ticketTypeId;
    }

    protected void setTimeOfValidity(int timeOfValidity) {
        this.timeOfValidity = timeOfValidity;
    }

    protected void setTicketTypeDescription(String ticketTypeDescription) {
        this.ticketTypeDescription = ticketTypeDescription;
    }

    /**
     * Only INACTIVE is rejected, so both ACTIVE and EXPIRED tickets are signed.
     */
    public String getSignedTicketData()
            throws NoPrivateKeyException, SDKNotInitializedException, TicketCanNotBeSignedException, IOException {
        if (getTicketState() == TicketStateEnum.INACTIVE) {
            throw new TicketCanNotBeSignedException(getTicketState());
        }
        return QrTicketEncoder.buildSignedTicket(parseFields(), getTicketPayload(), this, APIProvider.getContext());
    }


    /**
     * Activation runs before encoding, so the encoder sees the newly set singleRideActivationDate;
     * later calls reuse that date and start no further upload.
     */
    public String getSignedTicketDataForSingleRide()
            throws NoPrivateKeyException, SDKNotInitializedException, TicketCanNotBeSignedException, IOException {
        if (getTicketState() == TicketStateEnum.INACTIVE) {
            throw new TicketCanNotBeSignedException(getTicketState());
        }
        if (!isSingleMetroRide()) throw new TicketCanNotBeSignedException("not for metro");

        if (getSingleRideActivationDate() == null) {
            activateSingleRide();
        }
        return QrTicketEncoder.buildSignedTicket(parseFields(), getTicketPayload(), this, APIProvider.getContext());
    }

    /**
     * Follows the same steps as the metro variant, but is gated on singleTrainRide and uses
     * trainSingleRideActivationDate.
     */
    public String getSignedTicketDataForTrainSingleRide()
            throws NoPrivateKeyException, SDKNotInitializedException, TicketCanNotBeSignedException, IOException {
        if (getTicketState() == TicketStateEnum.INACTIVE) {
            throw new TicketCanNotBeSignedException(getTicketState());
        }
        if (!isSingleTrainRide()) throw new TicketCanNotBeSignedException("not for train");

        if (getTrainSingleRideActivationDate() == null) {
            activateTrainSingleRide();
        }
        return QrTicketEncoder.buildSignedTicket(parseFields(), getTicketPayload(), this, APIProvider.getContext());
    }


    /**
     * All other fields keep Java defaults (0, false, null) until the protected setters fill them.
     */
    public PurchasedTicket(TicketStateEnum initialState) {
        ticketState = initialState;
    }

    public PurchasedTicket() {
        this(TicketStateEnum.INACTIVE);
    }

    protected void setConcessionId(int concessionId) {
        this.concessionId = concessionId;
    }

    protected void setExpirationDays(int expirationDays) {
        this.expirationDays = expirationDays;
    }

    protected void setPeriodOfValidity(int periodOfValidity) {
        this.periodOfValidity = periodOfValidity;
    }

    protected void setPrice(int price) {
        this.price = price;
    }

    protected void setTicketPayload(String ticketPayload) {
        this.ticketPayload = ticketPayload;
    }

    protected void setTicketToken(String ticketToken) {
        this.ticketToken = ticketToken;
    }

    protected void setTrainSingleRideActivationDate(Date trainSingleRideActivationDate) {
        this.trainSingleRideActivationDate = trainSingleRideActivationDate;
    }

    /**
     * Returns the signed string, or null if one of the caught exceptions is thrown. In either case
     * exactly one message with code 42 goes to the handler: a success message, or the exception
     * wrapped by ResponseFactory.
     */
    public String getSignedTicketData(Handler handler){
        String perm = null;
        MessageSender sender = new MessageSender(handler);
        try {
            perm = getSignedTicketData();
            sender.send(ResponseFactory.okWithResource(
                    42,APIProvider.getContext(),
                    StringResources.ticket_signed
            ));
        } catch (SDKNotInitializedException | NoPrivateKeyException | TicketCanNotBeSignedException e) {
            sender.send(ResponseFactory.serializableException(42,e));
        } catch (IOException e) {
            sender.send(ResponseFactory.exception(42,e));
        }
        return perm;
    }

    /**
     * Same pattern as the overload above, for the metro single ride, with message code 43.
     */
    public String getSignedTicketDataForSingleRide(Handler handler){
        String perm = null;
        MessageSender sender = new MessageSender(handler);
        try {
            perm = getSignedTicketDataForSingleRide();
            sender.send(ResponseFactory.okWithResource(
                    43,APIProvider.getContext(),
                    StringResources.ticket_signed
            ));
        } catch (SDKNotInitializedException | NoPrivateKeyException | TicketCanNotBeSignedException e) {
            sender.send(ResponseFactory.serializableException(43,e));
        } catch (IOException e) {
            sender.send(ResponseFactory.exception(43,e));
        }
        return perm;
    }

    /**
     * Same pattern for the train single ride, with message code 55.
     */
    public String getSignedTicketDataForTrainSingleRide(Handler handler){
        String perm = null;
        MessageSender sender = new MessageSender(handler);
        try {
            perm = getSignedTicketDataForTrainSingleRide();
            sender.send(ResponseFactory.okWithResource(
                    55,APIProvider.getContext(),
                    StringResources.ticket_signed
            ));
        } catch (SDKNotInitializedException | NoPrivateKeyException | TicketCanNotBeSignedException e) {
            sender.send(ResponseFactory.serializableException(55,e));
        } catch (IOException e) {
            sender.send(ResponseFactory.exception(55,e));
        }
        return perm;
    }




    /**
     * The server time is written to the database first, then kept on this object, then an upload
     * of activated tickets is requested with a null argument. If an earlier step throws,
     * singleRideActivationDate stays null and the next signing call tries to activate again.
     */
    private void activateSingleRide() throws SDKNotInitializedException {
        long serverTimeMillis = ServerTimeUtils.getServerTimeMillis(0);
        TicketDao.updateSingleRideActivationDate(
                TicketDatabase.getInstance(APIProvider.getContext()),
                serverTimeMillis, ticketId);
        singleRideActivationDate = new Date(serverTimeMillis);
        APIProvider.uploadActivatedTickets(null);
    }

    /**
     * Mirrors activateSingleRide, but writes the train activation date column and field.
     */
    private void activateTrainSingleRide() throws SDKNotInitializedException {
        long serverTimeMillis = ServerTimeUtils.getServerTimeMillis(0);
        TicketDao.updateTrainSingleRideActivationDate(
                TicketDatabase.getInstance(APIProvider.getContext()),
                serverTimeMillis, ticketId);
        trainSingleRideActivationDate = new Date(serverTimeMillis);
        APIProvider.uploadActivatedTickets(null);
    }

    protected void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    protected void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    protected void setFieldsJson(String fieldsJson) {
        this.fieldsJson = fieldsJson;
    }

    protected void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    protected void setSingleRideActivationDate(Date singleRideActivationDate) {
        this.singleRideActivationDate = singleRideActivationDate;
    }

    protected void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    protected void setConcessionName(String concessionName) {
        this.concessionName = concessionName;
    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    protected void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    protected void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    protected void setActivationTime(Date activationTime) {
        this.activationTime = activationTime;
    }

    protected void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    protected void setSingleTrainRide(boolean singleTrainRide) {
        this.singleTrainRide = singleTrainRide;
    }

    protected void setTicketState(TicketStateEnum ticketState) {
        this.ticketState = ticketState;
    }

    protected void setSingleMetroRide(boolean singleMetroRide) {
        this.singleMetroRide = singleMetroRide;
    }

    protected void setTransferState(TransferStateEnum transferState) {
        this.transferState = transferState;
    }

    protected void setPersonalized(boolean personalized) {
        this.personalized = personalized;
    }

    /**
     * Two tickets are equal when their ticketIds match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof PurchasedTicket && ((PurchasedTicket) obj).getTicketId() == ticketId;
    }

    public Date getActivationTime() {
        return activationTime;
    }

    /**
     * Returns the same value as getActivationTime.
     */
    public Date getActivationTimeForQR() {
        return activationTime;
    }

    /**
     * Example: routeName "null" with zoneName "Z1" gives "Z1"; with neither set, the result is an
     * empty string.
     */
    public String getAreaName() {
        String area = "";

        if (this.routeName != null && !this.routeName.equals("null")) {
            area = this.routeName;
        } else if (this.zoneName != null && !this.zoneName.equals("null")) {
            area = this.zoneName;
        }

        return area;
    }

    public int getConcessionID() {
        return concessionId;
    }

    public String getConcessionName() {
        return concessionName;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getExpirationDays() {
        return expirationDays;
    }

    /**
     * Checks in order: the explicit expireDate, then purchaseDate plus expirationDays in the
     * default time zone, then endDate. Example: a purchase at 10:00 on March 1 with 30 expiration
     * days gives March 31 at 10:00. Adding to DAY_OF_YEAR rolls over into the following months and
     * years.
     */
    public Date getExpireDate() {
        if (expireDate != null)
            return expireDate;
        else if (getExpirationDays() != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getPurchaseDate().getTime());
            calendar.add(Calendar.DAY_OF_YEAR, getExpirationDays());
            return new Date(calendar.getTimeInMillis());
        } else {
            return getEndDate();
        }
    }

    public int getPeriodOfValidity() {
        return periodOfValidity;
    }

    /**
     * Widens the stored integer to double without scaling it.
     */
    public double getPrice() {
        return price;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public String getRouteName() {
        return routeName;
    }

    public long getSaleId() {
        return saleId;
    }

    public Date getSingleRideActivationDate() {
        return singleRideActivationDate;
    }

    public Date getSingleRideActivationDateForQR() {
        return singleRideActivationDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public long getTicketId() {
        return ticketId;
    }

    /**
     * Divides the stored amount by 100, so a stored 1250 returns 12.5.
     */
    public double getTicketPriceDouble() {
        return Double.valueOf(getPrice()) / 100.0;
    }

    public TicketStateEnum getTicketState() {
        return ticketState;
    }

    public String getTicketToken() {
        return ticketToken;
    }

    public String getTicketTypeDescription() {
        return ticketTypeDescription;
    }

    public int getTicketTypeId() {
        return ticketTypeId;
    }

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    public int getTimeOfValidity() {
        return timeOfValidity;
    }

    public Date getTrainSingleRideActivationDate() {
        return trainSingleRideActivationDate;
    }

    public Date getTrainSingleRideActivationDateForQR() {
        return trainSingleRideActivationDate;
    }

    public TransferStateEnum getTransferState() {
        return transferState;
    }

    public String getZoneName() {
        return zoneName;
    }

    protected void setTicketTypeName(String ticketTypeName) {
        this.ticketTypeName = ticketTypeName;
    }

    protected void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Returns true for ACTIVE, and also for a null state, because null equals neither of the two
     * excluded values.
     */
    public boolean isActive() {
        return ticketState != TicketStateEnum.EXPIRED && ticketState != TicketStateEnum.INACTIVE;
    }


    public boolean isPersonalized() {
        return personalized;
    }

    /**
     * True once a metro activation date exists, whether it came from signing or from
     * setSingleRideActivationDate.
     */
    public boolean isSingleRideActive() {
        return getSingleRideActivationDate() != null;
    }
    /**
     * True once a train activation date exists, whether it came from signing or from
     * setTrainSingleRideActivationDate.
     */
    public boolean isTrainSingleRideActive(){
        return  getTrainSingleRideActivationDate() != null;
    }

}
