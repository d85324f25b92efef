package sdk;

import app.account.AccountDeletionTask;
import app.account.AutomaticLogout;
import app.account.FiscalDataRequest;
import app.account.PasswordRecoveryRequest;
import app.account.UserAccountStore;
import app.account.UserAccountUpdateTask;
import app.account.UserAuthRequest;
import app.account.UserPhotoRequest;
import app.dataupdate.DataUpdateTask;
import app.valrozo.ValroZoAnimationLoader;
import app.resources.BoolResources;
import app.resources.StringResources;
import app.security.DeviceIdManager;
import app.security.SecurityHelper;
import app.support.SdkConfig;
import app.support.SdkPreferences;
import app.support.TicketDatabase;
import app.tickets.TicketDao;
import app.tickets.TicketStates;
import app.tickets.TicketSyncTask;
import support.ConfigChecker;
import support.DiagnosticsReporter;
import support.ResponseFactory;
import support.VmtLog;
import app.servertime.ServerTimeTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import exceptions.AccountDeferredException;
import exceptions.AutomaticLogoutException;
import exceptions.IncorrectDeviceIDException;
import exceptions.IncorrectPasswordException;
import exceptions.InvalidParametersException;
import exceptions.NoValroZoAnimationsException;
import exceptions.NoStoredTicketsException;
import exceptions.NoUserLoggedException;
import exceptions.OfflineActivationDisabledException;
import exceptions.SDKNotInitializedException;
import exceptions.TicketCanNotBeActivatedException;
import exceptions.TicketNotFoundException;

import java.util.List;

import modules.AtacPurchaseModule.AttackPurchaseDataManagers.PurchaseDataStore;
import modules.AtacPurchaseModule.AttackPurchaseDataManagers.PurchaseProcessException;
import modules.AtacPurchaseModule.AttackPurchaseDataManagers.TicketTokenHandler;
import modules.AtacPurchaseModule.AttackPurchaseDataManagers.TicketTokenRequest;
import modules.valroZoManagerModule.ValroZoAnimData.ValroZoAnimation;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.userAccountManagerModule.UserData.User;

import org.json.JSONException;

