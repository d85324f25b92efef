/*
 * Wraps a native command engine in one process-wide object. Most public methods build a
 * string-to-string parameter map, send it under a command name through asyncProcessMessage, and
 * then handle the result in a callback on the main thread. That callback reads the returned data
 * views by position, tags the error with the caller's identifier and notifies a copy of the
 * matching listener list. A few queries call the wrapper synchronously instead. Shared state
 * covers the current user, a stored flag that chooses local or remote bundle loading, timers that
 * refresh active and offline tickets, and handler-driven polls for transactions, connections and
 * imports. startSession supplies the context and sets up the wrapper.
 */
package com.lantadex.dtmodule;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lantadex.dtmodule.forms.DTFormDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;
import com.lantadex.dtmodule.utils.ConnectionHelper;
import com.lantadex.dtmodule.utils.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Callers get one instance through getInstance. Apart from the synchronous queries and simple
 * getters, results reach callers only through the listener lists below or a passed
 * ProcessMessageListener. Many methods return nothing or just the request identifier, so a
 * callback is matched to its request through the error's tag or that identifier.
 */
@SuppressWarnings("WeakerAccess")
public class DropTicket {

    private static final int ACTIVE_TIMEOUT = 60;
    /**
     * Value in seconds. startOfflineUpdating syncs at once only when more than this has passed
     * since the last offline sync, and the offline timer repeats at this period: 90 s, which is
     * 90000 ms after the multiplication.
     */
    private static final int OFFLINE_TIMEOUT = 90;
    /**
     * Value in seconds between active-ticket requests that carry the sync flag. updateActive adds
     * the flag once now minus lastActiveSync reaches 3600, so at most once an hour, unless
     * syncActive resets lastActiveSync to 0.
     */
    private static final int SYNC_TIMEOUT = 3600;
    /**
     * Page size for getParkings. It is sent as the limit, and a page of exactly this many results
     * sets hasMore to true.
     */
    private static final int LIMIT_PARKINGS = 10;

    /**
     * createTransaction, updateTransaction and closeTransaction all send this command. Only their
     * parameters differ between them, for example the isReady flag that closeTransaction adds.
     */
    private static String kTransactionCommand = "transaction";
    private static String kGetTransactionResultCommand = "gettransaction";
    /**
     * Milliseconds between two transaction-result requests while the transaction stays WAITING.
     */
    private static int delayPolling = 5000;

    /**
     * getInstance creates it on the first call and never replaces it.
     */
    private static DropTicket instance;


    /**
     * Milliseconds between two connection requests while the connection stays WAITING or DRAFT.
     */
    private static int dpConnectDelay = 5000;


    /**
     * Command names passed as the first argument of processMessage or asyncProcessMessage.
     * Together with the parameter map, the string is all that reaches the wrapper's sendMessage,
     * so each method picks its operation only by the string it sends.
     */
    private final String kCommand = "command";
    private final String kCreateAuthorizationCommand = "createauthorization";
    private final String kCreateSessionCommand = "createsession";
    private final String kSearchMigrationDataCommand = "searchmigrationdata";
    private final String kUserMigrationCommand = "usermigration";
    private final String kGetUserCommand = "getuser";
    private final String kGetLoggedUserCommand = "getloggeduser";
    private final String kSyncUserDataCommand = "syncuserdata";
    private final String kUserLogoutCommand = "logout";
    private final String kSetPayMethodCommand = "setpaymethod";
    private final String kGetPayMethodsCommand = "getpaymethods";
    private final String kDeletePayMethodCommand = "deletepaymenthod";
    private final String kConnectWizardStatusCommand = "connectwizardstatus";
    private final String kCreateConnectionCommand = "createconnection";
    private final String kGetConnectionsCommand = "getconnections";
    private final String kUpdateConnectionCommand = "updateconnection";
    private final String kDeleteConnectionCommand = "deleteconnection";
    private final String kDPConnectAuthorizationCommand = "dpconnectauthorization";
    private final String kCreateSubscriptionCommand = "createsubscription";
    private final String kGetSubscriptionsCommand = "getsubscriptions";
    private final String kDeleteSubscriptionCommand = "deletesubscription";
    private final String kRetrySubscriptionCommand = "retrysubscription";
    private final String kCreatePromocardCommand = "createpromocard";
    private final String kUpdatePromocardCommand = "updatepromocard";
    private final String kGetPromocardsCommand = "getpromocards";
    private final String kDeletePromocardCommand = "deletepromocard";
    private final String kGetPromocardTypesCommand = "getpromocardtypes";
    private final String kImportCommand = "import";
    private final String kGetTicketBundlesCommand = "getticketbundles";
    private final String kGetTicketBundleCommand = "getticketbundle";
    private final String kGetLocalTicketBundlesCommand = "getlocalticketbundles";
    private final String kGetMergeableTicketBundlesCommand = "getmergeableticketbundles";
    private final String kMergeTicketBundlesCommand = "mergeticketbundles";
    private final String kGetTicketsCommand = "gettickets";
    private final String kGetLocalTicketBundleCommand = "getlocalticketbundle";
    private final String kGetTicketCommand = "getticket";
    private final String kGetLocalTicketCommand = "getlocalticket";
    private final String kCheckTicketOperationCommand = "checkticketoperation";
    private final String kGetActiveTicketsCommand = "getactivetickets";
    private final String kSyncOfflineTicketsCommand = "syncofflinettickets";
    private final String kDeleteTicketBundleCommand = "deleteticketbundle";
    private final String kDeleteTicketCommand = "deleteticket";
    private final String kPerformActionCommand = "performaction";
    private final String kTransferCommand = "transfer";
    private final String kGetNotificationCommand = "getnotifications";
    private final String kGetTicketInputCommand = "getticketinput";
    private final String kGetCheckinPreviewCommand = "getcheckinpreview";
    private final String kGetFilterCommand = "getfilter";
    private final String kGetFilterInputsCommand = "getfilterinputs";
    private final String kBeginTransactionCommand = "begintransaction";
    private final String kImportTransactionCommand = "importtransaction";
    private final String kCommitTransactionCommand = "committransaction";
    private final String kCreatePayOrderCommand = "createpayorder";
    private final String kShopCommand = "shop.home";
    private final String kShopPageCommand = "shop.page";
    private final String kShopSectionCommand = "shop.section";
    private final String kShopItemCommand = "shop.item";
    private final String kKeywordsBeginsWithCommand = "shop.keywords";
    private final String kItemsWithKeywordCommand = "shop.items.keyword";
    private final String kGetPlatesCommand = "plate.gets";
    private final String kSetPlateCommand = "plate.set";
    private final String kDeletePlateCommand = "plate.delete";
    private final String kEditPlateCommand = "plate.edit";
    private final String kGetFavoritePlateCommand = "plate.get.favorite";
    private final String kGetZonesCommand = "zones.gets";
    private final String kSetFavoriteZoneCommand = "zone.set.favorite";
    private final String kDeleteFavoriteZoneCommand = "zone.delete.favorite";
    private final String kGetFavoriteZonesCommand = "zones.get.favorite";
    private final String kGetParkingsCommand = "parkings.get";
    private final String kCreateFormCommand = "forms.createform";
    private final String kUpdateFormCommand = "forms.updateform";
    private final String kUpdateStepCommand = "forms.updatestep";
    private final String kGetRewardCommand = "reward.get";
    private final String kPatchRewardCommand = "reward.patch";
    private final String kAtacImportCommand = "atacTicket.import";
    private final String kAtacActivateCommand = "atacTicket.performaction";
    private final String kAtacSyncCommand = "atacTicket.syncofflinettickets";
    private final String kAtacUpdateCommand = "atacTicket.getactivetickets";
    private final String kSaveDeviceParamsCommand = "savedeviceparams";
    private final String kGetDeviceActionsCommand = "getdeviceactions";
    private final String kDeleteDeviceParamsCommand = "deletedeviceparams";
    private final String kGetPendingTransactions = "get.pending.transactions";

    /**
     * activeTimer is null whenever active updating is stopped. activeTimerCount counts
     * startActiveUpdating calls not yet matched by a stop. activeCounter counts updateActive calls
     * modulo 25. lastActiveUpdate is the epoch second of the last request that carried the tic
     * flag.
     */
    private Timer activeTimer;
    private int activeTimerCount = 0;
    private Integer activeCounter = 0;
    private Long lastActiveUpdate = 0L;

    /**
     * offlineTimerCount counts startOfflineUpdating calls not yet matched by a stop.
     * lastOfflineUpdate holds the epoch second of the last offline sync. lastActiveSync holds the
     * epoch second of the last active request that carried sync; setting it to 0 forces the next
     * request to carry sync.
     */
    private Timer offlineTimer;
    private int offlineTimerCount = 0;
    private Long lastOfflineUpdate = 0L;
    private Long lastActiveSync = 0L;

    /**
     * startSession sets it and endSession clears it. While it is null, the preference setters
     * write nothing and getDeviceToken returns null.
     */
    private Context applicationContext;
    private Resources resources;

    /**
     * Connectivity receiver registered in startSession. It is kept so the same context can
     * unregister it later.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * Active polling period in seconds, starting at 60. Only updateActive changes it, and only to
     * a smaller value taken from the tickets it receives, so the period never grows again during
     * the instance's life.
     */
    private long updateActiveTime;
    /**
     * The user last returned by the wrapper. It is null until the first user result arrives, and
     * both isUserLogged and setCurrentUser read it.
     */
    private DTUserDataView currentUser;

    /**
     * Success code. needMigration and getFavoritePlate compare error codes against it through
     * unboxing.
     */
    Integer OK = 0;

    /**
     * isErrorCodeBlockedOnline groups these codes, comparing each one against an int through
     * unboxing.
     */
    private Integer CHECKIN_THREESHOLD_EXCEEDED = 7003;
    private Integer DT_ATAC_INTERNAL_ERROR = 18001;
    private Integer DT_ATAC_ERROR_USER_LOCKED_OUT = 18002;
    private Integer DT_ATAC_ERROR_SERVER_TIME_DIFFERENT = 18003;
    private Integer DT_ATAC_ERROR_TICKET_NOT_FOUND = 18004;
    private Integer DT_ATAC_TIMEOUT = 18005;

    /**
     * Unlike the other lists it is package-private, so other classes in this package can reach the
     * passbook listeners directly.
     */
    final List<PassbookListener> passbookListeners;
    /**
     * Every command goes through this wrapper: processMessage calls it directly, and
     * asyncProcessMessage calls it from its AsyncTask.
     */
    private DropTicketJNIWrapper nativeWrapper;
    private final List<ConnectListener> connectListeners;
    /**
     * Bound to the main looper. If creating it failed it stays null, and then
     * getTransactionResult, getDPConnect and execPollingImport do nothing.
     */
    private Handler handler;
    /**
     * The most recently started transaction poll. stopGetTransactionResult can reach only this
     * one.
     */
    private TransactionRunnable transactionPolling;
    /**
     * The most recently started connection poll. Each poll step that reschedules itself replaces
     * it with the new step.
     */
    private DPConnectRunnable dpConnectPolling;

    private final List<AuthorizationListener> authorizationListeners;
    private final List<UserListener> userListeners;
    private final List<ShopListener> shopListeners;
    private final List<TransactionListener> transactionListeners;
    private final List<NotificationListener> notificationListeners;
    private final List<FormsListener> formsListeners;
    private final List<PlateListener> plateListeners;
    private final List<ZoneListener> zoneListeners;
    private final List<ParkingListener> parkingListeners;
    private final List<SavedPayActionListener> savedPayActionListeners;
    private final List<UtilityListener> utilityListeners;
    private final List<MergeListener> mergeListeners;
    private final List<SubscriptionListener> subscriptionListeners;
    private final List<PromocardListener> promocardListeners;
    private final List<RewardListener> rewardListeners;


