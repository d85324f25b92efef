/*
 * Wraps the asynchronous ticketing SDK in blocking calls: each public operation calls
 * prepareRequest, passes responseHandler to one APIProvider call, then blocks in waitForResponse
 * until the handler or a 30-second timer releases the semaphore. The outcome is left in the public
 * resultSuccess, resultCode and resultMessage fields, which callers read after each call and which
 * most operations reset to success before starting. Credentials are set once with setCredentials
 * and reused by the register, login and new-device calls, while updatePassword toggles between the
 * two derived passwords. The handler runs on the main looper, so these methods must be called from
 * another thread, or the handler cannot run while the caller waits and only the timeout ends the
 * wait.
 */
package com.lantadex.dtmodule.atac;

import app.support.TicketDatabase;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lantadex.dtmodule.DTContextResolver;

import exceptions.AccountDeferredException;
import exceptions.AutomaticLogoutException;
import exceptions.ConnectionStatusException;
import exceptions.NoStoredTicketsException;
import exceptions.OtherDeviceAlreadyRegisteredException;
import exceptions.SDKNotInitializedException;
import exceptions.TicketCanNotBeActivatedException;

import app.security.SecurityHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import modules.valroZoManagerModule.ValroZoAnimData.ValroZoAnimation;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.userAccountManagerModule.UserData.User;

import sdk.APIProvider;
import sdk.APIResponse;

public class DTAtacProviderHandler {
    private String userEmail;
    /**
     * The public result fields are overwritten by every request, so read them right after the call
     * that set them and before starting another.
     */
    public boolean resultSuccess;
    public int resultCode;
    public String resultMessage;
    private long serverTime;
    private static String TAG = "ATAC";
    /**
     * Largest allowed gap between the server clock and the device clock in updateTime, in whole
     * seconds.
     */
    private static final int LIMIT_SERVER_TIME_DIFF = 300; //sec
    /**
     * Negative codes are produced by this class itself, from exception types, the timeout, the
     * clock check or local failures; for SDK failures without an exception, the SDK's own error
     * code is stored instead.
     */
    private static final int ATAC_ERROR_TIME_DIFFERENT = -2;
    private static final int ATAC_ERROR_TIMESTAMP_INVALID = 154;
    private static final int ATAC_ERROR_USER_ALREADY_REGISTERED = 103;
    private static final int ATAC_ERROR_USER_LOCKED_OUT = 165;
    private  static final int ATAC_ERROR_DEVICE_ALREADY_REGISTERED = 115;
    private  static final int ATAC_ERROR_WRONG_DEVICE_NUMBER = 116;
    private  static final int ATAC_ERROR_WRONG_EMAIL_OR_PASSWORD = 3;
    private static final int ATAC_SDK_EXCEPTION = -1;
    private static final int ATAC_ERROR_NO_STORED_TICKETS = -6;
    private static final int ATAC_ERROR_NO_CONNECTION_ANDROID = -3;
    private static final int ATAC_AUTOMATIC_LOGOUT = -7;
    private static final int ATAC_TICKET_NOT_FOUND = -4;
    private static final int ATAC_TIMEOUT_EXCEPTION = -9;
    private static final int ATAC_ERROR_NO_CONNECTION = 999;
    private static final int ATAC_ERROR_TICKET_CAN_NOT_BE_ACTIVATED = -5;
    private static final String VALIDATE_METRO = "METRO";
    private static final String VALIDATE_BUS = "BUS";
    /**
     * Database file name built from a SHA-1 hex digest plus a suffix; deleteUser looks this file
     * up through Context.getDatabasePath.
     */
    private static final String DB_NAME = SecurityHelper.sha1Hex("mticketingsdk-crypt4") + "4" + ".db";

    /**
     * Passed with the context to APIProvider.initAndUpdate by checkSDK and deleteUser.
     */
    private String ATAC_RESELLER_ID = "YOUR_RESELLER_ID";
    private String ATAC_CONNECTION_KEY = "YOUR_CONNECTION_KEY";

    private String username;
    private String password;
    private String passOne;
    private String passTwo;