/**
 * <p>
 * This class is used to access all the SDK methods.
 * </p>
 * <p>
 * The variants taking a {@link Handler} send their result as a message tagged with the numeric code of the operation.
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class APIProvider {

    private static APIProvider instance = null;
    private static Context context = null;

    /****************************************************************************
     * TICKET OPERATIONS
     ****************************************************************************/

    public static PurchasedTicket getTicketWithId(long ticketId) throws NoUserLoggedException, AccountDeferredException, AutomaticLogoutException, NoStoredTicketsException, TicketNotFoundException, SDKNotInitializedException {
        if (AutomaticLogout.checkAndLogout(getContext()))
            throw new AutomaticLogoutException();
        return TicketDao.getTicket(TicketDatabase.getInstance(context), ticketId);
    }

    /**
     * <p>
     * This method will remove all the expired stored tickets.
     * </p>
     *
     * @throws NoUserLoggedException if there is no user logged.
     * @throws AccountDeferredException if the account is deferred.
     * @throws AutomaticLogoutException if automatic logout occurs.
     * @throws NoStoredTicketsException se l'utente non ha ticket salvati.
     * @throws SDKNotInitializedException if the SDK is not initialized.
     * @return the number of removed tickets.
     */
    public static int deleteAllExpiredTickets() throws NoUserLoggedException, AccountDeferredException, AutomaticLogoutException, NoStoredTicketsException, SDKNotInitializedException {
        return TicketDao.countExpiredTickets(TicketDatabase.getInstance(context));

    }

    /**
     * <p>
     *     Removes all the expired stored tickets.
     * </p>
     * @param handler the handler that will receive the response messages.
     * @return the number of removed tickets.
     */
    public static int deleteAllExpiredTickets(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        int removedTickets = 0;
        try {
            removedTickets = APIProvider.deleteAllExpiredTickets();
            sender.send(ResponseFactory.okWithMessage(25, removedTickets + " tickets removed"));
        } catch (SDKNotInitializedException | NoStoredTicketsException | AccountDeferredException | NoUserLoggedException | AutomaticLogoutException e) {
            sender.send(ResponseFactory.serializableException(25, e));
        }
        return removedTickets;
    }

    /**
     * <p>
     *     This function will update the states of tickets, i.e Active, Expired, etc.
     * </p>
     *
     * @throws NoUserLoggedException if there is no logged user
     * @throws AccountDeferredException if the account is in a deferred state.
     * @throws AutomaticLogoutException if an automatic logout occurs.
     * @throws NoStoredTicketsException if there are no stored tickets.
     * @throws SDKNotInitializedException if the SDK is not already initialized.
     */
    public static void updateTicketStates() throws NoUserLoggedException, AccountDeferredException, AutomaticLogoutException, NoStoredTicketsException, SDKNotInitializedException {
        TicketDao.verifyAccount(TicketDatabase.getInstance(context));
    }

    /**
     * <p>
     *     Updates the states of the stored tickets.
     * </p>
     * @param handler the handler that will receive the response messages.
     */
    public static void updateTicketStates(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            TicketDao.verifyAccount(TicketDatabase.getInstance(context));
            sender.send(ResponseFactory.okWithResource(26, context, StringResources.ticket_states_updated));
        } catch (NoStoredTicketsException | SDKNotInitializedException | AccountDeferredException | NoUserLoggedException | AutomaticLogoutException e) {
            sender.send(ResponseFactory.serializableException(26, e));
        }
    }

    /****************************************************************************
     * RESELLER OPERATIONS
     ****************************************************************************/

    /**
     * <p>
     * This method must be called with all parameters at the startup of the application.
     * It is the quickest way to initialize the SDK but it does not retrieve data updates.
     * </p>
     * @param context the current Context (i.e Activity).
     * @param resellerId the reseller ID.
     * @param resellerKey the reseller KEY.
     * @throws SDKNotInitializedException if an error occurred during initialization
     * @throws NoValroZoAnimationsException if no animations are available for the valrozo
     * @throws IncorrectDeviceIDException if the device ID check fails
     */
    public static APIProvider init(Context context, String resellerId, String resellerKey) throws SDKNotInitializedException, NoValroZoAnimationsException, IncorrectDeviceIDException {
        if (instance == null)
            instance = new APIProvider(context);
        try {
            //saving reseller credentials
            SdkConfig.saveResellerCredentials(context, resellerId, resellerKey);

            //test device id
            DeviceIdManager.checkDeviceId(context);

            APIProvider.getValroZoForToday();
            return instance;
        } catch (SDKNotInitializedException | NoValroZoAnimationsException e) {
            close();
            throw e;
        } catch (IncorrectDeviceIDException e) {
            TicketDatabase.getInstance(context).deleteAll("DeviceID");
            APIProvider.logOut(null);

            close();
            throw e;
        }
    }
    /**
     * <p>
     *     This method initializes the SDK with the reseller values and will return the APIProvider instance,
     *     if you want to initialize and check for missing data updates, use the {@link #initAndUpdate(Context, String, String, Handler)}.
     * </p>
     * @param context the current Context (i.e Activity).
     * @param resellerId the reseller ID.
     * @param resellerKey the reseller KEY.
     * @param handler the handler that will receive the response messages.
     */
    public static APIProvider init(Context context, String resellerId, String resellerKey, Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            init(context, resellerId, resellerKey);

            sender.send(ResponseFactory.okWithResource(0, APIProvider.context, StringResources.sdk_initialized));
        } catch (SDKNotInitializedException | NoValroZoAnimationsException | IncorrectDeviceIDException e) {
            sender.send(ResponseFactory.serializableException(0, e));
            close();
        }
        return instance;
    }
    /**
     * <p>
     *     Use this method to close the SDK before re-initializing it with different reseller values.
     * </p>
     */
    public static void close() {
        instance = null;
        context = null;
    }

    /**
     * <p>
     *     Use this method to close the SDK before re-initializing it with different reseller values.
     * </p>
     * @param context the current Context (i.e Activity).
     * @param handler the handler that will receive the response messages.
     */

    public static void close(Context context, Handler handler) {
        instance = null;
        APIProvider.context = null;
        new MessageSender(handler). send(ResponseFactory.okWithResource(2, context, StringResources.sdk_closed));
    }

    /**
     * <p>
     *     Use this method to fully initialize the SDK with the reseller values, it will check for data updates,
     *     if you don't want that use {@link #init(Context, String, String)} or {@link #init(Context, String, String, Handler)}.
     * </p>
     * @param context the current Context (i.e Activity).
     * @param resellerId the reseller ID.
     * @param resellerKey the reseller KEY.
     * @param handler the handler that will receive the response messages.
     */
    public static APIProvider initAndUpdate(Context context, String resellerId, String resellerKey, Handler handler) {
        instance = new APIProvider(context);

        MessageSender sender = new MessageSender(handler);
        try {
            //saving reseller credentials
            SdkConfig.saveResellerCredentials(context, resellerId, resellerKey);

            //test device id
            DeviceIdManager.checkDeviceId(context);

            sender.send(ResponseFactory.okWithWhat(1, APIProvider.context, StringResources.sdk_initialized_and_preparing, 1));
            new DataUpdateTask(1, context, sender).requestVersionData();

        } catch (SDKNotInitializedException e) {
            close();
            sender.send(ResponseFactory.serializableException(1, e));
        } catch (IncorrectDeviceIDException e) {
            try {
                TicketDatabase.getInstance(context).deleteAll("DeviceID");
            } catch (SDKNotInitializedException e1) {
                e1.printStackTrace();
            }
            logOut(null);

            close();
            sender.send(ResponseFactory.serializableException(1, e));
        }
        return instance;
    }

    /**
     * <p>
     *      Use this method to activate a purchased ticket. You must pass the ticket ID,
     *      you can retrieve it using {@link #getTicketWithId(long, Handler)} or {@link #getStoredPurchasedTickets(Handler)}.
     * </p>
     *<p>
     *     If online activation is enabled, the activated tickets are uploaded afterwards,
     *     if the ticket activation is not possible, a message will be sent with an error.
     * </p>
     * @param ticketId the ticket ID that you want to activate.
     * @param longitude the longitude (decimal) of the upload
     * @param latitude the latitude (decimal) of the upload
     * @param handler the handler that will receive the response messages.
     */
    public static PurchasedTicket activateTicketWithId(long ticketId, double longitude, double latitude, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        PurchasedTicket ticket = null;

        try {
            if (ConfigChecker.isOnlineActivationEnabled(context)) {
                ticket = TicketDao.activateTicket(TicketDatabase.getInstance(context), ticketId, latitude, longitude, false);

                uploadActivatedTickets(handler);
            } else {
                ticket = TicketDao.activateTicket(TicketDatabase.getInstance(context), ticketId, latitude, longitude, true);

                sender.send(ResponseFactory.okWithMessage(23, ticketId + ": " + ticket.getTicketState()));
            }
        } catch (SDKNotInitializedException | NoStoredTicketsException | TicketNotFoundException | TicketCanNotBeActivatedException | OfflineActivationDisabledException | AccountDeferredException | NoUserLoggedException e) {
            sender.send(ResponseFactory.serializableException(23, e));
        }
        return ticket;
    }

    /**
     * <p>
     *     Use this method to activate a purchased ticket. You must pass the ticket ID,
     *     you can retrieve it using {@link #getTicketWithId(long, Handler)} or {@link #getStoredPurchasedTickets(Handler)}.
     * </p>
     * <p>
     *     If online activation is enabled, the activated tickets are uploaded afterwards,
     *     if the ticket activation is not possible, a message will be sent with an error.
     * </p>
     * @param ticketId the ticket ID that you want to activate.
     * @param handler the handler that will receive the response messages.
     */
    public static PurchasedTicket activateTicketWithId(long ticketId, Handler handler) {
        return activateTicketWithId(ticketId, 0, 0, handler);
    }

    /**
     * <p>
     *     Use this method to retrieve all the stored {@link PurchasedTicket}s.
     * </p>
     * @param handler the handler that will receive the response messages.
     */
    public static List<PurchasedTicket> getStoredPurchasedTickets(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        List<PurchasedTicket> tickets = null;
        try {
            tickets = APIProvider.getStoredPurchasedTickets();

            sender.send(ResponseFactory.okWithMessage(20, "returned " +  tickets.size() + " tickets"));
        } catch (SDKNotInitializedException | NoStoredTicketsException | AccountDeferredException | NoUserLoggedException | AutomaticLogoutException e) {
            sender.send(ResponseFactory.serializableException(20, e));
        }
        return tickets;
    }

    public static List<PurchasedTicket> getStoredPurchasedTickets() throws AccountDeferredException, AutomaticLogoutException, NoStoredTicketsException, NoUserLoggedException, SDKNotInitializedException {
        return TicketDao.getAllTickets(TicketDatabase.getInstance(context));
    }

    /**
     * <p>
     *     Use this method to retrieve all the stored {@link PurchasedTicket}s with the given {@link PurchasedTicket.TicketStateEnum}.
     * </p>
     * @param ticketState a {@link PurchasedTicket.TicketStateEnum} by which you filter the tickets.
     */
    public static List<PurchasedTicket> getStoredPurchasedTicketsWithState(PurchasedTicket.TicketStateEnum ticketState) throws AccountDeferredException, AutomaticLogoutException, NoStoredTicketsException, NoUserLoggedException, SDKNotInitializedException {
        if (AutomaticLogout.checkAndLogout(getContext()))
            throw new AutomaticLogoutException();

        return TicketDao.getTicketsByState(TicketDatabase.getInstance(context), ticketState.getStateId());
    }

    /**
     * <p>
     *     Use this method to retrieve all the stored {@link PurchasedTicket}s with the given {@link PurchasedTicket.TicketStateEnum}.
     * </p>
     * @param ticketState a {@link PurchasedTicket.TicketStateEnum} by which you filter the tickets.
     * @param handler the handler that will receive the response messages.
     */
    public static List<PurchasedTicket> getStoredPurchasedTicketsWithState(PurchasedTicket.TicketStateEnum ticketState, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        List<PurchasedTicket> tickets = null;
        try {
            tickets = APIProvider.getStoredPurchasedTicketsWithState(ticketState);
            sender.send(ResponseFactory.okWithMessage(21, "returned " +  tickets.size() + " tickets"));
        } catch (SDKNotInitializedException | NoStoredTicketsException | AccountDeferredException | NoUserLoggedException | AutomaticLogoutException e) {
            sender.send(ResponseFactory.serializableException(21, e));
        }

        return tickets;
    }

    /**
     * <p>
     *      Use this method to retrieve a ticket with the given {@code ticketId}.
     * </p>
     * @param ticketId the ID of the ticket that you want to retrieve.
     * @param handler the handler that will receive the response messages.
     */
    public static PurchasedTicket getTicketWithId(long ticketId, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        PurchasedTicket ticket = null;
        try {
            ticket = getTicketWithId(ticketId);

            sender.send(ResponseFactory.okWithMessage(22, ticket.getTicketState() + ", " + ticket.getConcessionName() + " " + ticket.getTicketTypeName()));
        } catch (SDKNotInitializedException | NoStoredTicketsException | TicketNotFoundException | AccountDeferredException | NoUserLoggedException | AutomaticLogoutException e) {
            sender.send(ResponseFactory.serializableException(22, e));
        }
        return ticket;
    }

    /****************************************************************************
     * USER OPERATIONS
     ****************************************************************************/

    /**
     * <p>
     * This method requests a password recovery for the given email address.
     * </p>
     * @param handler the handler that will receive the response messages.
     */
    public static void forgotPasswordWhenLoggedOut(String emailAddress, Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new PasswordRecoveryRequest(16, context, sender)
                    .setEmail(emailAddress)
                    .submitForgotPassword();
        } catch (SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(16, e));
        }
    }

    /**
     * <p>
     *     This method requests a password change for the logged user,
     *     its behaviour is similar to {@link #forgotPasswordWhenLoggedOut(String, Handler)}.
     * </p>
     * @param handler the handler that will receive the response messages.
     */
    public static void forgotPasswordWhenLoggedIn(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new PasswordRecoveryRequest(17, context, sender)
                    .setUserId(getUserAccount().getId())
                    .submitChangePassword();
        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(ResponseFactory.serializableException(17, e));
        }
    }


    /**
     * <p>
     *     This method checks a pending password change operation, if the user has an active password change link.
     * </p>
     *
     * @param handler the handler that will receive the response messages.
     */
    public static void checkPasswordChange(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        Message msg;

        try {
            if (UserAccountStore.isPasswordChangePending(SdkPreferences.getInstance(getContext()))) {
                try {
                    User user = getUserAccount();

                    new UserAuthRequest(8, context, sender).loadCredentials(user);
                    return;
                } catch (SDKNotInitializedException | NoUserLoggedException e) {
                    msg = ResponseFactory.serializableException(8, e);
                }
            } else {
                msg = ResponseFactory.okWithResource(8, context, StringResources.no_active_link);
            }
            sender.send(msg);
        } catch (SDKNotInitializedException e) {
            msg = ResponseFactory.serializableException(8, e);
            sender.send(msg);
        }
    }

    /**
     * <p>
     *     Use this method to register a user, without specifying the location where the registration occurs.
     * </p>
     */
    public static void registerUser(String userName, String email, String password, Handler handler) {
        registerUser(userName, email, password, 0, 0, handler);
    }

    /**
     * <p>
     *     Use this method to register a user at the given location.
     * </p>
     * @param latitude the latitude (decimal) of the registration.
     * @param longitude the longitude (decimal) of the registration.
     * @param handler the handler that will receive the response messages.
     */
    public static void registerUser(String userName, String email, String password, double latitude, double longitude, Handler handler) {
        new UserAuthRequest(6, context, new MessageSender(handler))
                .setName(userName)
                .setEmail(email)
                .setPassword(password)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .registerUser();
    }

    /**
     * <p>
     *     Use this method to change the user name with the specified {@code userName}, you have to specify the current user password.
     * </p>
     * @param newUserName the new user name.
     * @param password the current password.
     * @param handler the handler that will receive the response messages.
     */
    public static void changeUserName(String newUserName, String password, Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new UserAccountUpdateTask(12, context, sender)
                    .setUserId(getUserAccount().getId())
                    .setNewUserName(newUserName)
                    .setCurrentPassword(password)
                    .changeUserName();
        } catch (IncorrectPasswordException | NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(12, e));
        }
    }

    /**
     * <p>
     *     Use this method to change the Email of the user, you have to specify the new email and the current password.
     * </p>
     * @param newEmail  the new email.
     * @param password  the current password.
     * @param handler   the handler that will receive the response messages.
     */
    public static void changeEmail(String newEmail, String password, Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new UserAccountUpdateTask(13, context, sender)
                    .setUserId(getUserAccount().getId())
                    .setNewEmail(newEmail)
                    .setCurrentPassword(password)
                    .changeEmail();
        } catch (IncorrectPasswordException | NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(13, e));
        }
    }

    /**
     * <p>
     *     Use this method to change the password of the user, you have to specify the new password and the old one.
     * </p>
     * @param newPassword the new password.
     * @param oldPassword the old password.
     * @param handler  the handler that will receive the response messages.
     */
    public static void changePassword(String newPassword, String oldPassword, Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new UserAccountUpdateTask(14, context, sender)
                    .setUserId(getUserAccount().getId())
                    .setNewPassword(newPassword)
                    .setCurrentPassword(oldPassword)
                    .changePassword();
        } catch (IncorrectPasswordException | NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(14, e));
        }
    }

    /**
     * <p>
     *     Use this method to delete the user account.
     * </p>
     * @param currentPassword the current password
     * @param handler the handler that will receive the response messages.
     */
    public static void deleteUserAccount(String currentPassword, Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new AccountDeletionTask(10, context, sender)
                    .setUserId(getUserAccount().getId())
                    .setCurrentPassword(currentPassword)
                    .deleteAccount();
        } catch (NoUserLoggedException | SDKNotInitializedException | IncorrectPasswordException e) {
            sender.send(ResponseFactory.serializableException(10, e));
        }
    }

    /**
     * <p>
     *     This method can be used to check if there is an active user logged.
     * </p>
     * @return true if there is a logged user; false otherwise.
     * @param handler the handler that will receive the response messages.
     */
    public static boolean isLoggedIn(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            if (AutomaticLogout.checkAndLogout(context)) {
                sender.send(ResponseFactory.serializableException(4, new AutomaticLogoutException()));
                return false;
            }
            final boolean result = UserAccountStore.isUserLoggedIn(SdkPreferences.getInstance(context));
            sender.send(ResponseFactory.okWithResource(4, context, ((result) ? StringResources.user_logged : StringResources.user_not_logged)));
            return result;
        } catch (SDKNotInitializedException e) {
            sender.send(ResponseFactory.notInitialized(4));
        }

        return false;
    }

    public static boolean isLoggedIn() {
        return UserAccountStore.isUserLoggedIn(SdkPreferences.getInstance(context));
    }

    /**
     * <p>
     *     Use this method to retrieve all the info about the current user.
     * </p>
     * @param handler the handler that will receive the response messages.
     */
    public static User getUserAccount(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        User user = null;

        try {
            user = getUserAccount();
            sender.send(ResponseFactory.okWithMessage(11, user.getName()));

        } catch (NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(11, e));
        }
        return user;
    }

    public static User getUserAccount() throws NoUserLoggedException {
        if (!isLoggedIn())
            throw new NoUserLoggedException();

        return UserAccountStore.getLoggedUser(SdkPreferences.getInstance(context));
    }

    /**
     * <p>
     *     This method can be used to force the SDK to download again data updates.
     * </p>
     * @param handler the handler that will receive the response messages.
     */
    public static APIProvider update(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        sender.send(ResponseFactory.okWithWhat(3, context, StringResources.sdk_initialized_and_preparing, 1));
        new DataUpdateTask(3, context, sender).requestVersionData();

        return instance;
    }

    /**
     * <p>
     *     Use this method to verify if the specified {@code password} is correct or not.
     * </p>
     * @param password the password to verify.
     * @param handler the handler that will receive the response messages.
     */

    public static boolean verifyPassword(String password, Handler handler) {
        MessageSender sender = new MessageSender(handler);
        boolean result = false;

        try {
            result = APIProvider.verifyPassword(password);
            sender.send(ResponseFactory.okWithResource(15, context, (result) ? StringResources.user_pass_correct : StringResources.user_pass_incorrect));
        } catch (NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(15, e));
        }

        return result;
    }

    public static boolean verifyPassword(String password) throws NoUserLoggedException {
        User user = getUserAccount();
        boolean result = user.getPassword().equals(SecurityHelper.sha1Hex(user.getEmail() + password));

        if (!user.getEmail().toLowerCase().equals(user.getEmail()) && !result) {
            VmtLog.debug("Uppercase Email Retry at verifyPassword, retrying with the lowercase variant");
            result = user.getPassword().equals(SecurityHelper.sha1Hex(user.getEmail().toLowerCase() + password));
        }

        return result;
    }

    /**
     * <p>
     *     Use this method to log out the user from the SDK, once the logout is completed, you receive a message.
     * </p>
     * @param handler the handler that will receive the response messages.
     */

    public static void logOut(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            logOut();
            sender.send(ResponseFactory.okWithResource(5, context, StringResources.user_logged_out));
        } catch (SDKNotInitializedException e) {
            sender.send(ResponseFactory.notInitialized(5));
        } catch (NoUserLoggedException e) {
            sender.send(ResponseFactory.serializableException(5, e));
        }
    }

    public static void logOut() throws NoUserLoggedException, SDKNotInitializedException {
        UserAccountStore.logOutUser(SdkPreferences.getInstance(context), TicketDatabase.getInstance(context));
    }

    /**
     * <p>
     *     This method can be used to retrieve the stored valrozo animation of the current day.
     * </p>
     * @param handler the handler that will receive the response messages.
     */
    public static ValroZoAnimation getValroZoForToday(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        ValroZoAnimation result = null;

        try {
            result = APIProvider.getValroZoForToday();
            sender.send(ResponseFactory.okWithMessage(18, result.getShapeName(context) + " " + result.getColorName(context)));

        } catch (SDKNotInitializedException | NoValroZoAnimationsException e) {
            sender.send(ResponseFactory.serializableException(18, e));
        }

        return result;
    }

    public static ValroZoAnimation getValroZoForToday() throws NoValroZoAnimationsException, SDKNotInitializedException {
        return ValroZoAnimationLoader.loadLatestAnimation(TicketDatabase.getInstance(getContext()));
    }

    /**
     * <p>
     *     This method can be used to retrieve the local version of the library.
     * </p>
     * @param context the current context.
     * @return the library version.
     */
    public static String getLibraryVersion(Context context) {
        return context.getResources().getString(StringResources.library_version);
    }

    /****************************************************************************
     * OTHER OPERATIONS
     ****************************************************************************/

    /**
     * <p>
     *     This method can be used to retrieve a {@code TicketStateEnum} value from an ticket state id.
     * </p>
     * @return the ticket state enum.
     */
    public static PurchasedTicket.TicketStateEnum getTicketStateByID(int ticketStateId) {
        return TicketStates.ticketStateFromId(ticketStateId);
    }

    /**
     * <p>
     *     This method is used to build the purchase URL for the logged user.
     * </p>
     * @param language the language that needs to be loaded in the purchase URL.
     *
     */
    public static String getPurchaseURL(Language language) throws AutomaticLogoutException, InvalidParametersException, NoUserLoggedException, SDKNotInitializedException, PurchaseProcessException {
        return new TicketTokenRequest(context)
                .setUserId(APIProvider.getUserAccount().getId())
                .setLang(language.toString())
                .setSessionId(PurchaseDataStore.generateGuid(context))
                .buildUrl();
    }

    public static String getPurchaseURL(Handler handler, Language language) {
        MessageSender sender = new MessageSender(handler);
        String result = null;

        try {
            result = APIProvider.getPurchaseURL(language);
            sender.send(ResponseFactory.okWithMessage(28, result));
        } catch (SDKNotInitializedException | NoUserLoggedException | InvalidParametersException | PurchaseProcessException | AutomaticLogoutException e) {
            sender.send(ResponseFactory.serializableException(28, e));
        }

        return result;
    }

    public static void getTicketToken(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new TicketTokenHandler(29, context, sender)
                    .setUserId(APIProvider.getUserAccount().getId())
                    .setUserToken(PurchaseDataStore.getGuid(context))
                    .rejectRequest();
        } catch (SDKNotInitializedException | NoUserLoggedException | IncorrectPasswordException | PurchaseProcessException e) {
            sender.send(ResponseFactory.serializableException(29, e));
        }
    }

    /**
     * <p>
     *     This method is used to upload activated tickets to the server.
     * </p>
     */

    public static void uploadActivatedTickets(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        try {
            new TicketSyncTask(24, context, sender).setUserId(getUserAccount().getId()).startUpload();
        } catch (IncorrectPasswordException | NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(24, e));
        }
    }

    /**
     * <p>
     *     This method is used to download purchased tickets from the server.
     * </p>
     */
    public static void downloadPurchasedTickets(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new TicketSyncTask(19, context, sender).setUserId(getUserAccount().getId()).startDownload();
        } catch (IncorrectPasswordException | NoUserLoggedException | SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(19, e));
        }
    }

    /**
     * <p>
     *     This method is used to get the current server time.
     * </p>
     */

    public static void getServerTime(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new ServerTimeTask(32, context, sender).syncServerTime();
        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(ResponseFactory.serializableException(32, e));
        }
    }

    /**
     * <p>
     *     This method retrieves and stores again the server time correction factor.
     * </p>
     */

    public static void updateCorrectionFactor(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new ServerTimeTask(33, context, sender).requestTimeCorrection();
        } catch (SDKNotInitializedException e) {
            sender.send(ResponseFactory.serializableException(33, e));
        }
    }

    /**
     * <p>
     * This method can be used to retrieve the Fiscal Information of the user.
     * </p>
     *
     * @param handler the handler that will receive the response messages.
     */
    public static void getFiscalInformationForUser(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new FiscalDataRequest(31, context, sender)
                    .setUserId(APIProvider.getUserAccount().getId())
                    .setToken(APIProvider.getUserAccount().getPassword())
                    .submitDownload();
        } catch (InvalidParametersException | SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(ResponseFactory.serializableException(31, e));
        }
    }

    /**
     * <p>
     * This method can be used to store fiscal information for the user.
     * </p>
     *
     * @param handler the handler that will receive the response messages.
     */
    public static void setFiscalInformationForUser(String fiscalCode, String vatCode, String sdiAddress, String address, String city, String zipCity, String province, Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            new FiscalDataRequest(30, context, sender)
                    .setUserId(APIProvider.getUserAccount().getId())
                    .setToken(APIProvider.getUserAccount().getPassword())
                    .setTaxCode(fiscalCode)
                    .setVatNumber(vatCode)
                    .setSdiAddress(sdiAddress)
                    .setAddress(address)
                    .setCity(city)
                    .setZipCode(zipCity)
                    .setProvince(province)
                    .submitUpload();
        } catch (InvalidParametersException | SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(ResponseFactory.serializableException(30, e));
        }

    }
    /**
     * <p>
     *     This method is used to log in a user with email and password.
     * </p>
     *
     * @param eMail       The user email.
     * @param password    The user password.
     * @param handler the handler that will receive the response messages.
     */
    public static void loginUser(String eMail, String password, Handler handler) {
        new UserAuthRequest(7, context, new MessageSender(handler))
                .setEmail(eMail)
                .setPassword(password)
                .loginWithPassword();
    }

    /**
     * <p>
     *     This method can be used to log in a user on a new device.
     * </p>
     *
     * @param emailAddress  The user email.
     * @param oldPassword   The user password.
     * @param deviceId      The new device ID.
     * @param handler       the handler that will receive the response messages.
     */


    public static void loginUserWithNewDevice(String emailAddress, String oldPassword, String deviceId, Handler handler) {
        new UserAuthRequest(9, context, new MessageSender(handler))
                .setEmail(emailAddress)
                .setPassword(oldPassword)
                .setNewPassword(deviceId)
                .loginWithNewDevice();
    }

    /**
     * <p>
     *     This method can be used to upload the specified {@code userPhoto} (as a Bitmap).
     * </p>
     *
     * @param userPhoto        The {@link Bitmap} containing the user photo to upload
     * @param handler          The {@link Handler} that will receive response messages.
     */
    public static void uploadUserPhoto(final Bitmap userPhoto, final Handler handler) {
        final MessageSender messageSender = new MessageSender(handler);

        try {
            new UserPhotoRequest(56, context, messageSender)
                    .setUserId(getUserAccount().getId())
                    .setPhotoId(getUserAccount().getPassword())
                    .setPhoto(userPhoto)
                    .uploadPhoto();
        } catch (NoUserLoggedException | SDKNotInitializedException e) {
            messageSender.send(ResponseFactory.serializableException(56, e));
        }
    }

    /**
     * <p>
     *     This method can be used to download the photo of the current user as a {@link Bitmap}.
     * </p>
     *
     * @param handler          The {@link Handler} that will receive response messages.
     */
    public static void downloadUserPhoto(final Handler handler) {
        final MessageSender messageSender = new MessageSender(handler);

        try {
            new UserPhotoRequest(57, context, messageSender)
                    .setUserId(getUserAccount().getId())
                    .setPhotoId(getUserAccount().getPassword())
                    .downloadPhoto();
        } catch (NoUserLoggedException | SDKNotInitializedException e) {
            messageSender.send(ResponseFactory.serializableException(57, e));
        }
    }

    /**
     * <p>
     *     This method can be used to enable the diagnostics.
     * </p>
     */
    public static void enableDiagnostics(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            DiagnosticsReporter.setEnabled(true, context);
            sender.send(ResponseFactory.okWithResource(61, context, StringResources.diagnostics_enabled));
        } catch (SDKNotInitializedException e) {
            sender.send(ResponseFactory.notInitialized(61));
        }
    }

    /**
     * <p>
     *     This method can be used to disable the diagnostics.
     * </p>
     */
    public static void disableDiagnostics(Handler handler) {
        MessageSender sender = new MessageSender(handler);

        try {
            DiagnosticsReporter.setEnabled(false, context);
            sender.send(ResponseFactory.okWithResource(62, context, StringResources.diagnostics_disabled));
        } catch (SDKNotInitializedException e) {
            sender.send(ResponseFactory.notInitialized(62));
        }
    }

    /**
     * <p>
     *     This method can be used to retrieve the stored diagnostics state.
     * </p>
     */

    public static boolean getDiagnosticsStatus(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        boolean isEnabled = false;

        try {
            isEnabled = DiagnosticsReporter.isEnabled(context);
            sender.send(ResponseFactory.okWithResource(60, context, isEnabled ? StringResources.diagnostics_enabled : StringResources.diagnostics_disabled));
        } catch (SDKNotInitializedException e) {
            sender.send(ResponseFactory.notInitialized(60));
        }

        return isEnabled;
    }

    /**
     * <p>
     *     This method can be used to retrieve the diagnostics report.
     * </p>
     */
    public static String getDiagnosticsLog(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        String result = null;
        Message msg;

        try {
            result = APIProvider.getDiagnosticsLog();
            msg = ResponseFactory.okWithMessage(59, result);
        } catch (SDKNotInitializedException e) {
            msg = ResponseFactory.serializableException(59, e);
        } catch (JSONException e) {
            msg = ResponseFactory.exception(59, e);
        }

        sender.send(msg);
        return result;
    }

    public static String getDiagnosticsLog() throws JSONException {
        return DiagnosticsReporter.getDiagnostics(context);
    }

    /**
     * <p>
     *     This method returns the ticket instance validity time in seconds.
     * </p>
     */

    public static int getTicketInstanceValidityTimeInSeconds() throws SDKNotInitializedException {
        return SdkConfig.getInstanceValidityTime(getContext());
    }

    public static String getResellerID() {
        return SdkConfig.getResellerId(context);
    }

    public static String getResellerKey() {
        return SdkConfig.getResellerKey(context);
    }

    public static Bitmap getUserPhoto() throws NoUserLoggedException {
        if (!isLoggedIn())
            throw new NoUserLoggedException();

        return UserAccountStore.getStoredPhoto(SdkPreferences.getInstance(context));
    }

    public static Bitmap getUserPhoto(Handler handler) {
        MessageSender sender = new MessageSender(handler);
        Bitmap result = null;

        try {
            result = APIProvider.getUserPhoto();
            sender.send(ResponseFactory.okWithMessage(58, "User photo retrieved"));
        } catch (SDKNotInitializedException | NoUserLoggedException e) {
            sender.send(ResponseFactory.serializableException(58, e));
        }

        return result;
    }

    /*==========HELPERS==========*/
    private APIProvider(Context context) {
        VmtLog.setDebug(context.getResources().getBoolean(BoolResources.test_sdk_enabled));
        APIProvider.context = context;
    }

    public static Context getContext() throws SDKNotInitializedException {
        if (context != null)
            return context;
        throw new SDKNotInitializedException();
    }

    public static boolean doesInstanceExist() {
        return instance != null;
    }

    public static String getDeviceId() throws IncorrectDeviceIDException, SDKNotInitializedException {
        return DeviceIdManager.getDeviceId(getContext());
    }

    public enum Language {
        ENG,
        ITA
    }
}