    /**
     * Builds the wrapper, every listener list as a synchronized list, and the main-looper handler.
     * The constructor is protected, so outside this package only subclasses can call it; other
     * callers go through getInstance.
     */
    protected DropTicket() {
        nativeWrapper = new DropTicketJNIWrapper(DropTicketJNIWrapper.DropTicketType.USER_STAGE);

        authorizationListeners = Collections.synchronizedList(new ArrayList<AuthorizationListener>());
        userListeners = Collections.synchronizedList(new ArrayList<UserListener>());
        connectListeners = Collections.synchronizedList(new ArrayList<ConnectListener>());
        passbookListeners = Collections.synchronizedList(new ArrayList<PassbookListener>());
        shopListeners = Collections.synchronizedList(new ArrayList<ShopListener>());
        transactionListeners = Collections.synchronizedList(new ArrayList<TransactionListener>());
        notificationListeners = Collections.synchronizedList(new ArrayList<NotificationListener>());
        formsListeners = Collections.synchronizedList(new ArrayList<FormsListener>());
        plateListeners = Collections.synchronizedList(new ArrayList<PlateListener>());
        zoneListeners = Collections.synchronizedList(new ArrayList<ZoneListener>());
        parkingListeners = Collections.synchronizedList(new ArrayList<ParkingListener>());
        savedPayActionListeners = Collections.synchronizedList(new ArrayList<SavedPayActionListener>());
        utilityListeners = Collections.synchronizedList(new ArrayList<UtilityListener>());
        mergeListeners = Collections.synchronizedList(new ArrayList<MergeListener>());
        subscriptionListeners = Collections.synchronizedList(new ArrayList<SubscriptionListener>());
        promocardListeners = Collections.synchronizedList(new ArrayList<PromocardListener>());
        rewardListeners = Collections.synchronizedList(new ArrayList<RewardListener>());
        // If creating the handler throws NullPointerException, handler stays null and construction
        // still completes. The polling entry points check for that null.
        try {
            handler = new Handler(Looper.getMainLooper());
        } catch (NullPointerException e) {
            //no-op
        }

        // The initial active polling period in seconds, before any ticket asks for a shorter one.
        updateActiveTime = 60;
        currentUser = null;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances.
     */
    public static synchronized DropTicket getInstance() {
        if (instance == null) {
            instance = new DropTicket();
        }
        return instance;
    }

    protected Context getApplicationContext() {
        return this.applicationContext;
    }

    /**
     * Returns the Resources cached by startSession. It is null before startSession runs and after
     * endSession.
     */
    protected Resources getResources() {
        Context applicationContext = getApplicationContext();
        return resources;
    }

    /**
     * Order matters here. The old receiver is unregistered while the previous context is still
     * stored; then the new context is stored and a fresh receiver is registered on it. The context
     * must not be null, because its resources are read right afterwards. Then the wrapper is set
     * up with the key pair, the stored user is loaded, and each pending transaction restarts its
     * import poll.
     */
    public void startSession(Context context, String apiKey, String apiSecret) {
        unregisterNetworkReceiver();
        this.applicationContext = context;
        if (context != null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Subscribes the receiver to the platform's connectivity-change broadcast, so
            // NetworkChangeReceiver is told about network changes.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(networkReceiver, intentFilter);
        }

        this.resources = this.applicationContext.getResources();

        DTContextResolver.setContext(this.applicationContext);

        // setUp runs synchronously on the calling thread, before getLocalUser and
        // getPendingTransactions queue their asynchronous commands.
        nativeWrapper.setUp(apiKey, apiSecret);
        getLocalUser(null);
        // Retrieve pending transactions to resume polling
        getPendingTransactions(new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                        // The views are taken as transaction views and a copy is iterated. Each
                        // identifier gets its own ImportRunnable: for example, two pending
                        // transactions start two independent import polls.
                        ArrayList<DTTransactionDataView> data = new ArrayList(result.getDataViews());
                        for (DTTransactionDataView transaction : new ArrayList<>(data)) {
                            execPollingImport(transaction.getIdentifier());
                        }
                    }
                }
            }
        });
    }

    /**
     * Unregisters the network receiver and clears the context and resources. Timers, pending
     * handler posts and the native setup stay as they are, and the preference setters do nothing
     * until startSession runs again.
     */
    public void endSession() {
        // This must run while applicationContext is still set, because unregistering the receiver
        // needs that context.
        unregisterNetworkReceiver();
        this.applicationContext = null;
        this.resources = null;
    }

    /**
     * Does nothing when either reference is null. It swallows the IllegalArgumentException that
     * Android throws for a receiver that is not registered. It clears the field in every case, so
     * the same receiver is not unregistered a second time.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && applicationContext != null) {
            try {
                applicationContext.unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
        networkReceiver = null;
    }

    /**
     * Stores the value under x-dropticket-deeplink in the private dt-module preferences. A null
     * value or a missing context is ignored, and any earlier value stays in place.
     */
    public void setDeepLink(String deepLink) {
        Context context = getApplicationContext();
        if (deepLink != null && context != null) {
            SharedPreferences preferences = context.getSharedPreferences("dt-module", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("x-dropticket-deeplink", deepLink);
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit();
        }
    }

    /**
     * Same storage rules as setDeepLink, under the key x-dropticket-campaign.
     */
    public void setCampaign(String campaign) {
        Context context = getApplicationContext();
        if (campaign != null && context != null) {
            SharedPreferences preferences = context.getSharedPreferences("dt-module", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("x-dropticket-campaign", campaign);
            editor.commit();
        }
    }

    /**
     * Stores both coordinates as one latitude;longitude string; for example, 45.46 and 9.19 become
     * 45.46;9.19. The coordinates are not checked for null, and String.valueOf turns a null Double
     * into the text null, so a missing coordinate is stored as null;9.19 instead of being skipped.
     */
    public void setShopLocation(Double latitude, Double longitude) {
        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("dt-module", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // String.valueOf on a Double picks the Object overload, so this line never unboxes and
            // cannot throw for null.
            String location = String.format("%s;%s", String.valueOf(latitude), String.valueOf(longitude));
            editor.putString("x-dropticket-location", location);
            editor.commit();
        }
    }

    /**
     * Unlike setDeepLink, a null token is not skipped. SharedPreferences treats putString with
     * null as removing the key, so getDeviceToken then returns null.
     */
    public void setDeviceToken(String deviceToken) {
        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("dt-module", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("x-dropticket-device-token", deviceToken);
            editor.commit();
        }
    }

    public void setDeviceType(String deviceType) {
        DTDevice.setDeviceType(deviceType);
    }

    /**
     * Reads back the value setDeviceToken stored. It returns null when no context is set or
     * nothing was stored.
     */
    public String getDeviceToken() {
        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("dt-module", Context.MODE_PRIVATE);
            return preferences.getString("x-dropticket-device-token", null);
        }
        return null;
    }

    public String getDeviceType() {
        return DTDevice.getDeviceType();
    }


    /**
     * True only for a current user whose mode is OPENID. A null user or any other mode counts as
     * not logged in.
     */
    public boolean isUserLogged() {
        return currentUser != null && currentUser.mode == DTUserDataView.DTUserMode.OPENID;
    }

    /**
     * Replaces the current user, and only when the mode actually changes, notifies user listeners
     * with the old and new mode.
     */
    private void setCurrentUser(DTUserDataView user) {

        // NULL stands for "no user seen yet", while a null argument is treated as GUEST. So
        // setting null on a fresh instance still counts as a change from NULL to GUEST.
        DTUserDataView.DTUserMode previousMode = currentUser == null ? DTUserDataView.DTUserMode.NULL : currentUser.mode;
        DTUserDataView.DTUserMode newMode = user == null ? DTUserDataView.DTUserMode.GUEST : user.mode;
        this.currentUser = user;
        if(previousMode != newMode) {

            // A first change away from NULL, such as the user loaded at startup, keeps the stored
            // flag. A later change, such as OPENID to GUEST after logout, sets it to false, so the
            // next getTicketBundles fetches from the server instead of local storage.
            if (previousMode != DTUserDataView.DTUserMode.NULL) {
                DTDevice.savePreference("preference.get.ticket.bundles.sync", "false");
            }
            // Listeners are called from a copy while the list's lock is held, so a listener can
            // unregister itself in this callback without breaking the loop.
            synchronized(userListeners) {
                List<UserListener> copyListeners = new ArrayList<>(userListeners);
                for (UserListener listener: copyListeners) {
                    listener.onUserModeChanged(previousMode, newMode);
                }
            }
        }
    }
///////////////////////////////////////////////////// PROCESS METHODS //////////////////////////////////////////////////////////////
    private DTMessageResult processMessage(String command, Map<String, String> params) {
        // Synchronous: runs the command on the calling thread and returns the wrapper's result
        // unchanged. Unlike the asynchronous path, it does not tag errors, check for forced errors
        // or check connectivity.
        return this.nativeWrapper.sendMessage(command, params);
    }

    private String asyncProcessMessage(String message, Map<String, String> params, ProcessMessageListener listener) {
        // Same as the full version with forceLive false, so the connectivity check applies.
        return asyncProcessMessage(message, params, false, listener);
    }

    final String asyncProcessMessage(final String message, final Map<String, String> params, boolean forceLive, final ProcessMessageListener listener) {
        // A random UUID is returned at once, before the command runs; results are tagged with it
        // so callers can match them later. Both paths post to the main looper and start an
        // AsyncTask. AsyncTask.execute uses the serial executor, so queued commands reach the
        // wrapper one at a time in posting order. forceLive skips the connectivity check, so the
        // command reaches the wrapper even without a network.
        final String requestIdentifier = UUID.randomUUID().toString();
        Looper mainLooper = Looper.getMainLooper();
        if (forceLive || ConnectionHelper.hasInternetConnection(getApplicationContext())) {
            // Posting to the main looper means the AsyncTask is created and started on the main
            // thread whatever thread called this method, so onPostExecute and the listener also
            // run there.
            new Handler(mainLooper).post(new Runnable() {
                public void run() {
                    new AsyncTask<Void, Void, DTMessageResult>() {
                        @Override
                        protected DTMessageResult doInBackground(Void... voids) {
                            return nativeWrapper.sendMessage(message, params);
                        }

                        @Override
                        protected void onPostExecute(DTMessageResult result) {
                            // Runs on the main thread. The error is tagged before checkForcedError
                            // and the listener see it, so both get the request identifier unless
                            // the listener retags the error, as most callers here do with their
                            // own identifier.
                            DTErrorDataView errorData = result.getError();
                            if (errorData != null) {
                                errorData.setTag(requestIdentifier);
                            }
                            // Runs for every result on this path before the caller's listener, so
                            // a forced logout or forced update reaches utility listeners first.
                            checkForcedError(errorData);
                            if (listener != null) {
                                listener.onProcess(result);
                            }
                        }
                    }.execute();
                }
            });
        } else {
            // No-connection path: the wrapper is not called at all. Instead a locally built error
            // with domain Api, code DT_ERROR_NO_CONNECTION and zero data views is delivered, and
            // checkForcedError is not called.
            new Handler(mainLooper).post(new Runnable() {
                public void run() {
                    new AsyncTask<Void, Void, DTMessageResult>() {
                        @Override
                        protected DTMessageResult doInBackground(Void... voids) {
                            DTErrorDataView error = new DTErrorDataView();
                            error.setTag(requestIdentifier);
                            error.setDomain("Api");
                            error.setCode(DTErrorDataView.DT_ERROR_NO_CONNECTION);
                            return new DTMessageResult(error, new DTDataView[0]);
                        }

                        @Override
                        protected void onPostExecute(DTMessageResult dtMessageResult) {
                            if (listener != null) {
                                listener.onProcess(dtMessageResult);
                            }
                        }

                    }.execute();
                }
            });
        }
        return requestIdentifier;
    }

    /**
     * Callback for a single request. asyncProcessMessage invokes it on the main thread from
     * onPostExecute.
     */
    public interface ProcessMessageListener {
        void onProcess(DTMessageResult result);
    }

    /**
     * Starts an import poll for one transaction. It does nothing while the handler is null.
     */
    private void execPollingImport(String identifier) {
        if (handler != null) {
            handler.post(new ImportRunnable(identifier));
        }
    }
/////////////////////////////////////////////////|| USER SESSION ||////////////////////////////////////////////////////////////////
    public void createUserSession(final String code) {
        // Nothing is sent when code is null. On reply, the error is tagged with the code itself.
        // The first view, if any, becomes the current user. Authorization listeners then get the
        // error and the user, and the user is null when no views came back.
        HashMap<String, String> userData = new HashMap<>();
        if (code != null) {
            userData.put("authorizationCode", code);
            asyncProcessMessage(kCreateSessionCommand, userData, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    DTErrorDataView error = result.getError();
                    if (error != null) {
                        error.setTag(code);
                    }
                    DTUserDataView user = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        user = (DTUserDataView)result.getDataViews().get(0);
                        setCurrentUser(user);
                    }
                    synchronized (authorizationListeners) {
                        List<AuthorizationListener> copyListeners = new ArrayList<>(authorizationListeners);
                        for (AuthorizationListener listener: copyListeners) {
                            listener.onCreateSessionForUser(error, user);
                        }
                    }
                }
            });
        }
    }

    public void getLocalUser(final UserListener userListener) {
        // forceLive is true, so the stored user is read even without a network. Only the given
        // listener is told, with a null error, and only when a user came back. An empty result
        // changes nothing and calls no one.
        asyncProcessMessage(kGetLoggedUserCommand, null, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result.getDataViews() != null && !result.getDataViews().isEmpty()){
                    DTUserDataView user = (DTUserDataView) result.getDataViews().get(0);
                    setCurrentUser(user);
                    if(userListener != null) {
                        userListener.onGetUser(null, user);
                    }
                }
            }
        });
    }

    public DTUserDataView getCurrentUser() {
        return currentUser;
    }

    public void getUser() {
        // When the result has no views the current user is kept, but listeners still get onGetUser
        // with the error and a null user.
        asyncProcessMessage(kGetUserCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTUserDataView user = null;
                if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                    user = (DTUserDataView)result.getDataViews().get(0);
                    setCurrentUser(user);
                }
                synchronized(userListeners) {
                    List<UserListener> copyListeners = new ArrayList<UserListener>(userListeners);
                    for (UserListener listener : copyListeners) {
                        listener.onGetUser(result.getError(), user);
                    }
                }
            }
        });
    }

    public void setUserInformation(Map<String, String> information) {
        // Sends the caller's map under the same command as getUser and handles the reply the same
        // way. The map goes to the wrapper unchanged.
        asyncProcessMessage(kGetUserCommand, information, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTUserDataView user = null;
                if (result.getDataViews() != null && !result.getDataViews().isEmpty()){
                    user = (DTUserDataView)result.getDataViews().get(0);
                    setCurrentUser(user);
                }
                synchronized (userListeners) {
                    List<UserListener> copyListeners = new ArrayList<UserListener>(userListeners);
                    for (UserListener listener: copyListeners) {
                        listener.onGetUser(result.getError(), user);
                    }
                }
            }
        });
    }

    public void migrateUserData() {
        // Runs the migration command and reports only its error, through onEndMigration on the
        // authorization listeners.
        asyncProcessMessage(kUserMigrationCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                synchronized (userListeners) {
                    List<AuthorizationListener> copyListeners = new ArrayList<>(authorizationListeners);
                    for (AuthorizationListener listener: copyListeners) {
                        listener.onEndMigration(result.getError());
                    }
                }
            }
        });
    }

    public void synchronizeUser() {
        // Reports only the error of the synchronization, through onEndSynchronization on the user
        // listeners.
        asyncProcessMessage(kSyncUserDataCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                synchronized(userListeners) {
                    List<UserListener> copyListeners = new ArrayList<UserListener>(userListeners);
                    for(UserListener listener : copyListeners) {
                        listener.onEndSynchronization(result.getError());
                    }
                }
            }
        });
    }

    public void createAuthorization() {
        // Listeners get the returned views as string views, or null when the result has no view
        // list at all.
        asyncProcessMessage(kCreateAuthorizationCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                ArrayList<DTStringDataView> views = null;
                if (result.getDataViews() != null) {
                    views = new ArrayList(result.getDataViews());
                }
                synchronized (authorizationListeners) {
                    List<AuthorizationListener> copyListeners = new ArrayList<>(authorizationListeners);
                    for(AuthorizationListener listener: copyListeners){
                        listener.onCreateAuthorization(result.getError(), views);
                    }
                }
            }
        });
    }

    public void logout() {
        // forceLive is true, so the logout command runs even offline. A returned user replaces the
        // current one through setCurrentUser, and user listeners then get onGetUser with it.
        asyncProcessMessage(kUserLogoutCommand, null, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTUserDataView user = null;
                if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                    user = (DTUserDataView)result.getDataViews().get(0);
                    setCurrentUser(user);
                }

                synchronized (userListeners) {
                    List<UserListener> copyListeners = new ArrayList<>(userListeners);
                    for (UserListener listener: copyListeners) {
                        listener.onGetUser(result.getError(), user);
                    }
                }
            }
        });
    }

    public boolean needMigration() {
        // Synchronous. Returns true only when the result carries an error object whose code equals
        // OK (0). A null result or a missing error object gives false.
        DTMessageResult result = processMessage(kSearchMigrationDataCommand, null);
        return (result != null && result.getError() != null && result.getError().getCode() == OK);
    }