    /**
     * Counts pending requests: prepareRequest decrements it, and the handler or the timeout
     * increments it when releasing the semaphore. The "< 0" checks there make a request release at
     * most once: the count is -1 after prepareRequest and back to 0 after the first release, so a
     * second release that arrives later is skipped.
     */
    private long asyncCount = 0;
    /**
     * Starts with no permits, so waitForResponse blocks until the handler or the timeout releases
     * one.
     */
    private Semaphore semaphore = new Semaphore(0);
    /**
     * Single thread that runs the timeout tasks scheduled by prepareRequest.
     */
    private ScheduledExecutorService asyncTimer = Executors.newSingleThreadScheduledExecutor();
    private static final int ASYNC_TIMEOUT = 30; //sec
    /**
     * Timeout task of the request in flight; the handler cancels it on completion so that it does
     * not fire later.
     */
    private ScheduledFuture currentScheduled;

    /**
     * Receives SDK results on the main thread, turns each into the result fields and then ends the
     * current wait.
     */
    private Handler responseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public  void handleMessage(Message msg) {
            boolean completed = false;

            if (msg.obj instanceof APIResponse) {
                APIResponse response = (APIResponse) msg.obj;
                APIResponse.Status status = response.getStatus();
                if (status == APIResponse.Status.ok) {
                    // A successful message completes the request only when msg.what is 0; other
                    // what values are only logged and the caller keeps waiting for the final
                    // message. A serverTime found in the bundle is kept for updateTime.
                    Log.d(TAG, "[" + response.getRequestID() + "] SuccessResponse (" + msg.what + ") -> " + response.getMessage());
                    // request id of the server time request
                    if (response.getRequestID() == 32) {
                        BaseBundle bundle = response.getBundle();
                        if (bundle != null) {
                            serverTime = bundle.getLong("serverTime");
                        }
                    }
                    if (msg.what == 0) {
                        setSuccessResponse(response.getMessage());
                        completed = true;
                    }
                } else {
                    String error = response.getMessage();
                    // Exceptions are mapped by type to local codes, and an unrecognised exception
                    // keeps -1; a failed status without an exception passes the SDK's error code
                    // through.
                    int result = ATAC_SDK_EXCEPTION;
                    if (response.getStatus() == APIResponse.Status.exception) {
                        Exception exception = response.getException();
                        if(exception instanceof OtherDeviceAlreadyRegisteredException){
                            result = ATAC_ERROR_WRONG_DEVICE_NUMBER;
                        } else if(exception instanceof AccountDeferredException) {
                            result = ATAC_ERROR_USER_LOCKED_OUT;
                        } else if(exception instanceof ConnectionStatusException) {
                            result = ATAC_ERROR_NO_CONNECTION_ANDROID;
                        } else if(exception instanceof AutomaticLogoutException) {
                            result = ATAC_AUTOMATIC_LOGOUT;
                        } else if(exception instanceof TicketCanNotBeActivatedException){
                            result = ATAC_ERROR_TICKET_CAN_NOT_BE_ACTIVATED;
                        } else if(exception instanceof NoStoredTicketsException){
                            result = ATAC_ERROR_NO_STORED_TICKETS;
                        } else{
                            Log.d(TAG, "Unknown exception: " + exception);
                        }
                    } else {
                        result = response.getErrorCode();
                    }
                    Log.d(TAG, "[" + response.getRequestID() + "] Fail -> Error: [" + result + "] " + error);
                    setFailResponse(result, error);
                    // Every failure completes the request, whatever its what value, unlike a
                    // success.
                    completed = true;
                }

                if (completed) {
                    if (currentScheduled != null) {
                        currentScheduled.cancel(false);
                        currentScheduled = null;
                    }
                    // Releases only while a wait is pending; see asyncCount.
                    if (asyncCount < 0) {
                        semaphore.release();
                        asyncCount++;
                    }
                }
            }
        }
    };

    /**
     * Runs in two steps: the server time is fetched and compared with the device clock, then the
     * correction factor is updated. For example, server 1,000,000 ms and device 1,400,000 ms are
     * 400 s apart, which is above 300, so the result becomes -2 and the correction factor is not
     * updated. The division truncates, so a gap of 300,999 ms counts as 300 s and passes. If the
     * time request fails, the correction factor update still runs and its outcome replaces the
     * result.
     */
    public void updateTime() {
        setSuccessResponse("");
        prepareRequest(); //set before
        APIProvider.getServerTime(responseHandler);
        if(waitForResponse() && resultSuccess) {
            long time = System.currentTimeMillis();
            if ((Math.abs(serverTime - time) / 1000) > LIMIT_SERVER_TIME_DIFF) {
                Log.d(TAG, "Error: server time -> " + new Date(serverTime) + " != device time -> " + new Date(time));
                setFailResponse(ATAC_ERROR_TIME_DIFFERENT, "");
                return;
            }
        }

        prepareRequest();
        APIProvider.updateCorrectionFactor(responseHandler);
        waitForResponse();
    }


    /**
     * Returns the SDK's ticket validity time in seconds minus one, so 60 gives 59; throws if the
     * SDK is not initialised.
     */
    public int getTicketUpdateTime() throws SDKNotInitializedException {
        Log.d(TAG, "getTicketUpdateTime: " + APIProvider.getTicketInstanceValidityTimeInSeconds());
        return  APIProvider.getTicketInstanceValidityTimeInSeconds() - 1 ;
    }

    /**
     * Sends both the current password and passTwo; with pass "p" and no updatePassword calls, it
     * sends "p1" and "p2".
     */
    public void loginWithNewDevice() {

        setSuccessResponse("");
        Log.d(TAG, "Call loginUserWithNewDevice [" + userEmail + "]");
        prepareRequest(); //set before
        APIProvider.loginUserWithNewDevice(userEmail, password, passTwo, responseHandler);
        waitForResponse();
    }

    public void setCredentials(String email, String pass)
    {
        userEmail = email;
        int atIndex = userEmail.indexOf("@");
        username = atIndex > 0 ? userEmail.substring(0, atIndex) : userEmail;
        passOne = pass + "1";
        passTwo = pass + "2";
        password = passOne;
    }



    /**
     * The SDK returns the account object directly, while the handler reports whether the request
     * worked. The user is accepted only if its email equals the one from setCredentials, and
     * resultMessage then holds the user's name.
     */
    public void verifyUser() {
        setSuccessResponse("");
        User user = null;

        prepareRequest();
        user = APIProvider.getUserAccount(responseHandler);
        if(waitForResponse() && resultSuccess) {
            if (user != null && user.getEmail().equals(userEmail)) {
                setSuccessResponse(user.getName());
            } else {
                setFailResponse(ATAC_SDK_EXCEPTION, "Wrong user");
            }
        }
    }

    public void registerUser() {
        setSuccessResponse("");
        // userEmail stays null until setCredentials has been called.
        if (userEmail != null) {
            Log.d(TAG, "Call registerUser [" + username + " " + userEmail + "]");
            prepareRequest();
            APIProvider.registerUser(username, userEmail, password, responseHandler);
            waitForResponse();
        } else {
            setFailResponse(ATAC_SDK_EXCEPTION, "email or password null");
        }
    }

    /**
     * Returns the end of the account deferral converted from milliseconds to seconds, so 5,000
     * becomes 5. It returns 0 when there is no deferral, the request failed or the wait was
     * interrupted.
     */
    public long getDeferredTime() {
        setSuccessResponse("");
        User user;
        prepareRequest();
        user = APIProvider.getUserAccount(responseHandler);
        if(!waitForResponse()){
            return 0L;
        }
        if(resultSuccess) {
            if (user != null && user.isAccountDeferred()) {
                Log.d(TAG, "getDeferredDate: " + new Date(user.getDeferredUntil()) + " [" + user.getDeferredUntil() + "]");
                return user.getDeferredUntil()/1000L;
            }
        }
        return 0L;
    }

    /**
     * Updates the SDK when an instance already exists; otherwise it creates the instance with the
     * reseller id and connection key, then updates it.
     */
    public void checkSDK() {
        setSuccessResponse("");

        if(APIProvider.doesInstanceExist()) {
            prepareRequest();
            APIProvider.update(responseHandler);
            waitForResponse();
        } else {
            prepareRequest();
            APIProvider.initAndUpdate(DTContextResolver.getContext(), ATAC_RESELLER_ID, ATAC_CONNECTION_KEY, responseHandler);
            waitForResponse();
        }
    }

    public void loginUser() {
        setSuccessResponse("");
        // Returns before prepareRequest, so no timer is scheduled and asyncCount is left
        // untouched.
        if(APIProvider.isLoggedIn()) {
            setSuccessResponse("The user is logged in");
            return;
        }
        Log.d(TAG, "Call loginUser [" + userEmail + "]");
        prepareRequest();
        APIProvider.loginUser(userEmail, password, responseHandler);
        waitForResponse();
    }

    /**
     * Order matters: close the SDK, close the database and set TicketDatabase.instance to null, delete
     * the file, then initialise again. If reflection or the delete fails, the method stops with -1
     * and the SDK is not initialised again.
     */
    public void deleteUser() throws SDKNotInitializedException { //clean SDK data
        setSuccessResponse("");

        final Context context = DTContextResolver.getContext();
        prepareRequest();
        APIProvider.close(context, responseHandler);
        if(!waitForResponse()) {
            return;
        }

        // When the database file is absent, the close and delete are skipped and the method goes
        // straight to reinitialising the SDK.
        File dbFile = context.getDatabasePath(DB_NAME);
        if(dbFile.exists()) {
            TicketDatabase.getInstance(context).close();
            try {
                Field instance = TicketDatabase.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                setFailResponse(ATAC_SDK_EXCEPTION, e.getMessage());
                return;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                setFailResponse(ATAC_SDK_EXCEPTION, e.getMessage());
                return;
            }
            if (dbFile.delete()) {
                Log.d(TAG, "deleteUser: " + dbFile.getName() + " deleted!");
            } else {
                Log.d(TAG, "deleteUser: " + dbFile.getName() + " NOT deleted!");
                setFailResponse(ATAC_SDK_EXCEPTION, dbFile.getName() + " NOT deleted!");
                return;
            }
        }

        prepareRequest();
        APIProvider.initAndUpdate(context, ATAC_RESELLER_ID, ATAC_CONNECTION_KEY, responseHandler);
        waitForResponse();
    }

    /**
     * Swaps the active password between the two derived values. With pass "p", password goes from
     * "p1" to "p2" and back to "p1" on successive calls, and passTwo always holds the other value.
     */
    public void updatePassword() {
        password = passTwo;
        passTwo = passOne;
        passOne = password;
    }

    public void logout() {
        setSuccessResponse("");
        prepareRequest();
        APIProvider.logOut(responseHandler);
        waitForResponse();
    }

    /**
     * Downloads purchased tickets to local storage; getTicket and activateTicket call it when the
     * stored list reports -6.
     */
    public void synchronizeTickets() {
        setSuccessResponse("");
        prepareRequest();
        APIProvider.downloadPurchasedTickets(responseHandler);
        waitForResponse();
    }

    /**
     * Does not reset the result first, so on return the fields hold the outcome of the
     * stored-tickets lookup, or of the download when -6 triggered a synchronisation. Returns null
     * when the wait is interrupted or no ticket has an equal token.
     */
    public PurchasedTicket getTicket(String token) {
        prepareRequest();
        List<PurchasedTicket> purchasedTickets = null;
        purchasedTickets = APIProvider.getStoredPurchasedTickets(responseHandler);
        if(!waitForResponse()) {
            return null;
        }
        if(resultCode == ATAC_ERROR_NO_STORED_TICKETS){
            synchronizeTickets();
        }
        if (purchasedTickets != null) {
            for (PurchasedTicket tmpTicket: purchasedTickets) {
                if(token.equals(tmpTicket.getTicketToken())){
                    return tmpTicket;
                }
            }
        }
        return null;
    }

    /**
     * Refreshes ticket states, looks the ticket up and activates it only if it is not yet active.
     * For example, a refresh that fails with -6 triggers a download; if that succeeds,
     * resultSuccess is true again and activation goes on. An already active ticket leaves the
     * success result from the lookup in place.
     */
    public void activateTicket(String token) {
        setSuccessResponse("");

        prepareRequest();
        APIProvider.updateTicketStates(responseHandler);
        if(!waitForResponse()) {
            return;
        }
        if(resultCode == ATAC_ERROR_NO_STORED_TICKETS){
            synchronizeTickets();
        }
        if(resultSuccess) {
            PurchasedTicket ticket = getTicket(token);
            if (ticket != null) {
                if(ticket.isActive() == false) {
                    Log.d(TAG, "Ticket with token " + token + " found!" + "\nExpiration: " + ticket.getExpireDate());
                    Log.d(TAG, "Call activateTicketWithId: " + ticket.getTicketId());
                    prepareRequest();
                    APIProvider.activateTicketWithId(ticket.getTicketId(), responseHandler);
                    waitForResponse();
                } else {
                    Log.d(TAG, "Ticket " + ticket.getTicketId() + " is already active!");
                }
            } else {
                Log.d(TAG, "Ticket with token " + token + " NOT found!");
                setFailResponse(ATAC_TICKET_NOT_FOUND, "ticket not found");
            }
        }
    }

    /**
     * Picks the signature by ticket type and station: a single metro ride validated at "METRO"
     * uses getSignedTicketDataForSingleRide, and every other case uses getSignedTicketData.
     * resultMessage is then set to a success text naming the metro, "BUS" or the train station,
     * followed by the code. null is returned when the ticket is not found or the state refresh is
     * interrupted.
     */
    public String updateQRCode(String token, String station) {
        setSuccessResponse("");
        String code = null;
        prepareRequest();
        APIProvider.updateTicketStates(responseHandler);
        if(!waitForResponse()) {
            return null;
        }
        PurchasedTicket ticket = getTicket(token);
        if (ticket != null) {
            if(ticket.isSingleMetroRide() && station.equals(VALIDATE_METRO)) {
                prepareRequest();
                code = ticket.getSignedTicketDataForSingleRide(responseHandler);
                waitForResponse();
                setSuccessResponse("METRO sign = " + code);
            } else {
                prepareRequest();
                code = ticket.getSignedTicketData(responseHandler);
                waitForResponse();
                if(station.equals(VALIDATE_BUS)){
                    setSuccessResponse("BUS sign = " + code);
                } else {
                    setSuccessResponse("TRENO [stazione: " + station + "] sign = " + code);
                }
            }
            Log.d(TAG, "[id:" + ticket.getTicketId() + ", token:" + ticket.getTicketToken() + ", state:" + ticket.getTicketState() + ", isSingleMetroRide:" + ticket.isSingleMetroRide() + ", expireDate:" + ticket.getExpireDate() + "]");
        } else {
            Log.d(TAG, "Ticket with token " + token + " NOT found!");
            setFailResponse(ATAC_TICKET_NOT_FOUND, "ticket not found");
        }
        return code;
    }

    /**
     * Returns the shape and colour names of today's animation as a two-element array. If the first
     * lookup fails or yields nothing, the SDK is updated and the lookup is tried once more; both
     * entries stay empty strings when both attempts fail.
     */
    public String[] getAnimation() {
        setSuccessResponse("");
        String[] animationData = {"", ""};
        ValroZoAnimation animationDay = null;
        prepareRequest();
        animationDay = APIProvider.getValroZoForToday(responseHandler);
        waitForResponse();
        if(resultSuccess && animationDay != null) {
            Context context = DTContextResolver.getContext();
            animationData[0] = animationDay.getShapeName(context);
            animationData[1] = animationDay.getColorName(context);
        } else {
            prepareRequest();
            APIProvider.update(responseHandler);
            waitForResponse();
            if(resultSuccess) {
                prepareRequest();
                animationDay = APIProvider.getValroZoForToday(responseHandler);
                waitForResponse();
                if(resultSuccess && animationDay != null) {
                    Context context = DTContextResolver.getContext();
                    animationData[0] = animationDay.getShapeName(context);
                    animationData[1] = animationDay.getColorName(context);
                }
            }
        }
        return animationData;
    }

    /**
     * Blocks until one release of the semaphore. Returns false only on interruption, with code -1;
     * a timeout still returns true, so callers also check resultSuccess, which the timeout sets to
     * false with -9.
     */
    private boolean waitForResponse() {
        try {
            semaphore.acquire();
            Log.d(TAG, "...end [" + asyncCount + "]");
        } catch (InterruptedException e) {
            e.printStackTrace();
            setFailResponse(ATAC_SDK_EXCEPTION, "");
            return false;
        }
        return true;
    }

    /**
     * Must be called right before each SDK call and followed by exactly one waitForResponse, since
     * it arms the timeout and marks the request as pending. The timer task does nothing if the
     * handler has already brought asyncCount back to 0.
     */
    private void prepareRequest() {

        Log.d(TAG, "wait... [" + asyncCount + "]");
        currentScheduled = asyncTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // set fail
                    if (asyncCount < 0) {
                        Log.d(TAG, "TIMEOUT [" + asyncCount + "]");
                        setFailResponse(ATAC_TIMEOUT_EXCEPTION, "");
                        semaphore.release();
                        asyncCount++;
                    }
                }
            }, ASYNC_TIMEOUT, TimeUnit.SECONDS);
        asyncCount--;
    }

    /**
     * Resets resultCode to 0 together with the success flag.
     */
    private void setSuccessResponse(String message) {
        resultSuccess = true;
        resultCode = 0;
        resultMessage = message;
    }

    /**
     * These fields are written from the main thread, the timeout thread and the calling thread.
     */
    private void setFailResponse(int code, String errorMessage) {
        resultSuccess = false;
        resultCode = code;
        resultMessage = errorMessage;
    }
}