///////////////////////////////////////////////////// PAY METHODS //////////////////////////////////////////////////////////////
    public void savePayAction(Map<String, String> data) {
        // Renames the caller's keys for the wrapper: walletid becomes token, maskedpan becomes
        // description, cardtype becomes issuer and cardexpirydate becomes expiration. Without
        // walletid nothing is sent. The other three keys are optional; for example, a map with
        // walletid and cardtype sends only token and issuer.
        Map<String, String> params = new HashMap<>();
        String token = data.get("walletid");
        if (token != null) {
            params.put("token", token);
            String description = data.get("maskedpan");
            if (description != null) {
                params.put("description", description);
            }
            String issuer = data.get("cardtype");
            if (issuer != null) {
                params.put("issuer", issuer);
            }
            String expiration = data.get("cardexpirydate");
            if (expiration != null) {
                params.put("expiration", expiration);
            }
            asyncProcessMessage(kSetPayMethodCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    synchronized (savedPayActionListeners) {
                        for (SavedPayActionListener listener : savedPayActionListeners) {
                            listener.onSavePayAction(result.getError());
                        }
                    }
                }
            });
        }
    }

    public void getSavedPayActions() {
        // Each returned action takes its identifier, action name and details from its params
        // entries id, name and description. Actions without params are passed on unchanged.
        // Listeners get an empty list, not null, when no views came back.
        asyncProcessMessage(kGetPayMethodsCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                List<DTActionDataView> actions = new ArrayList<>();
                if (result.getDataViews() != null) {
                    for (DTDataView dataView : result.getDataViews()) {
                        DTActionDataView action = (DTActionDataView)dataView;

                        Map<String, String> parameters = action.params;

                        if (parameters != null) {
                            action.setIdentifier(parameters.get("id"));
                            action.setAction(action.params.get("name"));
                            action.setDetails(action.params.get("description"));
                        }
                        actions.add(action);
                    }
                }
                synchronized (savedPayActionListeners) {
                    for (SavedPayActionListener listener : savedPayActionListeners) {
                        listener.onGetSavedPayActions(result.getError(), actions);
                    }
                }
            }
        });
    }

    public void deleteSavedPayAction(final String identifier) {
        // The identifier is sent as id even when it is null, and is passed back to listeners
        // unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("id", identifier);
        asyncProcessMessage(kDeletePayMethodCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                synchronized (savedPayActionListeners) {
                    for (SavedPayActionListener listener : savedPayActionListeners) {
                        listener.onDeleteSavedPayAction(result.getError(), identifier);
                    }
                }
            }
        });
    }

    public void deletePlate(final String identifier) {
        // A null identifier sends an empty map. Listeners get the list returned by the wrapper
        // through onUpdatePlates, the same callback that editPlate, setPlate and setFavoritePlate
        // use.
        Map<String, String> parameters = new HashMap<>();
        if (identifier != null) {
            parameters.put("identifier", identifier);
        }
        asyncProcessMessage(kDeletePlateCommand, parameters, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTPlateDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    synchronized (plateListeners) {
                        List<PlateListener> copyListeners = new ArrayList<>(plateListeners);
                        for (PlateListener listener: copyListeners) {
                            listener.onUpdatePlates(result.getError(), views);
                        }
                    }
                }
            }
        });
    }

    public void getPlates() {
        // Only this method reports through onGetPlates. A missing view list reaches listeners as
        // null.
        asyncProcessMessage(kGetPlatesCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTPlateDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }

                    synchronized (plateListeners) {
                        List<PlateListener> copyListeners = new ArrayList<>(plateListeners);

                        for(PlateListener listener: copyListeners) {
                            listener.onGetPlates(result.getError(), views);
                        }
                    }
                }
            }
        });
    }

    public void editPlate(final String identifier, String name, String number) {
        // Each argument is sent only when it is non-null, so a null name or number leaves that
        // field out of the edit.
        Map<String, String> parameters = new HashMap<>();
        if (identifier != null) {
            parameters.put("identifier", identifier);
        }
        if (name != null) {
            parameters.put("name", name);
        }
        if (number != null) {
            parameters.put("number", number);
        }
        asyncProcessMessage(kEditPlateCommand, parameters, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTPlateDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    synchronized (plateListeners) {
                        List<PlateListener> copyListeners = new ArrayList<>(plateListeners);
                        for (PlateListener listener: copyListeners) {
                            listener.onUpdatePlates(result.getError(), views);
                        }
                    }
                }
            }
        });
    }

    public void setPlate(String name, String number) {
        // Adds a plate using whichever of name and number are non-null; an empty map is sent when
        // both are null.
        Map<String, String> parameters = new HashMap<>();
        if (name != null) {
            parameters.put("name", name);
        }
        if (number != null) {
            parameters.put("number", number);
        }
        asyncProcessMessage(kSetPlateCommand, parameters, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTPlateDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    synchronized (plateListeners) {
                        List<PlateListener> copyListener = new ArrayList<>(plateListeners);
                        for (PlateListener listener: copyListener) {
                            listener.onUpdatePlates(result.getError(), views);
                        }
                    }
                }
            }
        });
    }

    public DTPlateDataView getFavoritePlate() {
        // Synchronous. Returns the first view only when the result has an error object with code
        // OK and at least one view; otherwise it returns null.
        DTPlateDataView favoritePlate = null;
        DTMessageResult result = processMessage(kGetFavoritePlateCommand, null);
        if (result != null && result.getError() != null && result.getError().getCode() == OK) {
            if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                favoritePlate = (DTPlateDataView)result.getDataViews().get(0);
            }
        }
        return favoritePlate;
    }

    public void setFavoritePlate(final String identifier) {
        // Uses the edit command with favorite=true instead of a separate command. With a null
        // identifier neither key is added, so the edit goes out with an empty map.
        Map<String, String> parameters = new HashMap<>();
        if (identifier != null) {
            parameters.put("identifier", identifier);
            parameters.put("favorite", "true");
        }
        asyncProcessMessage(kEditPlateCommand, parameters, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTPlateDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }

                    synchronized (plateListeners) {
                        List<PlateListener> copyListeners = new ArrayList<>(plateListeners);
                        for(PlateListener listener: copyListeners) {
                            listener.onUpdatePlates(result.getError(), views);
                        }
                    }
                }
            }
        });
    }

    public void getPendingTransactions(final ProcessMessageListener listener) {
        // A thin pass-through: the caller's listener gets the raw result, with only the request
        // identifier as tag. startSession uses it to resume import polls.
        asyncProcessMessage(kGetPendingTransactions, null, listener);
    }

///////////////////////////////////////////////////////// TICKET/PASSBOOK /////////////////////////////////////////////////////////////////
    public boolean isReservedOperation(DTActionDataView action) {
        // True only when params contain isReserved, that value parses as true (ignoring case), and
        // the user is not logged in. For example, isReserved=TRUE gives true for a guest user and
        // false for an OPENID user.
        boolean isReservedOperation = false;
        if (action.getParams() != null) {
            String reservedValue = action.getParams().get("isReserved");
            if (reservedValue != null) {
                boolean isReserved = Boolean.parseBoolean(reservedValue);
                isReservedOperation = isReserved && !isUserLogged();
            }
        }
        return isReservedOperation;
    }

    public DTErrorDataView isValidOperation(String operation, HashMap<String, String> params) {
        // Synchronous. A null operation returns a locally built Core error with DT_NOT_FOUND.
        // Otherwise the check runs on the calling thread and its error object is returned.
        DTErrorDataView error;
        if (operation == null) {
            error = new DTErrorDataView("Core", DTErrorDataView.DT_NOT_FOUND, "");
        } else {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("operation", operation);
            // params are copied after operation, so a key named operation in params replaces the
            // argument.
            parameters.putAll(params);
            error = processMessage(kCheckTicketOperationCommand, parameters).getError();
        }
        return error;
    }


    public void getTicketBundles(boolean loadLocals) {
        // When the stored flag is true and loadLocals is false, local bundles are tried first. In
        // every other case, including loadLocals true, updateTicketBundles asks the server.
        // updateTicketBundles sets the flag after a fetch, and setCurrentUser clears it on a later
        // mode change.
        String toGet = DTDevice.getPreference("preference.get.ticket.bundles.sync");
        if (toGet != null && Boolean.parseBoolean(toGet) && !loadLocals) {
            _getLocalTicketBundles();
        } else {
            updateTicketBundles();
        }
    }

    private void _getLocalTicketBundles() {
        // Local lookup with a fallback: an empty or missing local list triggers a server fetch
        // instead, so listeners get onGetTicketBundles once, from whichever path finishes.
        asyncProcessMessage(kGetLocalTicketBundlesCommand, null, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTTicketDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    // An empty local list is not reported. updateTicketBundles reports the server
                    // result in its place.
                    if(views == null || views.size() == 0) {
                        updateTicketBundles();
                    } else {
                        synchronized (passbookListeners) {
                            List<PassbookListener> copyListenrs = new ArrayList<>(passbookListeners);

                            for(PassbookListener listener: copyListenrs) {
                                listener.onGetTicketBundles(result.getError(), views);
                            }
                        }
                    }
                }
            }
        });
    }

    public void getLocalTicketBundles() {
        // Unlike the private variant, this passes the local list to listeners even when it is
        // empty or null, and never falls back to the server.
        asyncProcessMessage(kGetLocalTicketBundlesCommand, null, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTTicketDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                        for (PassbookListener listener: copyListeners) {
                            listener.onGetTicketBundles(result.getError(), views);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call refreshes at once, increments the nesting count and restarts the timer, so several
     * callers can start active updating. The timer stops only when the same number of
     * stopActiveUpdating calls brings the count back to zero.
     */
    public void startActiveUpdating() {
        // Cancelling first keeps a single timer even when starts are nested.
        stopActiveTimer();
        updateActive();
        activeTimerCount++;
        startActiveTimer();
    }

    public void stopActiveUpdating() {
        // Decrements first; only the call that makes the count exactly zero cancels the timer. For
        // example, two starts and one stop keep the timer running.
        if (--activeTimerCount == 0) {
            stopActiveTimer();
        }
    }

    public void startOfflineUpdating() {
        stopOfflineTimer();
        final Long now = System.currentTimeMillis() / 1000L;
        // Syncs immediately only when more than 90 s have passed since the last offline sync. For
        // example, a last sync at 1000 and now at 1095 gives 95 > 90. lastOfflineUpdate starts at
        // 0, so the first call always syncs.
        if (now - lastOfflineUpdate > OFFLINE_TIMEOUT) {
            updateOffline(now);
        }
        offlineTimerCount++;
        offlineTimer = new Timer();
        // The timer's first run has zero delay, so it also syncs straight away and then every 90
        // s. The task runs on the Timer's own thread; asyncProcessMessage then posts the request
        // to the main looper.
        offlineTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateOffline(System.currentTimeMillis() / 1000L);
            }
        }, 0L, OFFLINE_TIMEOUT * 1000L);
    }

    public void stopOfflineUpdating() {
        // Same counting rule as stopActiveUpdating, applied to the offline timer.
        if (--offlineTimerCount == 0) {
            stopOfflineTimer();
        }
    }

    public void syncActive() {
        // Setting lastActiveSync to zero makes the next updateActive carry the sync flag no matter
        // how much time has passed. The offline sync runs now.
        lastActiveSync = 0L;
        updateOffline(System.currentTimeMillis() / 1000L);
    }

    private void startActiveTimer() {
        // The period is updateActiveTime read when the timer starts, so a later change to that
        // field takes effect only when the timer is restarted. The first run has no delay.
        activeTimer = new Timer();
        activeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateActive();
            }
        }, 0L, updateActiveTime * 1000L);
    }

    /**
     * Cancels the timer and clears the reference, so a second call does nothing.
     */
    private void stopActiveTimer() {
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer = null;
        }
    }

    private void stopOfflineTimer() {
        if (offlineTimer != null) {
            offlineTimer.cancel();
            offlineTimer = null;
        }
    }

    private void updateActiveTimer() {
        // Used when updateActiveTime shrinks: cancels the old timer, refreshes once, and starts a
        // new timer with the new period, whose first run also happens right away.
        stopActiveTimer();
        updateActive();
        startActiveTimer();
    }

    private void updateActive() {
        // Builds up to three flags for the active-ticket command. It then passes each returned
        // ticket to the passbook listeners and may shorten the polling period.
        Long now = System.currentTimeMillis() / 1000L;
        HashMap<String, String> params = new HashMap<>();
        // Every 25th call adds waitforaction and resets the counter. For example, calls 1 to 24
        // add nothing, call 25 adds the flag, and the next call counts as 1 again.
        activeCounter = activeCounter + 1;
        if (activeCounter % 25 == 0) {
            params.put("waitforaction", "true");
            activeCounter = 0;
        }
        // tic is added when at least updateActiveTime seconds have passed since the last tic. With
        // a 60 s period, for example, tic goes out at 1000 and again at 1060. In
        // startActiveUpdating, the direct call and the timer's first run fall in the same second,
        // so only the first of the two carries tic.
        if (now - lastActiveUpdate >= updateActiveTime) {
            lastActiveUpdate = now;
            params.put("tic", "true");
        }
        if (now - lastActiveSync >= SYNC_TIMEOUT) {
            lastActiveSync = now;
            params.put("sync", "true");
        }
        // forceLive is true, so active tickets are read even offline.
        asyncProcessMessage(kGetActiveTicketsCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null && result.getDataViews() != null) {
                    ArrayList<DTTicketDataView> tickets = new ArrayList(result.getDataViews());
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                        // Starts from the current period and keeps the smallest positive
                        // per-ticket update time below it. For example, a period of 60 and tickets
                        // reporting 0, 45 and 30 give 30; zero is ignored.
                        long minUpdateTime = updateActiveTime;
                        for (DTTicketDataView ticket : tickets) {
                            // The same error object is retagged with each ticket's identifier
                            // before listeners see that ticket. A null ticket is still passed on,
                            // and the error keeps whatever tag it had before.
                            DTErrorDataView errorData = result.getError();
                            if (ticket != null) {
                                if (errorData != null) {
                                    errorData.setTag(ticket.identifier);
                                }
                                long ticketUpdateTime = ticket.getUpdateActiveTime();
                                if (ticketUpdateTime > 0 && ticketUpdateTime < minUpdateTime) {
                                    minUpdateTime = ticketUpdateTime;
                                }
                            }
                            for (PassbookListener listener : copyListeners) {
                                listener.onUpdateTicketBundle(errorData, ticket);
                            }
                        }
                        // a ticket asking for faster updates shortens the polling period
                        if (minUpdateTime < updateActiveTime) {
                            updateActiveTime = minUpdateTime;
                            // The timer is restarted only while some caller still holds active
                            // updating. Otherwise the new period applies at the next
                            // startActiveUpdating.
                            if (activeTimerCount > 0) {
                                updateActiveTimer();
                            }
                        }
                    }
                }
            }
        });
    }

    private void updateOffline(Long lastOfflineUpdate) {
        // The parameter hides the field of the same name and is stored as the time of this sync.
        // The command is not forced live, so it is subject to the connectivity check.
        this.lastOfflineUpdate = lastOfflineUpdate;
        asyncProcessMessage(kSyncOfflineTicketsCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null && result.getDataViews() != null) {
                    ArrayList<DTTicketDataView> tickets = new ArrayList(result.getDataViews());
                    synchronized (passbookListeners) {
                        // Listener in the outer loop, ticket in the inner loop: each listener
                        // receives all tickets before the next listener starts. updateActive nests
                        // the loops the other way round.
                        for (PassbookListener listener : new ArrayList<>(passbookListeners)) {
                            for (DTTicketDataView ticket : tickets) {
                                listener.onUpdateTicketBundle(result.getError(), ticket);
                            }
                        }
                    }
                }
            }
        });
    }

    public void getTransfer(String transactionId) {
        // A null transactionId sends nothing. The first view is read as the updated bundle and the
        // second as the transfer; a missing position gives null.
        if (transactionId == null) { return; }
        Map<String, String> params = new HashMap<>();
        params.put("identifier", transactionId);
        asyncProcessMessage(kTransferCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(transactionId);
                    }
                    DTTicketDataView bundle = null;
                    DTTransferDataView transfer = null;
                    if (result.getDataViews() != null) {
                        bundle = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0) : null;
                        transfer = result.getDataViews().size() > 1 ? (DTTransferDataView)result.getDataViews().get(1) : null;
                    }
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListener = new ArrayList<>(passbookListeners);
                        for (PassbookListener listener: copyListener) {
                            // Each listener first gets onUpdateTicketBundle with a new OK error
                            // tagged with the transaction id, whatever the wrapper returned. It
                            // then gets onGetTransfer with the real error.
                            DTErrorDataView error = new DTErrorDataView();
                            error.setCode(DTErrorDataView.OK);
                            error.setTag(transactionId);
                            listener.onUpdateTicketBundle(error, bundle);
                            listener.onGetTransfer(errorData, transfer);
                        }
                    }
                }
            }
        });
    }

    public void getInput(final String identifier, String key, Map<String, String> params, final String requestId) {
        // Both identifier and key are required. Caller params go in first. Then the key argument
        // is written under identifier and the identifier argument under input, overriding keys of
        // the same name from params. The error is tagged with requestId, which is not sent.
        if (identifier == null || key == null) { return; }
        Map<String, String> data  = new HashMap<>();
        if (params != null) {
            data.putAll(params);
        }
        data.put("identifier", key);
        data.put("input", identifier);

        asyncProcessMessage(kGetTicketInputCommand, data, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(requestId);
                    }
                    DTInputDataView view = null;
                    if (result.getDataViews() != null) {
                        view = result.getDataViews().size() > 0 ? (DTInputDataView)result.getDataViews().get(0) : null;
                    }

                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListener = new ArrayList<>(passbookListeners);

                        for (PassbookListener listener: copyListener) {
                            listener.onGetInput(errorData, view);
                        }
                    }
                }
            }
        });
    }

    public void getFilter(final String identifier) {
        // forceLive is true. Sends the identifier, and shop listeners get the first view as the
        // filter, or null when there is none.
        if (identifier == null) { return; }
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        asyncProcessMessage(kGetFilterCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if(errorData != null) {
                        errorData.setTag(identifier);
                    }
                    DTFilterDataView view = null;
                    if (result.getDataViews() != null) {
                        view = result.getDataViews().size() > 0 ? (DTFilterDataView)result.getDataViews().get(0) : null;
                    }
                    synchronized (shopListeners) {
                        List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                        for (ShopListener listener: copyListeners) {
                            listener.onGetFilter(errorData, view);
                        }
                    }
                }
            }
        });
    }

    public void filterUpdate(final String identifier, Map<String, String> filters) {
        // Filters are merged after identifier, so a filter key named identifier replaces it.
        // Listeners get all returned views as input views, or null when no view list came back.
        if (identifier == null) { return; }
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        if (filters != null) {
            params.putAll(filters);
        }
        asyncProcessMessage(kGetFilterInputsCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if(errorData != null) {
                        errorData.setTag(identifier);
                    }
                    ArrayList<DTInputDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    synchronized (shopListeners) {
                        List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                        for (ShopListener listener: copyListeners) {
                            listener.onFilterUpdate(errorData, views);
                        }
                    }
                }
            }
        });
    }

    public void getParkings(final String ticketId, Integer offset) {
        // Offset is optional and the limit is fixed at LIMIT_PARKINGS. The error is tagged with
        // ticketId, which may be null.
        Map<String, String> params = new HashMap<>();
        if (ticketId != null) {
            params.put("ticketId", ticketId);
        }
        if (offset != null) {
            params.put("offset", offset.toString());
        }
        params.put("limit", String.valueOf(LIMIT_PARKINGS));
        asyncProcessMessage(kGetParkingsCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView errorData = result.getError();
                if (errorData != null) {
                    errorData.setTag(ticketId);
                }
                boolean hasMore = false;
                ArrayList<DTParkingDataView> views = null;
                if (result.getDataViews() != null) {
                    views = new ArrayList(result.getDataViews());
                    // hasMore only infers more results from a full page: 10 results give true and
                    // 7 give false. A final page of exactly 10 also reports true, and the next
                    // request then returns fewer.
                    hasMore = views.size() == LIMIT_PARKINGS;
                }

                synchronized (parkingListeners) {
                    List<ParkingListener> copyListeners = new ArrayList<>(parkingListeners);
                    for (ParkingListener listener: copyListeners) {
                        listener.onGetParkings(errorData, views, hasMore);
                    }
                }
            }
        });
    }

    public void getZonesWithLocation(String ticketId, Double latitude, Double longitude) {
        // Coordinates are sent only as a pair, so one null drops both. The ticket goes under
        // ticket, not under ticketId as in getParkings.
        Map<String, String> params = new HashMap<>();
        if (ticketId != null) {
            params.put("ticket", ticketId);
        }
        if (latitude != null && longitude != null) {
            params.put("latitude", latitude.toString());
            params.put("longitude", longitude.toString());
        }
        asyncProcessMessage(kGetZonesCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                ArrayList<DTServiceDataView> zones = new ArrayList<>();
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    ArrayList data = new ArrayList<>(result.getDataViews());
                    zones.addAll(data);
                }

                synchronized (zoneListeners) {
                    List<ZoneListener> copyListeners = new ArrayList<>(zoneListeners);
                    ArrayList<DTServiceDataView> insideZones = new ArrayList<>();
                    ArrayList<DTServiceDataView> favoriteZones = new ArrayList<>();
                    ArrayList<DTServiceDataView> nearZones = new ArrayList<>();
                    for (DTServiceDataView zone: zones) {
                        // Zones are split by their filter string. Values other than inside, near
                        // and favourite (British spelling) go into no list. Listeners get three
                        // lists, which are empty rather than null when nothing matched.
                        switch(zone.getFilter()) {
                            case "inside":
                                insideZones.add(zone);
                                break;
                            case "near":
                                nearZones.add(zone);
                                break;
                            case "favourite":
                                favoriteZones.add(zone);
                                break;
                        }
                    }
                    for (ZoneListener listener: copyListeners) {
                        listener.onGetZones(result.getError(), insideZones, nearZones, favoriteZones);
                    }
                }
            }
        });
    }

    public void getFavoriteZones() {
        // Passes the returned list as it is, or null when no view list came back.
        asyncProcessMessage(kGetFavoriteZonesCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                ArrayList<DTServiceDataView> zones = null;
                if(result.getDataViews() != null) {
                    zones = new ArrayList(result.getDataViews());
                }

                synchronized (zoneListeners) {
                    List<ZoneListener> copyListeners = new ArrayList<>(zoneListeners);

                    for(ZoneListener listener: copyListeners) {
                        listener.onGetFavoriteZones(result.getError(), zones);
                    }
                }
            }
        });
    }

    public void setFavoriteZone(final DTServiceDataView serviceData) {
        // A null serviceData sends nothing. Listeners get the returned views through
        // onGetFavoriteZones, as an empty list when none came back, with the error tagged with the
        // service identifier.
        Map<String, String> params = new HashMap<>();
        if (serviceData != null) {
            params.put("identifier", serviceData.getIdentifier());
            asyncProcessMessage(kSetFavoriteZoneCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(serviceData.getIdentifier());
                    }
                    ArrayList<DTServiceDataView> zones = new ArrayList<>();
                    if (result.getDataViews() != null) {
                        ArrayList<DTDataView> data = new ArrayList<>(result.getDataViews());
                        zones = new ArrayList(data);
                    }

                    synchronized (zoneListeners) {
                        List<ZoneListener> copyListeners = new ArrayList<>(zoneListeners);
                        for (ZoneListener listener: copyListeners) {
                            listener.onGetFavoriteZones(errorData, zones);
                        }
                    }
                }
            });
        }
    }

    public void deleteFavoriteZone(final String identifier) {
        // A null identifier sends nothing. Unlike setFavoriteZone, a missing view list reaches
        // listeners as null, not as an empty list.
        Map<String, String> params = new HashMap<>();
        if (identifier != null) {
            params.put("identifier", identifier);
            asyncProcessMessage(kDeleteFavoriteZoneCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(identifier);
                    }
                    ArrayList<DTServiceDataView> zones = null;
                    if (result.getDataViews() != null) {
                        zones = new ArrayList(result.getDataViews());
                    }

                    synchronized (zoneListeners) {
                        List<ZoneListener> copyListeners = new ArrayList<>(zoneListeners);
                        for (ZoneListener listener: copyListeners) {
                            listener.onGetFavoriteZones(errorData, zones);
                        }
                    }
                }
            });
        }
    }

    public void getCheckinPreview(final String ticketIdentifier, String checkinIdentifier, Map<String, String> params) {
        // Nothing is sent for a null ticket identifier. checkinIdentifier is sent as channel.
        // params are merged last, so they can override identifier or channel. Listeners get the
        // first view as the preview string.
        if (ticketIdentifier != null) {
            HashMap<String, String> data = new HashMap<>();
            data.put("identifier", ticketIdentifier);
            if (checkinIdentifier != null) {
                data.put("channel", checkinIdentifier);
            }
            if (params != null) {
                data.putAll(params);
            }

            asyncProcessMessage(kGetCheckinPreviewCommand, data, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
                        DTErrorDataView errorData = result.getError();
                        if (errorData != null) {
                            errorData.setTag(ticketIdentifier);
                        }
                        DTStringDataView view = null;
                        if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                            view = (DTStringDataView)result.getDataViews().get(0);
                        }
                        synchronized (passbookListeners) {
                            List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                            for (PassbookListener listener: copyListeners) {
                                listener.onGetCheckinPreview(errorData, view);
                            }
                        }
                    }
                }
            });
        }
    }

    public String getMergeableTicketBundles(String ticketId) {
        // Returns the request identifier. A null or empty ticketId sends an empty map; forceLive
        // is true.
        HashMap<String, String> params =new HashMap<>();
        if (ticketId != null && !ticketId.isEmpty()) {
            params.put("ticketId", ticketId);
        }
        return asyncProcessMessage(kGetMergeableTicketBundlesCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTTicketDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    synchronized (mergeListeners) {
                        List<MergeListener> copyListeners = new ArrayList<>(mergeListeners);
                        for (MergeListener listener: copyListeners) {
                            listener.onGetMergableTicketBundles(result.getError(), views);
                        }
                    }
                }
            }
        });
    }

    public void mergeTicketBundle(final String mainIdentifer, ArrayList<String> toMergeIdentifiers) {
        // Sends the main bundle as ticketId and the others as one comma-joined value under
        // ticketIds; for example, [a, b] becomes a,b. An empty or null list leaves ticketIds out.
        HashMap<String, String> params = new HashMap<>();
        if (mainIdentifer != null) {
            params.put("ticketId", mainIdentifer);
        }
        if (toMergeIdentifiers != null && toMergeIdentifiers.size() > 0) {
            String identifiersList = TextUtils.join(",", toMergeIdentifiers);
            params.put("ticketIds", identifiersList);
        }
        asyncProcessMessage(kMergeTicketBundlesCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(mainIdentifer);
                    }
                    DTTicketDataView view = null;
                    int countView = 0;
                    if (result.getDataViews() != null) {
                        countView = result.getDataViews().size();
                        if (countView > 0) {
                            view = (DTTicketDataView)result.getDataViews().get(0);
                        }
                    }

                    synchronized (mergeListeners) {
                        List<MergeListener> copyListeners = new ArrayList<>(mergeListeners);
                        for (MergeListener listener: copyListeners) {
                            listener.onMergeTicketBundles(errorData, view);
                        }
                    }
                    // The follow-up runs only when the error reports OK. Passbook listeners see
                    // the merged bundle as an import, its reminders are refreshed with the main
                    // identifier as bundle, and the views after the first are treated as deleted
                    // tickets or bundles.
                    if (errorData != null && errorData.getCode() == DTErrorDataView.getOK()) {
                        synchronized (passbookListeners) {
                            List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                            for (PassbookListener listener: copyListeners) {
                                listener.onImportTicketBundle(errorData, view);
                            }
                        }
                        //notification
                        if (view != null) {
                            handleNotification(null, mainIdentifer, view.getKey(), null, false);
                        }
                        // subList(1, count) covers every view except the first; for example, three
                        // views give two removals.
                        if (countView > 1) {
                            onDeleteTickets(result.getDataViews().subList(1, countView), errorData);
                        }
                    }
                }
            }
        });
    }

    public void getTicketBundle(final String identifier) {
        // A null identifier sends nothing, and forceLive is true. The first view, or null, goes to
        // onGetTicketBundle.
        if (identifier == null) { return; }
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        asyncProcessMessage(kGetTicketBundleCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(identifier);
                    }
                    DTTicketDataView view = null;
                    if (result.getDataViews() != null) {
                        view = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0): null;
                    }
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                        for (PassbookListener listener: copyListeners) {
                            listener.onGetTicketBundle(errorData, view);
                        }
                    }
                }
            }
        });
    }

    public void getLocalTicket(final String identifier) {
        // Same shape as getTicketBundle, but it reads one local ticket and reports through
        // onGetTicket.
        if (identifier == null) { return; }
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        asyncProcessMessage(kGetLocalTicketCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(identifier);
                    }
                    DTTicketDataView view = null;
                    if (result.getDataViews() != null) {
                        view = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0): null;
                    }
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                        for (PassbookListener listener: copyListeners) {
                            listener.onGetTicket(errorData, view);
                        }
                    }
                }
            }
        });
    }

    public void getLocalTicketsOfBundle(final String identifier) {
        // Two chained requests. First the tickets are fetched; then, only if some came back, the
        // bundle is read locally with the same params map, and listeners get both together. With
        // no tickets, listeners get null tickets and a null bundle, and the second request is
        // skipped.
        final HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        asyncProcessMessage(kGetTicketsCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    final DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(identifier);
                    }
                    ArrayList<DTTicketDataView> views = null;
                    if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                        views = new ArrayList(result.getDataViews());
                        final ArrayList<DTTicketDataView> finalViews = views;
                        // Reuses the same params map. Listeners receive the first request's error,
                        // tagged with the identifier; the second request's error is not passed on.
                        asyncProcessMessage(kGetLocalTicketBundleCommand, params, true, new ProcessMessageListener() {
                            @Override
                            public void onProcess(DTMessageResult result) {
                                if (result != null) {
                                    DTTicketDataView bundle = null;
                                    if (result.getDataViews() != null) {
                                        bundle = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0) : null;
                                    }
                                    synchronized (passbookListeners) {
                                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                                        for (PassbookListener listener: copyListeners) {
                                            listener.onGetTickets(errorData, finalViews, bundle);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        synchronized (passbookListeners) {
                            List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                            for (PassbookListener listener: copyListeners) {
                                listener.onGetTickets(errorData, null, null);
                            }
                        }
                    }
                }
            }
        });
    }

    public void getTicketsOfBundle(String identifier) {
        // Same chain as getLocalTicketsOfBundle, except that the bundle comes from getticketbundle
        // without forceLive, so that second step is subject to the connectivity check.
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        asyncProcessMessage(kGetTicketsCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(identifier);
                    }
                    ArrayList<DTTicketDataView> views = null;
                    if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                        views = new ArrayList(result.getDataViews());
                        final ArrayList<DTTicketDataView> finalViews = views;
                        asyncProcessMessage(kGetTicketBundleCommand, params, new ProcessMessageListener() {
                            @Override
                            public void onProcess(DTMessageResult result) {
                                if (result != null) {
                                    DTTicketDataView bundle = null;
                                    if (result.getDataViews() != null) {
                                        bundle = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0) : null;
                                    }
                                    synchronized (passbookListeners) {
                                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                                        for (PassbookListener listener: copyListeners) {
                                            listener.onGetTickets(errorData, finalViews, bundle);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        synchronized (passbookListeners) {
                            List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                            for (PassbookListener listener: copyListeners) {
                                listener.onGetTickets(errorData, null, null);
                            }
                        }
                    }
                }
            }
        });
    }

    public void getTicket(final String identifier) {
        // Not forced live, unlike getLocalTicket, but it reports through the same onGetTicket
        // callback.
        if (identifier == null) { return; }
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        asyncProcessMessage(kGetTicketCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(identifier);
                    }
                    DTTicketDataView view = null;
                    if (result.getDataViews() != null) {
                        view = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0): null;
                    }
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                        for (PassbookListener listener: copyListeners) {
                            listener.onGetTicket(errorData, view);
                        }
                    }
                }
            }
        });
    }

    public void importTicket(final String ticket, String pnsToken) {
        // os=ANDROID is sent only together with a push token. The first view is the imported
        // bundle; any further views are treated as removed tickets or bundles.
        if (ticket == null) {return;}
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", ticket);
        if (pnsToken != null) {
            params.put("os", "ANDROID");
            params.put("pnsToken", pnsToken);
        }
        asyncProcessMessage(kImportCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(ticket);
                    }
                    DTTicketDataView view = null;
                    int countView = 0;
                    if (result.getDataViews() != null) {
                        countView = result.getDataViews().size();
                        if (countView > 0) {
                            view = (DTTicketDataView)result.getDataViews().get(0);
                        }
                    }
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                        for (PassbookListener listener: copyListeners) {
                            listener.onImportTicketBundle(errorData, view);
                        }
                    }

                    // Reminders for the new bundle are refreshed with the import identifier as
                    // bundle and the view's key as className.
                    if (view != null) {
                        handleNotification(null, ticket, view.getKey(), null, false);
                    }
                    // Before the extra views are handled, the error is set to OK. It is the same
                    // object the listeners received above, so a listener that kept it sees the
                    // change too.
                    if (countView > 1) {
                        if (errorData != null) {
                            errorData.setCode(DTErrorDataView.getOK());
                        }
                        onDeleteTickets(result.getDataViews().subList(1, countView), errorData);
                    }
                }
            }
        });
    }

    public void deleteTicket(final String identifier) {
        // A null identifier sends nothing. Reminder removal is queued before the delete, and
        // because AsyncTask runs tasks one after another, the notification lookup reaches the
        // wrapper first. Listeners then get the first returned view, or null.
        if (identifier == null) { return; }
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        handleNotification(identifier, null, null, null, true);
        asyncProcessMessage(kDeleteTicketCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView errorData = result.getError();
                if (errorData != null) {
                    errorData.setTag(identifier);
                }
                DTTicketDataView ticketView = null;
                if (result.getDataViews() != null) {
                    ticketView = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0) : null;
                }
                synchronized (passbookListeners) {
                    List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                    for (PassbookListener listener: copyListeners) {
                        listener.onDeleteTicket(errorData, ticketView);
                    }
                }
            }
        });
    }

    public void deleteTicketBundle(final String identifier) {
        // Queues removal of the bundle's reminders before the delete. Listeners then get one
        // onDeleteTicketBundle per returned view, so zero views means no callback.
        if (identifier == null) { return; }
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        handleNotification(null, identifier, null, null, true);
        asyncProcessMessage(kDeleteTicketBundleCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(identifier);
                    }
                    if (result.getDataViews() != null) {
                        for (DTDataView view : result.getDataViews()) {
                            synchronized (passbookListeners) {
                                List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                                for (PassbookListener listener: copyListeners) {
                                    listener.onDeleteTicketBundle(errorData, (DTTicketDataView) view);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public void performActionOnTicket(String ticketString, final String ticket, String action, String pnsToken, Map<String, String> data) {
        // Does nothing unless ticketString, ticket and action are all non-null. Caller data goes
        // in first and the fixed keys after it, so data cannot override ticketIdentifier,
        // checkinIdentifier, action, offline, or the push keys when a token is given.
        if (ticketString != null && ticket != null && action != null) {
            final HashMap<String, String> params = new HashMap<>();
            if (data != null) {
                params.putAll(data);
            }
            params.put("ticketIdentifier", ticketString);
            params.put("checkinIdentifier", ticket);
            params.put("action", action);
            if (pnsToken != null) {
                params.put("pnsToken", pnsToken);
                params.put("os", "ANDROID");
            }
            params.put("offline", "true");
            // forceLive is set, so the action goes to the native layer even without connectivity.
            // DropTicket$42 passes the offline result on, repeats the action online and refreshes
            // the ticket and its reminders; this shorter listener is not used.
            ProcessMessageListener offlineOnly = new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
                        DTErrorDataView errorData = result.getError();
                        if (errorData != null) {
                            errorData.setTag(ticketString);
                        }
                        DTTicketDataView view = null;
                        if (result.getDataViews() != null) {
                            view = result.getDataViews().size() > 0 ? (DTTicketDataView)result.getDataViews().get(0) : null;
                        }
                        synchronized (passbookListeners) {
                            List<PassbookListener> passbookCopyListeners = new ArrayList<>(passbookListeners);
                            for (PassbookListener listener: passbookCopyListeners) {
                                listener.onUpdateTicketBundle(errorData, view);
                            }
                        }
                    }
                }
            };
            // The response is handled by a PerformActionListener built with this instance, the
            // ticket string and the same params map.
            asyncProcessMessage(kPerformActionCommand, params, true, new PerformActionListener(this, ticketString, params));
        }
    }

    public String getFormBundle(String toGet) {
        // Sends formId under the shop item command and reports through onGetShopItem. Returns the
        // request identifier.
        HashMap<String, String> params = new HashMap<>();
        if (toGet != null) {
            params.put("formId", toGet);
        }
        return asyncProcessMessage(kShopItemCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTItemDataView item = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    item = (DTItemDataView)result.getDataViews().get(0);
                }

                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for(ShopListener listener : copyListeners) {
                        listener.onGetShopItem(result.getError(), item);
                    }
                }
            }
        });
    }

///////////////////////////////////////////////////// FORMS METHODS ///////////////////////////////////////////////////////////
    public String updateStep(String formId, String stepId, Integer offset, Integer limit) {
        // Each field is sent only when non-null. Form and step are read only when at least two
        // views came back, and the step then gets the form's identifier. Listeners get
        // onUpdateForm with a null second step.
        Map<String, String> params = new HashMap<>();
        if (formId != null) {
            params.put("formId", formId);
        }
        if (stepId != null) {
            params.put("stepIdentifier", stepId);
        }
        if (offset != null) {
            params.put("offset", offset.toString());
        }
        if (limit != null) {
            params.put("limit", limit.toString());
        }
        return asyncProcessMessage(kUpdateStepCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTFormDataView form = null;
                DTStepDataView step = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 1) {
                    form = (DTFormDataView)result.getDataViews().get(0);
                    step = (DTStepDataView)result.getDataViews().get(1);
                    if (step != null && form != null) {
                        step.setFormIdentifier(form.getIdentifier());
                    }
                }
                synchronized (formsListeners) {
                    List<FormsListener> copyListeners = new ArrayList<>(formsListeners);
                    for (FormsListener listener: copyListeners) {
                        listener.onUpdateForm(result.getError(), form, step, null);
                    }
                }
            }
        });
    }

    public String createForm(String identifier, Map<String, String> params) {
        // identifier goes in first, so a params entry named identifier replaces it. As in
        // updateStep, form and step need at least two views; with fewer, both are null.
        HashMap<String, String> data = new HashMap<>();
        if (identifier != null) {
            data.put("identifier", identifier);
        }
        if (params != null) {
            data.putAll(params);
        }
        return asyncProcessMessage(kCreateFormCommand, data, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTFormDataView form = null;
                DTStepDataView step = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 1) {
                    form = (DTFormDataView)result.getDataViews().get(0);
                    step = (DTStepDataView)result.getDataViews().get(1);
                    if (step != null && form != null) {
                        step.setFormIdentifier(form.getIdentifier());
                    }
                }
                synchronized (formsListeners) {
                    List<FormsListener> copyListeners = new ArrayList<>(formsListeners);
                    for (FormsListener listener: copyListeners) {
                        listener.onCreateForm(result.getError(), form, step);
                    }
                }
            }
        });
    }

    public void completeDropCardReward(String type) {
        // Patches the reward named by type and reports the first view as the reward mission, or
        // null.
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", type);
        asyncProcessMessage(kPatchRewardCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTRewardMissionDataView view = null;
                if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                    view = (DTRewardMissionDataView) result.getDataViews().get(0);
                }

                synchronized (rewardListeners) {
                    for (RewardListener listener: new ArrayList<>(rewardListeners)) {
                        listener.onGetRewardMission(result.getError(), view);
                    }
                }
            }
        });
    }

    public void getDropCardReward() {
        // Asks for the reward under a fixed identifier string. It reports through the same
        // callback as completeDropCardReward, so listeners cannot tell the two replies apart by
        // method.
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", "DROPPAY_CARDS");
        asyncProcessMessage(kGetRewardCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTRewardMissionDataView view = null;
                if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                    view = (DTRewardMissionDataView)result.getDataViews().get(0);
                }

                synchronized (rewardListeners) {
                    for (RewardListener listener: new ArrayList<>(rewardListeners)) {
                        listener.onGetRewardMission(result.getError(), view);
                    }
                }
            }
        });
    }

    public String updateForm(String formId, String stepId, Map<String, String> params) {
        // formId and stepIdentifier go in first, so params can replace them. The form is the first
        // view. A second and a third view, when present, become step and secondStep, each given
        // the form identifier; for example, two views leave secondStep null.
        HashMap<String, String> data = new HashMap<>();
        if (formId != null) {
            data.put("formId", formId);
        }
        if (stepId != null) {
            data.put("stepIdentifier", stepId);
        }
        if (params != null) {
            data.putAll(params);
        }
        return asyncProcessMessage(kUpdateFormCommand, data, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTFormDataView form = null;
                DTStepDataView step = null;
                DTStepDataView secondStep = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    form = (DTFormDataView)result.getDataViews().get(0);
                    if (result.getDataViews().size() > 1) {
                        step = (DTStepDataView)result.getDataViews().get(1);
                        if (step != null && form != null) {
                            step.setFormIdentifier(form.getIdentifier());
                        }
                    }
                    if (result.getDataViews().size() > 2) {
                        secondStep = (DTStepDataView)result.getDataViews().get(2);
                        if (secondStep != null && form != null) {
                            secondStep.setFormIdentifier(form.getIdentifier());
                        }
                    }
                }
                synchronized (formsListeners) {
                    List<FormsListener> copyListeners = new ArrayList<>(formsListeners);
                    for (FormsListener listener: copyListeners) {
                        listener.onUpdateForm(result.getError(), form, step, secondStep);
                    }
                }
            }
        });
    }

///////////////////////////////////////////////////// PARTNER API ///////////////////////////////////////////////////////////////
    public void getShop(Double latitude, Double longitude, Integer offset) {
        // Coordinates are sent only as a pair, and offset is optional. The error's tag is set to
        // null instead of an identifier, and the first view, if any, is the home page.
        HashMap<String, String> params = new HashMap<>();
        if (latitude != null && longitude != null) {
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
        }
        if (offset != null) {
            params.put("offset", offset.toString());
        }
        asyncProcessMessage(kShopCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTPageDataView page = null;
                DTErrorDataView error = result.getError();
                if (error != null) {
                    error.setTag(null);
                }
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    page = (DTPageDataView)result.getDataViews().get(0);
                }
                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for (ShopListener listener: copyListeners) {
                        listener.onGetShop(result.getError(), page);
                    }
                }
            }
        });
    }

    public void getShopPage(String pageIdentifier, Double latitude, Double longitude, Integer offset, Map<String, String> params) {
        // Caller params go in first, so identifier, coordinates and offset override them. The
        // error is tagged with the page identifier.
        HashMap<String, String> data = new HashMap<>();
        if (params != null && params.size() > 0) {
            data.putAll(params);
        }
        if (pageIdentifier != null) {
            data.put("identifier", pageIdentifier);
        }
        if (latitude != null && longitude != null) {
            data.put("latitude", String.valueOf(latitude));
            data.put("longitude", String.valueOf(longitude));
        }
        if (offset != null) {
            data.put("offset", offset.toString());
        }
        asyncProcessMessage(kShopPageCommand, data, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView error = result.getError();
                if (error != null) {
                    error.setTag(pageIdentifier);
                }
                DTPageDataView page = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    page = (DTPageDataView)result.getDataViews().get(0);
                }
                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for(ShopListener listener : copyListeners) {
                        listener.onGetShopPage(result.getError(), page);
                    }
                }
            }
        });
    }

    public void getShopPageWithServiceIdentifier(String serviceIdentifier, Double latitude, Double longitude, Integer offset) {
        // Asks for a page by service identifier under the same command as getShopPage. No caller
        // params are merged.
        HashMap<String, String> data = new HashMap<>();
        if (serviceIdentifier != null) {
            data.put("serviceIdentifier", serviceIdentifier);
        }
        if (latitude != null && longitude != null) {
            data.put("latitude", String.valueOf(latitude));
            data.put("longitude", String.valueOf(longitude));
        }
        if (offset != null) {
            data.put("offset", offset.toString());
        }
        asyncProcessMessage(kShopPageCommand, data, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView error = result.getError();
                if (error != null) {
                    error.setTag(serviceIdentifier);
                }
                DTPageDataView page = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    page = (DTPageDataView)result.getDataViews().get(0);
                }

                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for (ShopListener listener : copyListeners) {
                        listener.onGetShopPage(result.getError(), page);
                    }
                }
            }
        });
    }

    public void getShopSection(String identifier, Double latitude, Double longitude, Integer offset, Map<String, String> params) {
        // Same merge order as getShopPage: params first, then identifier, coordinates and offset.
        // The first view is read as the section.
        HashMap<String, String> data = new HashMap<>();
        if (params != null && params.size() > 0) {
            data.putAll(params);
        }
        if (identifier != null) {
            data.put("identifier", identifier);
        }
        if (latitude != null && longitude != null) {
            data.put("latitude", String.valueOf(latitude));
            data.put("longitude", String.valueOf(longitude));
        }
        if (offset != null) {
            data.put("offset", offset.toString());
        }
        asyncProcessMessage(kShopSectionCommand, data, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView error = result.getError();
                if (error != null) {
                    error.setTag(identifier);
                }
                DTSectionDataView section = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    section = (DTSectionDataView)result.getDataViews().get(0);
                }
                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for (ShopListener listener: copyListeners) {
                        listener.onGetShopSection(result.getError(), section);
                    }
                }
            }
        });
    }

    public void getShopItem(String store) {
        // store is sent as identifier and used as the error tag.
        HashMap<String, String> params = new HashMap<>();
        if (store != null) {
            params.put("identifier", store);
        }
        asyncProcessMessage(kShopItemCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView errorData = result.getError();
                if (errorData != null) {
                    errorData.setTag(store);
                }
                DTItemDataView item = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    item = (DTItemDataView)result.getDataViews().get(0);
                }

                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for (ShopListener listener: copyListeners) {
                        listener.onGetShopItem(result.getError(), item);
                    }
                }
            }
        });
    }

    public void getShopItemWithBundleIdentifier(String identifier) {
        // The identifier is sent as bundleIdentifier, under the same command and callback as
        // getShopItem.
        HashMap<String, String> params = new HashMap<>();
        if (identifier != null) {
            params.put("bundleIdentifier", identifier);
        }
        asyncProcessMessage(kShopItemCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView errorData = result.getError();
                if (errorData != null) {
                    errorData.setTag(identifier);
                }
                DTItemDataView item = null;
                if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                    item = (DTItemDataView)result.getDataViews().get(0);
                }
                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for (ShopListener listener: copyListeners) {
                        listener.onGetShopItem(result.getError(), item);
                    }
                }
            }
        });
    }

    public void getKeywordsBeginsWith(String keyword) {
        // Listeners get every returned view as a keyword string, or null when no view list came
        // back.
        HashMap<String, String> params = new HashMap<>();
        if (keyword != null) {
            params.put("keyword", keyword);
        }
        asyncProcessMessage(kKeywordsBeginsWithCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView errorData = result.getError();
                if (errorData != null) {
                    errorData.setTag(keyword);
                }
                ArrayList<DTStringDataView> keywords = null;
                if (result.getDataViews() != null) {
                    keywords = new ArrayList(result.getDataViews());
                }

                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for (ShopListener listener: copyListeners) {
                        listener.onGetKeywords(result.getError(), keywords);
                    }
                }
            }
        });
    }

    public void getItemsWithKeyword(String keyword, Integer offset) {
        // Results come back as a section and use onGetShopSection, the same callback as
        // getShopSection.
        HashMap<String, String> params = new HashMap<>();
        if (keyword != null) {
            params.put("keyword", keyword);
        }
        if (offset != null) {
            params.put("offset", offset.toString());
        }
        asyncProcessMessage(kItemsWithKeywordCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                DTErrorDataView errorData = result.getError();
                if (errorData != null) {
                    errorData.setTag(keyword);
                }
                DTSectionDataView section = null;
                if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                    section = (DTSectionDataView)result.getDataViews().get(0);
                }

                synchronized (shopListeners) {
                    List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                    for (ShopListener listener: copyListeners) {
                        listener.onGetShopSection(result.getError(), section);
                    }
                }
            }
        });
    }

    public void getTransactionResult(String identifier) {
		// Starts a poll for one transaction and posts its first step at once. Storing it replaces
		// the reference to any earlier poll; that earlier poll keeps running but can no longer be
		// reached through stopGetTransactionResult.
		if (this.handler != null && identifier != null) {
            TransactionRunnable runnable = new TransactionRunnable(identifier);
            transactionPolling = runnable;
            handler.post(transactionPolling);
        }
	}

    public void stopGetTransactionResult(String identifier) {
        // Acts only when a poll is being tracked; the identifier must then match that poll's own
        // identifier.
        if (this.handler != null && identifier != null && transactionPolling != null) {
            transactionPolling.stopPolling(identifier);
        }
    }
    /**
     * One poll step. Each response with status WAITING schedules a new instance after delayPolling
     * unless this one was stopped; any other status, or no transaction, ends the loop. Listeners
     * get every step's result, so a poll that waits three times gives four callbacks.
     */
    private class TransactionRunnable implements Runnable {
        String identifier;
        boolean stopped;
        TransactionRunnable(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();
            params.put("identifier", identifier);
            asyncProcessMessage(kGetTransactionResultCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
														DTErrorDataView errorData = result.getError();
														if (errorData != null) {
                                                            errorData.setTag(identifier);
                                                        }
														DTTransactionDataView transaction = null;
														if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                                                            transaction = (DTTransactionDataView)result.getDataViews().get(0);
														    if (transaction != null && transaction.status == DTTransactionDataView.TxStatus.WAITING) {
                                                                // stopped covers a request that was already in
                                                                // flight when stopPolling ran, which removing the
                                                                // pending callbacks alone would not stop.
                                                                if (!stopped) {
                                                                    transactionPolling = new TransactionRunnable(identifier);
                                                                    handler.postDelayed(transactionPolling, delayPolling);
                                                                }
                                                            }
                                                        }

														synchronized (transactionListeners) {
														    List<TransactionListener> copyListeners = new ArrayList<>(transactionListeners);
														    for (TransactionListener listener: copyListeners) {
                                                                listener.onGetTransactionResult(errorData, transaction);
                                                            }
                                                        }
                    }
                }
            });
        }

        /**
         * Removes this instance's pending delayed post and marks it stopped. A different
         * identifier leaves the poll running.
         */
        public void stopPolling(String identifier) {
            if (this.identifier.equals(identifier)) {
                handler.removeCallbacks(this);
                stopped = true;
            }
        }
    }

    /**
     * Nothing is sent for a null transactionId. The maps are merged after identifier and isReady,
     * in the order payment, confirm, auth, tag, extra, so a later map wins on a shared key and any
     * of them can override identifier or isReady.
     */
    public void closeTransaction(final String transactionId, Map<String, String> payment, Map<String, String> confirm,
                                 Map<String, String> auth, Map<String, String> tag, Map<String, String> extra) {
        Map<String, String> data = new HashMap<>();
        if (transactionId != null) {
            data.put("identifier", transactionId);
            data.put("isReady", "true");

            if (payment != null) {
                data.putAll(payment);
            }

            if (confirm != null) {
                // Confirm keys are prefixed; for example, code becomes pay-code, so they cannot
                // clash with a payment key of the same name.
                for (String key: confirm.keySet()) {
                    data.put("pay-" + key, confirm.get(key));
                }
            }

            if (auth != null) {
                data.putAll(auth);
            }

            if (tag != null) {
                data.putAll(tag);
            }

            if (extra != null) {
                data.putAll(extra);
            }

            asyncProcessMessage(kTransactionCommand, data, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
                        DTErrorDataView errorData = result.getError();
                        if (errorData != null) {
                            errorData.setTag(transactionId);
                        }
                        DTTransactionDataView transaction = null;
                        if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                            transaction = (DTTransactionDataView)result.getDataViews().get(0);
                        }

                        synchronized (transactionListeners) {
                            List<TransactionListener> copyListeners = new ArrayList<>(transactionListeners);
                            for (TransactionListener listener: copyListeners) {
                                listener.onCloseTransaction(result.getError(), transaction);
                            }
                        }
                    }
                }
            });
        }
    }

    public void updateTransaction(final String transactionId, Map<String, String> payment, Map<String, String> confirm,
                                  Map<String, String> auth, Map<String, String> extra) {
        Map<String, String> data = new HashMap<>();
        if (transactionId != null) {
            data.put("identifier", transactionId);

            if (payment != null) {
                data.putAll(payment);
            }

            if (confirm != null) {
                data.putAll(confirm);
            }

            if (auth != null) {
                data.putAll(auth);
            }

            if (extra != null) {
                data.putAll(extra);
            }

            asyncProcessMessage(kTransactionCommand, data, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
                        DTErrorDataView errorData = result.getError();
                        if (errorData != null) {
                            errorData.setTag(transactionId);
                        }
                        DTTransactionDataView transaction = null;
                        if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                            transaction = (DTTransactionDataView)result.getDataViews().get(0);
                        }
                        synchronized(transactionListeners) {
                            List<TransactionListener> copyListeners = new ArrayList<>(transactionListeners);
                            for (TransactionListener listener: copyListeners) {
                                listener.onUpdateTransaction(result.getError(), transaction);
                            }
                        }
                    }
                }
            });
        }
    }

    public void createTransaction(String bundleIdentifier, Map<String, String> optionalFields) {
        // Optional fields go in after bundleIdentifier and may replace it. A null bundle
        // identifier sends only the optional fields.
        Map<String, String> params = new HashMap<>();

        if (bundleIdentifier != null) {
            params.put("bundleIdentifier", bundleIdentifier);
        }

        if (optionalFields != null) {
            params.putAll(optionalFields);
        }

        asyncProcessMessage(kTransactionCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(bundleIdentifier);
                    }
                    DTTransactionDataView transaction = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        transaction = (DTTransactionDataView)result.getDataViews().get(0);
                    }

                    synchronized (transactionListeners) {
                        List<TransactionListener> copyListeners = new ArrayList<>(transactionListeners);
                        for (TransactionListener listener: copyListeners) {
                            listener.onCreateTransaction(result.getError(), transaction);
                        }
                    }
                }
            }
        });
    }

    public void beginPaymentAction(String bundleResource, final String bundleIdentifier, String pnsToken,
                                   Map<String, String> optionalFields, Map<String, String> paymentFields,
                                   Map<String, String> authFields, Map<String, String> extraFields) {
        HashMap<String, String> params = new HashMap<>();

        params.put("identifier", bundleIdentifier);

        if (bundleResource != null) {
            params.put("channel", bundleResource);
        }
        if (pnsToken != null) {
            params.put("pnsToken", pnsToken);
            params.put("os", "ANDROID");
        }
        if (optionalFields != null) {
            params.putAll(optionalFields);
        }
        if (paymentFields != null) {
            params.putAll(paymentFields);
        }
        if (authFields != null) {
            params.putAll(authFields);
        }
        if (extraFields != null) {
            params.putAll(extraFields);
        }
        asyncProcessMessage(kBeginTransactionCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(bundleIdentifier);
                    }
                    DTTransactionDataView transaction = null;
                    if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                        transaction = (DTTransactionDataView)result.getDataViews().get(0);
                    }
                    synchronized (shopListeners) {
                        List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                        for (ShopListener listener: copyListeners) {
                            listener.onStartTransaction(errorData, transaction);
                        }
                    }
                }
            }
        });
    }

    public void createPayOrder(final String bundleIdentifier, Map<String, String> optionalFields, Map<String, String> extraFields) {
        // Order and provider are read only when at least two views come back; with one view both
        // stay null.
        HashMap<String, String> params = new HashMap<>();
        if (bundleIdentifier != null) {
            params.put("identifier", bundleIdentifier);
        }
        if (optionalFields != null) {
            params.putAll(optionalFields);
        }
        if (extraFields != null) {
            params.putAll(extraFields);
        }
        asyncProcessMessage(kCreatePayOrderCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTErrorDataView errorData = result.getError();
                    if (errorData != null) {
                        errorData.setTag(bundleIdentifier);
                    }
                    DTOrderDataView order = null;
                    DTProviderDataView provider = null;
                    if (result.getDataViews() != null && result.getDataViews().size() > 1) {
                        order = (DTOrderDataView)result.getDataViews().get(0);
                        provider = (DTProviderDataView)result.getDataViews().get(1);
                    }
                    synchronized (shopListeners) {
                        List<ShopListener> copyListeners = new ArrayList<>(shopListeners);
                        for (ShopListener listener: copyListeners) {
                            listener.onCreatePayOrder(errorData, order, provider);
                        }
                    }
                }
            }
        });
    }

    public void commitPaymentAction(String action, final String identifier,
                                     final String transactionIdentifier, Map<String, String> optionalFields, String pickupDate) {
        // Requires identifier, transactionIdentifier and action. optionalFields are merged into
        // the commit and also passed to savePayAction, which sends a save request only if they
        // contain walletid.
        if (identifier != null && transactionIdentifier != null && action != null) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("identifier", identifier);
            params.put("transaction", transactionIdentifier);
            params.put("action", action);

            if (optionalFields != null) {
                System.out.println("SAVE PAY ACTION");
                params.putAll(optionalFields);
                savePayAction(optionalFields);
            }

            System.out.println("START COMMIT TRANSACTION");
            asyncProcessMessage(kCommitTransactionCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    System.out.println("COMMIT TRANSACTION");
                    if (result != null) {
                        DTErrorDataView errorData = result.getError();
                        if (errorData != null) {
                            errorData.setTag(identifier);
                        }
                        DTTicketDataView ticket = null;
                        if (result.getDataViews() != null && result.getDataViews().size() > 0) {
                            ticket = (DTTicketDataView)result.getDataViews().get(0);
                        }
                        // Listeners hear about the import only when a ticket came back; with no
                        // ticket they get no passbook callback at this point.
                        if (ticket != null) {
                            synchronized (passbookListeners) {
                                List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                                for (PassbookListener listener : copyListeners) {
                                    listener.onImportTicketBundle(errorData, ticket);
                                }
                            }
                        }
                        // After any commit response, whether it succeeded or not, an import poll
                        // starts for the transaction. That poll repeats every 15 s until a ticket
                        // arrives.
                        DropTicket.this.execPollingImport(transactionIdentifier);
                    }
                }
            });
        }
    }
//////////////////////////////////////////////////// NOTIFICHE /////////////////////////////////////////////////////////////////////

    final void handleNotification(String ticketIdentifier, String identifier, String checkinIdentifier, Map<String, String> optionalParams, boolean isRemove) {
        // Any argument left null is omitted, and optionalParams go in last so they can override.
        // forceLive is true. The reply is read as pairs, a notification at an even index and its
        // ticket at the next one; four views give the pairs 0-1 and 2-3, while an odd count or an
        // empty list is ignored entirely.
        Map<String, String> params = new HashMap<>();

        if (ticketIdentifier != null) {
            params.put("identifier", ticketIdentifier);
        }

        if (identifier != null) {
            params.put("bundle", identifier);
        }

        if (checkinIdentifier != null) {
            params.put("className", checkinIdentifier);
        }

        if (optionalParams != null) {
            params.putAll(optionalParams);
        }

        asyncProcessMessage(kGetNotificationCommand, params, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    List<DTDataView> data = result.getDataViews();
                    if (data != null && data.size() > 0 && data.size() % 2 == 0) {
                        for (int i = 0; i < data.size(); i = i + 2) {
                            // A bad cast or a null in one pair is swallowed, and the loop moves on
                            // to the next pair.
                            try {
                                DTNotificationDataView notification = (DTNotificationDataView)data.get(i);
                                // A notification that reports itself as a removal is cancelled
                                // whatever isRemove says. Otherwise isRemove chooses between
                                // scheduling and cancelling.
                                if (!notification.isRemoveNotification()) {
                                    if (!isRemove) {
                                        synchronized (notificationListeners) {
                                            List<NotificationListener> copyListeners = new ArrayList<>(notificationListeners);
                                            for (NotificationListener listener : copyListeners) {
                                                listener.onScheduleNotification(notification, (DTTicketDataView)data.get(i + 1));
                                            }
                                        }
                                    } else {
                                        List<NotificationListener> copyListeners = new ArrayList<>(notificationListeners);
                                        for (NotificationListener listener: copyListeners) {
                                            listener.onCancelNotification(notification, (DTTicketDataView)data.get(i + 1));
                                        }
                                    }
                                } else {
                                    synchronized(notificationListeners) {
                                        List<NotificationListener> copyListeners = new ArrayList<>(notificationListeners);
                                        for (NotificationListener listener: copyListeners) {
                                            listener.onCancelNotification(notification, (DTTicketDataView)data.get(i + 1));
                                        }
                                    }
                                }
                            } catch (NullPointerException | ClassCastException e) {
                                //no-op
                            }
                        }
                    }
                }
            }
        });
    }

    private void updateTicketBundles() {
        // forceLive is true. The sync flag is set to true after any result whose error is neither
        // DT_INTERNAL_ERROR nor DT_NOT_FOUND, including a result with no error object, so the next
        // getTicketBundles reads local data. Listeners get the list in both cases.
        asyncProcessMessage(kGetTicketBundlesCommand, null, true, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTTicketDataView> views = null;
                    if (result.getDataViews() != null) {
                        views = new ArrayList(result.getDataViews());
                    }
                    synchronized (passbookListeners) {
                        List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                        if (result.getError() != null && (result.getError().getCode() == DTErrorDataView.DT_INTERNAL_ERROR || result.getError().getCode() == DTErrorDataView.DT_NOT_FOUND)) {
                            //no-op
                        } else {
                            DTDevice.savePreference("preference.get.ticket.bundles.sync", "true");
                        }

                        for (PassbookListener listener: copyListeners) {
                            listener.onGetTicketBundles(result.getError(), views);
                        }
                    }
                }
            }
        });
    }


    /**
     * Takes an int and unboxes each Integer field. Returns true for exactly the six codes held in
     * the fields above and false for any other code.
     */
    final boolean isErrorCodeBlockedOnline(int errorCode) {
        return errorCode == CHECKIN_THREESHOLD_EXCEEDED
        || errorCode == DT_ATAC_INTERNAL_ERROR
        || errorCode == DT_ATAC_ERROR_USER_LOCKED_OUT
        || errorCode == DT_ATAC_ERROR_SERVER_TIME_DIFFERENT
        || errorCode == DT_ATAC_ERROR_TICKET_NOT_FOUND
        || errorCode == DT_ATAC_TIMEOUT;
    }

    /**
     * Ticket callbacks. onImportTicketBundle comes from importTicket, mergeTicketBundle,
     * commitPaymentAction and import polls. onUpdateTicketBundle comes from active and offline
     * refreshes and from getTransfer. onDeleteTicket and onDeleteTicketBundle also come from
     * onDeleteTickets.
     */
    public interface PassbookListener {
        public void onDeleteTicket(DTErrorDataView error, DTTicketDataView status);
        public void onDeleteTicketBundle(DTErrorDataView error, DTTicketDataView status);
        public void onGetTicket(DTErrorDataView error, DTTicketDataView ticket);
        public void onGetTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle);
        public void onGetTickets(DTErrorDataView error, List<DTTicketDataView> tickets, DTTicketDataView bundle);
        public void onGetCheckinPreview(DTErrorDataView error, DTStringDataView preview);
        public void onGetInput(DTErrorDataView error, DTInputDataView input);
        public void onGetTicketBundles(DTErrorDataView error, List<DTTicketDataView> tickets);
        public void onGetTransfer(DTErrorDataView error, DTTransferDataView transfer);
        public void onImportTicketBundle(DTErrorDataView error, DTTicketDataView bundle);
        public void onUpdateTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle);
    }

    /**
     * Adds the listener once; null, or a listener already present by equals, is ignored. Holding
     * the list's own lock makes the check and the add atomic with respect to the dispatch loops,
     * which lock the same list.
     */
    public void registerPassbookListener(PassbookListener listener) {
        synchronized(passbookListeners) {
            if(listener != null && !passbookListeners.contains(listener)) {
                passbookListeners.add(listener);
            }
        }
    }

    /**
     * Removes one equal entry; null is ignored. A listener may call this from inside its own
     * callback, because dispatch iterates a copy and the lock is reentrant.
     */
    public void unregisterPassbookListener(PassbookListener listener) {
        synchronized (passbookListeners) {
            if(listener != null) {
                passbookListeners.remove(listener);
            }
        }
    }

    /**
     * Shop callbacks. onGetShopItem comes from getShopItem, getShopItemWithBundleIdentifier and
     * getFormBundle. onGetShopSection comes from getShopSection and getItemsWithKeyword.
     * onStartTransaction and onCreatePayOrder come from the payment-start methods.
     */
    public interface ShopListener {
        public void onFilterUpdate(DTErrorDataView error, List<DTInputDataView> filters);
        public void onCreatePayOrder(DTErrorDataView error, DTOrderDataView order, DTProviderDataView provider);
        public void onGetBundle(DTErrorDataView error, DTProviderDataView provider);
        public void onGetFilter(DTErrorDataView error, DTFilterDataView filter);
        public void onGetKeywords(DTErrorDataView error, List<DTStringDataView> keywords);
        public void onGetShop(DTErrorDataView error, DTPageDataView page);
        public void onGetShopItem(DTErrorDataView error, DTItemDataView item);
        public void onGetShopPage(DTErrorDataView error, DTPageDataView page);
        public void onGetShopSection(DTErrorDataView error, DTSectionDataView section);
        public void onStartTransaction(DTErrorDataView error, DTTransactionDataView transaction);
    }

    /**
     * Registration follows the same null and duplicate rules as registerPassbookListener.
     */
    public void registerShopListener(ShopListener listener) {
        synchronized(shopListeners) {
            if(listener != null && !shopListeners.contains(listener)) {
                shopListeners.add(listener);
            }
        }
    }

    public void unregisterShopListener(ShopListener listener) {
        synchronized (shopListeners) {
            if(listener != null) {
                shopListeners.remove(listener);
            }
        }
    }

    /**
     * onCreateAuthorization comes from both createAuthorization and createDPConnectAuthorization.
     * onCreateSessionForUser comes from createUserSession, and onEndMigration from
     * migrateUserData.
     */
    public interface AuthorizationListener {
        public void onCreateAuthorization(DTErrorDataView error, List<DTStringDataView> authorizationCodes);
        public void onCreateSessionForUser(DTErrorDataView error, DTUserDataView user);
        public void onEndMigration(DTErrorDataView error);
    }

    public void registerAuthorizationListener(AuthorizationListener listener) {
        synchronized(authorizationListeners) {
            if(listener != null && !authorizationListeners.contains(listener)) {
                authorizationListeners.add(listener);
            }
        }
    }

    public void unregisterAuthorizationListener(AuthorizationListener listener) {
        synchronized(authorizationListeners) {
            if(listener != null) {
                authorizationListeners.remove(listener);
            }
        }
    }

    /**
     * The first three callbacks come from the three transaction-command methods.
     * onGetTransactionResult comes once for each poll step.
     */
    public interface TransactionListener {
        public void onCreateTransaction(DTErrorDataView error, DTTransactionDataView transaction);
        public void onUpdateTransaction(DTErrorDataView error, DTTransactionDataView transaction);
        public void onCloseTransaction(DTErrorDataView error, DTTransactionDataView transaction);
        public void onGetTransactionResult(DTErrorDataView error, DTTransactionDataView transaction);
    }

    public void registerTransactionListener(TransactionListener listener) {
        synchronized(transactionListeners) {
            if(listener != null && !transactionListeners.contains(listener)) {
                transactionListeners.add(listener);
            }
        }
    }

    public void unregisterTransactionListener(TransactionListener listener) {
        synchronized(transactionListeners) {
            if(listener != null) {
                transactionListeners.remove(listener);
            }
        }
    }

    /**
     * Both callbacks come only from handleNotification, each with a notification and the ticket
     * paired with it.
     */
    public interface NotificationListener{
        public void onScheduleNotification(DTNotificationDataView notification, DTTicketDataView ticket);
        public void onCancelNotification(DTNotificationDataView notification, DTTicketDataView ticket);
    }

    public void registerNotificationListener(NotificationListener listener) {
        synchronized(notificationListeners) {
            if(listener != null && !notificationListeners.contains(listener)) {
                notificationListeners.add(listener);
            }
        }
    }

    public void unregisterNotificationListener(NotificationListener listener) {
        synchronized(notificationListeners) {
            if(listener != null) {
                notificationListeners.remove(listener);
            }
        }
    }

    /**
     * onGetUser comes from getUser, setUserInformation and logout. onUserModeChanged comes only
     * from setCurrentUser, when the mode actually changes.
     */
    public interface UserListener {
        public void onGetUser(DTErrorDataView error, DTUserDataView user);
        public void onEndSynchronization(DTErrorDataView error);
        public void onUserModeChanged(final DTUserDataView.DTUserMode previousMode, final DTUserDataView.DTUserMode newMode);
    }

    public void registerUserListener(UserListener listener) {
        synchronized(userListeners) {
            if(listener != null && !userListeners.contains(listener)) {
                userListeners.add(listener);
            }
        }
    }

    public void unregisterUserListener(UserListener listener) {
        synchronized(userListeners) {
            if(listener != null) {
                userListeners.remove(listener);
            }
        }
    }

    /**
     * hasMore is set only when a full page of LIMIT_PARKINGS came back.
     */
    public interface ParkingListener {
        public void onGetParkings(DTErrorDataView error, List<DTParkingDataView> parkings, boolean hasMore);
    }

    public void registerParkingListener(ParkingListener listener) {
        synchronized(parkingListeners) {
            if(listener != null && !parkingListeners.contains(listener)) {
                parkingListeners.add(listener);
            }
        }
    }

    public void unregisterParkingListener(ParkingListener listener) {
        synchronized(parkingListeners) {
            if(listener != null) {
                parkingListeners.remove(listener);
            }
        }
    }

    /**
     * onGetFavoriteZones comes from getFavoriteZones, setFavoriteZone and deleteFavoriteZone.
     * onGetZones gets the three filtered lists.
     */
    public interface ZoneListener {
        public void onGetFavoriteZones(DTErrorDataView error, List<DTServiceDataView> services);
        public void onGetZones(DTErrorDataView error, List<DTServiceDataView> inside, List<DTServiceDataView> near, List<DTServiceDataView> favorite);
    }

    public void registerZoneListener(ZoneListener listener) {
        synchronized(zoneListeners) {
            if(listener != null && !zoneListeners.contains(listener)) {
                zoneListeners.add(listener);
            }
        }
    }

    public void unregisterZoneListener(ZoneListener listener) {
        synchronized(zoneListeners) {
            if(listener != null) {
                zoneListeners.remove(listener);
            }
        }
    }

    /**
     * onUpdateForm comes from updateStep, with a null second step, and from updateForm.
     */
    public interface FormsListener {
        public void onCreateForm(DTErrorDataView error, DTFormDataView form, DTStepDataView step);
        public void onUpdateForm(DTErrorDataView error, DTFormDataView form, DTStepDataView step, DTStepDataView secondStep);
    }

    public void registerFormsListener(FormsListener listener) {
        synchronized(formsListeners) {
            if(listener != null && !formsListeners.contains(listener)) {
                formsListeners.add(listener);
            }
        }
    }

    public void unregisterFormsListener(FormsListener listener) {
        synchronized(formsListeners) {
            if(listener != null) {
                formsListeners.remove(listener);
            }
        }
    }

    /**
     * onUpdatePlates comes after every plate change; onGetPlates comes only from getPlates.
     */
    public interface PlateListener {
        public void onUpdatePlates(DTErrorDataView error, List<DTPlateDataView> plates);
        public void onGetPlates(DTErrorDataView error, List<DTPlateDataView> plates);
    }

    public void registerPlateListener(PlateListener listener) {
        synchronized(plateListeners) {
            if(listener != null && !plateListeners.contains(listener)) {
                plateListeners.add(listener);
            }
        }
    }

    public void unregisterPlateListener(PlateListener listener) {
        synchronized(plateListeners) {
            if(listener != null) {
                plateListeners.remove(listener);
            }
        }
    }

    /**
     * Callbacks for savePayAction, deleteSavedPayAction and getSavedPayActions. Those methods
     * iterate the live list under its lock rather than a copy.
     */
    public interface SavedPayActionListener {
        public void onSavePayAction(DTErrorDataView error);
        public void onDeleteSavedPayAction(DTErrorDataView error, String identifier);
        public void onGetSavedPayActions(DTErrorDataView error, List<DTActionDataView> actions);
    }

    public void registerSavedPayActionListener(SavedPayActionListener listener) {
        synchronized(savedPayActionListeners) {
            if(listener != null && !savedPayActionListeners.contains(listener)) {
                savedPayActionListeners.add(listener);
            }
        }
    }

    public void unregisterSavedPayActionListener(SavedPayActionListener listener) {
        synchronized(savedPayActionListeners) {
            if(listener != null) {
                savedPayActionListeners.remove(listener);
            }
        }
    }

    /**
     * onMergeTicketBundles comes whether or not the merge succeeded; the follow-up passbook
     * callbacks come only on success.
     */
    public interface MergeListener {
        public void onGetMergableTicketBundles(DTErrorDataView error, ArrayList<DTTicketDataView> bundles);
        public void onMergeTicketBundles(DTErrorDataView error, DTTicketDataView bundle);
    }

    public void registerMergeListener(MergeListener listener) {
        synchronized(mergeListeners) {
            if(listener != null && !mergeListeners.contains(listener)) {
                mergeListeners.add(listener);
            }
        }
    }

    public void unregisterMergeListener(MergeListener listener) {
        synchronized(mergeListeners) {
            if(listener != null) {
                mergeListeners.remove(listener);
            }
        }
    }

    /**
     * onCreateSubscription comes from both createSubscription and retrySubscription.
     */
    public interface SubscriptionListener {
        public void onCreateSubscription(DTErrorDataView error, DTSubscriptionDataView subscription);
        public void onDeleteSubscription(DTErrorDataView error, String identifier);
        public void onGetSubscriptions(DTErrorDataView error, List<DTSubscriptionDataView> subscriptions);
        public void onGetSubscription(DTErrorDataView error, DTSubscriptionDataView subscription);
    }

    public void registerSubscriptionListener(SubscriptionListener listener) {
        synchronized(subscriptionListeners) {
            if(listener != null && !subscriptionListeners.contains(listener)) {
                subscriptionListeners.add(listener);
            }
        }
    }

    public void unregisterSubscriptionListener(SubscriptionListener listener) {
        synchronized(subscriptionListeners) {
            if(listener != null) {
                subscriptionListeners.remove(listener);
            }
        }
    }

    /**
     * onReadyToCreateConnect comes synchronously from createDPConnect. onGetConnect comes from
     * updateDPConnect and from each connection poll step.
     */
    public interface ConnectListener {
        public void onReadyToCreateConnect();
        public void onGetWizardStatus(DTErrorDataView error, DTStringDataView status);
        public void onCreateConnect(DTErrorDataView error, DTConnectDataView connect);
        public void onAuthorizeConnect(DTErrorDataView error);
        public void onGetConnects(DTErrorDataView error, List<DTConnectDataView> connects);
        public void onGetConnect(DTErrorDataView error, DTConnectDataView connect);
        public void onDeleteConnect(DTErrorDataView error, String identifier);
    }

    public void registerConnectListener(ConnectListener listener) {
        synchronized(connectListeners) {
            if(listener != null && !connectListeners.contains(listener)) {
                connectListeners.add(listener);
            }
        }
    }

    public void unregisterConnectListener(ConnectListener listener) {
        synchronized(connectListeners) {
            if(listener != null) {
                connectListeners.remove(listener);
            }
        }
    }

    /**
     * Both reward methods report through this single callback.
     */
    public interface RewardListener {
        void onGetRewardMission(DTErrorDataView error, DTRewardMissionDataView rewardMission);
    }

    public void registerRewardListener(RewardListener listener) {
        synchronized(rewardListeners) {
            if(listener != null && !rewardListeners.contains(listener)) {
                rewardListeners.add(listener);
            }
        }
    }

    public void unregisterRewardListener(RewardListener listener) {
        synchronized(rewardListeners) {
            if(listener != null) {
                rewardListeners.remove(listener);
            }
        }
    }


    /**
     * onGetPromocard and onGetPromocards both come from the promocard list command, with and
     * without an identifier.
     */
    public interface PromocardListener {
        public void onCreatePromocard(DTErrorDataView error, DTPromocardDataView promocard);
        public void onUpdatePromocard(DTErrorDataView error, DTPromocardDataView promocard);
        public void onDeletePromocard(DTErrorDataView error, String identifier);
        public void onGetPromocard(DTErrorDataView error, DTPromocardDataView promocard);
        public void onGetPromocards(DTErrorDataView error, List<DTPromocardDataView> promocards);
        public void onGetPromotypes(DTErrorDataView error, List<DTPromotypeDataView> promotypes);
    }

    public void registerPromocardListener(PromocardListener listener) {
        synchronized(promocardListeners) {
            if(listener != null && !promocardListeners.contains(listener)) {
                promocardListeners.add(listener);
            }
        }
    }

    public void unregisterPromocardListener(PromocardListener listener) {
        synchronized(promocardListeners) {
            if(listener != null) {
                promocardListeners.remove(listener);
            }
        }
    }

    /**
     * Called from checkForcedError, which runs on every online result.
     */
    public interface UtilityListener {
        public void onLogoutForced(final DTErrorDataView error);
        public void onUpdateForced(final DTErrorDataView error);
    }

    public void registerUtilityListener(UtilityListener listener) {
        synchronized(utilityListeners) {
            if(listener != null && !utilityListeners.contains(listener)) {
                utilityListeners.add(listener);
            }
        }
    }

    public void unregisterUtilityListener(UtilityListener listener) {
        synchronized(utilityListeners) {
            if(listener != null) {
                utilityListeners.remove(listener);
            }
        }
    }

    public void checkForcedError(DTErrorDataView error) {
        // Called for every online result before the caller's listener. DT_FORCED_LOGOUT notifies
        // utility listeners and then starts logout; DT_UPDATE only notifies them. Any other code,
        // or a null error, does nothing.
        if (error == null) { return; }

        int code = error.getCode();

        if (code == DTErrorDataView.DT_FORCED_LOGOUT) {
            synchronized (utilityListeners) {
                List<UtilityListener> copyListeners = new ArrayList<>(utilityListeners);
                for(UtilityListener listener: copyListeners) {
                    listener.onLogoutForced(error);
                }
            }
            // Goes through getInstance rather than this; in the single instance both are the same
            // object. logout's own reply also passes through this check.
            DropTicket.getInstance().logout();
        } else if (code == DTErrorDataView.DT_UPDATE) {
            synchronized (utilityListeners) {
                List<UtilityListener> copyListeners = new ArrayList<>(utilityListeners);
                for (UtilityListener listener: copyListeners) {
                    listener.onUpdateForced(error);
                }
            }
        }
    }

    public void createSubscription(String serviceIdentifier, String connectIdentifier) {
        // Both identifiers are required. The connection is sent as connectionId and the service as
        // productId.
        if (connectIdentifier == null || serviceIdentifier == null) { return; }

        HashMap<String, String> params = new HashMap<>();
        params.put("connectionId", connectIdentifier);
        params.put("productId", serviceIdentifier);

        asyncProcessMessage(kCreateSubscriptionCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTSubscriptionDataView subscription = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        subscription = (DTSubscriptionDataView)result.getDataViews().get(0);
                    }

                    synchronized (subscriptionListeners) {
                        List<SubscriptionListener> copyListeners = new ArrayList<>(subscriptionListeners);
                        for(SubscriptionListener listener : copyListeners) {
                            listener.onCreateSubscription(result.getError(), subscription);
                        }
                    }
                }
            }
        });
    }

    public void retrySubscription(String identifier) {
        // A null identifier sends nothing. The retry reports through onCreateSubscription, like
        // createSubscription.
        if (identifier == null) { return; }

        HashMap<String, String> params = new HashMap<>();
        params.put("subscriptionId", identifier);

        asyncProcessMessage(kRetrySubscriptionCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTSubscriptionDataView subscription = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        subscription = (DTSubscriptionDataView)result.getDataViews().get(0);
                    }

                    synchronized (subscriptionListeners) {
                        List<SubscriptionListener> copyListeners = new ArrayList<>(subscriptionListeners);
                        for (SubscriptionListener listener: copyListeners) {
                            listener.onCreateSubscription(result.getError(), subscription);
                        }
                    }
                }
            }
        });
    }

    public void deleteSubscription(String identifier) {
        // The identifier is sent even when it is null, and is passed back to listeners unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);

        asyncProcessMessage(kDeleteSubscriptionCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                synchronized (subscriptionListeners) {
                    List<SubscriptionListener> copyListeners = new ArrayList<>(subscriptionListeners);
                    for(SubscriptionListener listener : copyListeners) {
                        listener.onDeleteSubscription(result.getError(), identifier);
                    }
                }
            }
        });
    }

    public void getSubscription(String identifier) {
        // Asks for one subscription using the list command with an identifier parameter; the first
        // view goes to onGetSubscription.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("identifier", identifier);

        asyncProcessMessage(kGetSubscriptionsCommand, parameters, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTSubscriptionDataView subscription = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        subscription = (DTSubscriptionDataView)result.getDataViews().get(0);
                    }

                    synchronized (subscriptionListeners) {
                        List<SubscriptionListener> copyListeners = new ArrayList<>(subscriptionListeners);
                        for (SubscriptionListener listener : copyListeners) {
                            listener.onGetSubscription(result.getError(), subscription);
                        }
                    }
                }
            }
        });
    }

    public void getSubscriptions(Integer offset) {
        // An empty result reaches listeners as null, not as an empty list.
        HashMap<String, String> params = new HashMap<>();

        if (offset != null) {
            params.put("offset", offset.toString());
        }

        asyncProcessMessage(kGetSubscriptionsCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTSubscriptionDataView> subscriptions = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        subscriptions = new ArrayList(result.getDataViews());
                    }

                    synchronized (subscriptionListeners) {
                        List<SubscriptionListener> copyListeners = new ArrayList<>(subscriptionListeners);

                        for (SubscriptionListener listener: copyListeners) {
                            listener.onGetSubscriptions(result.getError(), subscriptions);
                        }
                    }
                }
            }
        });
    }

    public void createPromocard(String promotypeIdentifier, String code) {
        // Both the type and the code are required; they are sent as typeId and code.
        if (promotypeIdentifier == null || code == null) { return; }

        HashMap<String, String> params = new HashMap<>();
        params.put("typeId", promotypeIdentifier);
        params.put("code", code);

        asyncProcessMessage(kCreatePromocardCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTPromocardDataView promocard = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        promocard = (DTPromocardDataView)result.getDataViews().get(0);
                    }

                    synchronized (promocardListeners) {
                        List<PromocardListener> copyListeners = new ArrayList<>(promocardListeners);
                        for(PromocardListener listener : copyListeners) {
                            listener.onCreatePromocard(result.getError(), promocard);
                        }
                    }
                }
            }
        });
    }

    public void updatePromocard(String identifier, String promotypeIdentifier, String code) {
        // All three values are required. The updated card, if returned, goes to onUpdatePromocard.
        if (identifier == null || promotypeIdentifier == null || code == null) { return; }

        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);
        params.put("typeId", promotypeIdentifier);
        params.put("code", code);

        asyncProcessMessage(kUpdatePromocardCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTPromocardDataView promocard = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        promocard = (DTPromocardDataView)result.getDataViews().get(0);
                    }
                    synchronized (promocardListeners) {
                        List<PromocardListener> copyListeners = new ArrayList<>(promocardListeners);
                        for (PromocardListener listener: copyListeners) {
                            listener.onUpdatePromocard(result.getError(), promocard);
                        }
                    }
                }
            }
        });
    }

    public void deletePromocard(String identifier) {
        // A null identifier sends nothing, and the identifier is passed back to listeners with the
        // error.
        if (identifier == null) { return; }

        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);

        asyncProcessMessage(kDeletePromocardCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                synchronized (promocardListeners) {
                    List<PromocardListener> copyListeners = new ArrayList<>(promocardListeners);
                    for(PromocardListener listener : copyListeners) {
                        listener.onDeletePromocard(result.getError(), identifier);
                    }
                }
            }
        });
    }

    public void getPromocard(String identifier) {
        // Uses the promocard list command with an identifier; the first view goes to
        // onGetPromocard.
        if (identifier == null) { return; }

        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);

        asyncProcessMessage(kGetPromocardsCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTPromocardDataView promocard = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        promocard = (DTPromocardDataView)result.getDataViews().get(0);
                    }

                    synchronized (promocardListeners) {
                        List<PromocardListener> copyListeners = new ArrayList<>(promocardListeners);
                        for (PromocardListener listener: copyListeners) {
                            listener.onGetPromocard(result.getError(), promocard);
                        }
                    }
                }
            }
        });
    }

    public void getPromocards(Integer offset) {
        // An empty result reaches listeners as null, as in getSubscriptions.
        HashMap<String, String> params = new HashMap<>();

        if (offset != null) {
            params.put("offset", offset.toString());
        }

        asyncProcessMessage(kGetPromocardsCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTPromocardDataView> promocards = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        promocards = new ArrayList(result.getDataViews());
                    }

                    synchronized (promocardListeners) {
                        List<PromocardListener> copyListeners = new ArrayList<>(promocardListeners);
                        for (PromocardListener listener: copyListeners) {
                            listener.onGetPromocards(result.getError(), promocards);
                        }
                    }
                }
            }
        });
    }

    public void getPromotypes() {
        // Sends no parameters, and an empty result reaches listeners as null.
        asyncProcessMessage(kGetPromocardTypesCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTPromotypeDataView> promotypes = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        promotypes = new ArrayList(result.getDataViews());
                    }

                    synchronized (promocardListeners) {
                        List<PromocardListener> copyListeners = new ArrayList<>(promocardListeners);
                        for(PromocardListener listener: copyListeners) {
                            listener.onGetPromotypes(result.getError(), promotypes);
                        }
                    }
                }
            }
        });
    }

    public void createDPConnect() {
        // onReadyToCreateConnect is called synchronously, before the command is queued, so
        // listeners hear it before any result can arrive.
        synchronized (connectListeners) {
            List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
            for (ConnectListener listener: copyListeners) {
                listener.onReadyToCreateConnect();
            }
        }
        asyncProcessMessage(kCreateConnectionCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTConnectDataView connect = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        connect = (DTConnectDataView)result.getDataViews().get(0);
                    }

                    synchronized (connectListeners) {
                        List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
                        for (ConnectListener listener: copyListeners) {
                            listener.onCreateConnect(result.getError(), connect);
                        }
                    }
                }
            }
        });
    }

    public void getDPConnectStatus() {
        // An empty map reads the wizard status. setDPConnectStatus sends the same command with a
        // status and reports through the same callback.
        asyncProcessMessage(kConnectWizardStatusCommand, new HashMap<String, String>(), new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTStringDataView status = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        status = (DTStringDataView)result.getDataViews().get(0);
                    }

                    synchronized (connectListeners) {
                        List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
                        for (ConnectListener listener: copyListeners) {
                            listener.onGetWizardStatus(result.getError(), status);
                        }
                    }
                }
            }
        });
    }

    public void setDPConnectStatus(String status) {
        // A null status sends an empty map, which makes it the same request as getDPConnectStatus.
        HashMap<String, String> params = new HashMap<>();
        if (status != null) {
            params.put("status", status);
        }
        asyncProcessMessage(kConnectWizardStatusCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTStringDataView wizardStatus = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        wizardStatus = (DTStringDataView)result.getDataViews().get(0);
                    }

                    synchronized (connectListeners) {
                        List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
                        for (ConnectListener listener: copyListeners) {
                            listener.onGetWizardStatus(result.getError(), wizardStatus);
                        }
                    }
                }
            }
        });
    }

    public void authorizeDPConnectPurchase(String url, String token) {
        // Both url and token are required. Only the error is reported.
        HashMap<String, String> params = new HashMap<>();

        if (url != null && token != null) {
            params.put("url", url);
            params.put("token", token);

            asyncProcessMessage(kDPConnectAuthorizationCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
                        synchronized (connectListeners) {
                            List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
                            for (ConnectListener listener: copyListeners) {
                                listener.onAuthorizeConnect(result.getError());
                            }
                        }
                    }
                }
            });
        }
    }

    public void getDPConnects() {
        // An empty result reaches listeners as null.
        asyncProcessMessage(kGetConnectionsCommand, null, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    ArrayList<DTConnectDataView> connects = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        connects = new ArrayList(result.getDataViews());
                    }

                    synchronized (connectListeners) {
                        List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
                        for (ConnectListener listener: copyListeners) {
                            listener.onGetConnects(result.getError(), connects);
                        }
                    }
                }
            }
        });
    }

    public void updateDPConnect(String identifier, String description) {
        // A null or empty identifier sends nothing, and description is optional. The updated
        // connection goes to onGetConnect.
        if (identifier == null || identifier.isEmpty()) { return; }

        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);

        if (description != null) {
            params.put("description", description);
        }

        asyncProcessMessage(kUpdateConnectionCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                if (result != null) {
                    DTConnectDataView connect = null;
                    if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                        connect = (DTConnectDataView)result.getDataViews().get(0);
                    }

                    synchronized (connectListeners) {
                        List<ConnectListener> copyListeners = new ArrayList<ConnectListener>(connectListeners);
                        for (ConnectListener listener: copyListeners) {
                            listener.onGetConnect(result.getError(), connect);
                        }
                    }
                }
            }
        });
    }

    public void deleteDPConnect(final String identifier) {
        // The identifier is sent even when it is null, and is passed back to listeners.
        HashMap<String, String> params = new HashMap<>();
        params.put("identifier", identifier);

        asyncProcessMessage(kDeleteConnectionCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                synchronized (connectListeners) {
                    if (result != null) {
                        List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
                        for (ConnectListener listener: copyListeners) {
                            listener.onDeleteConnect(result.getError(), identifier);
                        }
                    }
                }
            }
        });
    }

    public void stopGetDPConnect(String identifier) {
        // Acts only when a connection poll is tracked and its identifier matches.
        if (this.handler != null && identifier != null && dpConnectPolling != null) {
            dpConnectPolling.stopPolling(identifier);
        }
    }

    public void getDPConnect(String identifier) {
        // Like getTransactionResult: replaces the tracked poll and posts its first step at once.
        if (this.handler != null && identifier != null) {
            DPConnectRunnable runnable = new DPConnectRunnable(identifier);
            dpConnectPolling = runnable;
            handler.post(dpConnectPolling);
        }
    }

    /**
     * Polls the connection list command filtered by identifier. While the connection is WAITING or
     * DRAFT, a new step is posted after dpConnectDelay, and listeners get every step's result.
     */
    private class DPConnectRunnable implements Runnable {
        String identifier;

        DPConnectRunnable(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();

            params.put("identifier", identifier);

            asyncProcessMessage(kGetConnectionsCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
                        DTErrorDataView errorData = result.getError();
                        if (errorData != null) {
                            errorData.setTag(identifier);
                        }
                        DTConnectDataView connect = null;
                        if (result.getDataViews() != null && !result.getDataViews().isEmpty()) {
                            connect = (DTConnectDataView)result.getDataViews().get(0);

                            // A connection in any other status, or a missing connection, ends the
                            // loop.
                            if (connect != null && (connect.status == DTConnectDataView.DTConnectStatus.WAITING || connect.status == DTConnectDataView.DTConnectStatus.DRAFT)) {
                                dpConnectPolling = new DPConnectRunnable(identifier);
                                handler.postDelayed(dpConnectPolling, dpConnectDelay);
                            }
                        }
                        synchronized (connectListeners) {
                            List<ConnectListener> copyListeners = new ArrayList<>(connectListeners);
                            for (ConnectListener listener: copyListeners) {
                                listener.onGetConnect(errorData, connect);
                            }
                        }
                    }
                }
            });
        }

        public void stopPolling(String identifier) {
            // Removes only this instance's pending post, and only when the identifiers match.
            if (this.identifier.equals(identifier)) {
                handler.removeCallbacks(this);
            }
        }
    }

    /**
     * Asks the wrapper to import the purchase tied to a transaction. With no ticket in the reply,
     * it retries after 15 s with no limit on attempts. With a ticket, it marks the ticket
     * purchased, tells passbook listeners, refreshes reminders and handles extra views as
     * removals.
     */
    private class ImportRunnable implements Runnable {
        String identifier;

        ImportRunnable(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();

            params.put("identifier", identifier);
            asyncProcessMessage(kImportTransactionCommand, params, new ProcessMessageListener() {
                @Override
                public void onProcess(DTMessageResult result) {
                    if (result != null) {
                        DTErrorDataView errorData = result.getError();
                        if (errorData != null) {
                            errorData.setTag(identifier);
                        }
                        DTTicketDataView ticket = null;
                        int countTickets = 0;
                        if (result.getDataViews() != null) {
                            countTickets = result.getDataViews().size();
                            if (countTickets > 0) {
                                ticket = (DTTicketDataView)result.getDataViews().get(0);
                            }
                        }
                        if (ticket != null) {
                            // The ticket is marked purchased before any listener sees it.
                            ticket.setPurchased(true);
                            synchronized (passbookListeners) {
                                List<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                                for (PassbookListener listener: copyListeners) {
                                    listener.onImportTicketBundle(errorData, ticket);
                                }
                            }
                        } else {
                            // Uses the handler without a null check. Only execPollingImport starts
                            // this runnable, and it checks the handler first.
                            DropTicket.this.handler.postDelayed(new ImportRunnable(identifier), 15000L);
                        }
                        if (ticket != null) {
                            // A bundle with children is addressed by bundle identifier and a
                            // single ticket by ticket identifier; both pass the ticket key as
                            // className.
                            if (ticket.hasChildren()) {
                                handleNotification(null, ticket.identifier, ticket.getKey(), null, false);
                            } else {
                                handleNotification(ticket.identifier, null, ticket.getKey(), null, false);
                            }
                        }
                        if (countTickets > 1) {
                            onDeleteTickets(result.getDataViews().subList(1, countTickets), errorData);
                        }
                    }
                }
            });
        }
    }

    public void createDPConnectAuthorization() {
        // Same command and callback as createAuthorization, with action=dpconnect added.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "dpconnect");

        asyncProcessMessage(kCreateAuthorizationCommand, params, new ProcessMessageListener() {
            @Override
            public void onProcess(DTMessageResult result) {
                ArrayList<DTStringDataView> views = null;
                if (result.getDataViews() != null) {
                    views = new ArrayList(result.getDataViews());
                }
                synchronized (authorizationListeners) {
                    List<AuthorizationListener> copyListeners = new ArrayList<>(authorizationListeners);
                    for(AuthorizationListener listener: copyListeners){
                        listener.onCreateAuthorization(result.getError(), views);
                    }
                }

            }
        });
    }

    public void onDeleteTickets(List<DTDataView> views, DTErrorDataView errorData) {
        // Each view is cast to a ticket view. Bundles with children get onDeleteTicketBundle and
        // other views get onDeleteTicket; in both cases reminders are refreshed first unless the
        // status is 6.
        for (DTDataView view: views) {
            DTTicketDataView bundle = (DTTicketDataView) view;
            if (bundle.hasChildren()) {
                if (bundle.getStatus() != 6) {
                    handleNotification(null, bundle.identifier, bundle.getKey(), null, false);
                }
                synchronized (passbookListeners) {
                    ArrayList<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                    for (PassbookListener listener: copyListeners) {
                        listener.onDeleteTicketBundle(errorData, bundle);
                    }
                }
            } else {
                if (bundle.getStatus() != 6) {
                    handleNotification(bundle.identifier, null, bundle.getKey(), null, false);
                }
                synchronized (passbookListeners) {
                    ArrayList<PassbookListener> copyListeners = new ArrayList<>(passbookListeners);
                    for (PassbookListener listener: copyListeners) {
                        listener.onDeleteTicket(errorData, bundle);
                    }
                }
            }
        }
    }
}
