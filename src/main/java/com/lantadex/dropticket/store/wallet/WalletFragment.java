/*
 * Drives the ticket wallet screen through the DropTicket singleton. It runs either as the main
 * list of bundles, when bundleIdentifier is null, or as the contents of one bundle. Loading,
 * importing, deleting and check-in requests go to DropTicket, and their outcomes return
 * asynchronously through the listener callbacks near the end, which update the TicketListAdapter
 * and dismiss the waiting dialog. A check-in spreads over several steps that share state:
 * showOperationSheet picks selectedAction, input screens or dialogs feed handleCheckinCode, an
 * optional preview may ask for confirmation, and onUpdateTicketBundle plays feedback and clears
 * currentTicket, checkinCodeMap and checkinPending. Deep links arrive through setPendingIntent,
 * and activity results return through launchers registered in onCreate.
 */
package com.lantadex.dropticket.store.wallet;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.bottomsheet.BottomSheet;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.profile.LoginManagerActivity;
import com.lantadex.dropticket.store.profile.subscriptions.SubscriptionConfigureActivity;
import com.lantadex.dropticket.store.shop.filter.form.FormActivity;
import com.lantadex.dropticket.store.shop.payment.PaymentLauncher;
import com.lantadex.dropticket.store.wallet.car.CarFinderActivity;
import com.lantadex.dropticket.store.wallet.merge.MergeableTicketsActivity;
import com.lantadex.dropticket.store.wallet.transfer.TransferActivity;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTNotificationDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DTTransferDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.rengwuxian.materialedittext.MaterialEditText;

import base.BaseFragment;
import app.braze.BrazeHelper;
import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.FeedbackPlayer;
import app.core.NfcHelper;
import app.core.ResultCallback;
import app.core.UiUtils;
import app.inputhistory.TicketInputHistory;
import app.links.NotificationScheduler;
import app.links.PermissionHelper;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.search.TextFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Main view of DropTicket Wallet Fragment
 */
public class WalletFragment extends BaseFragment implements DropTicket.PassbookListener, TicketListAdapter.TicketActionListener, DropTicket.NotificationListener, EmptyStateFragment.EmptyStateCallbacks, DropTicket.UserListener {

    /**
     * Pull-to-refresh host. reloadTickets switches its own spinner off because the empty-state
     * loading view takes over while data loads.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Ticket whose check-in is in progress. onTicketClicked sets it; performCheckin, the preview
     * callback and the update callback read it; a successful check-in update sets it back to null.
     */
    private DTTicketDataView currentTicket;

    // Player used for sound and vibration feedback
    private FeedbackPlayer checkinHelper;
    /**
     * Launch intent that may carry a deep link. consumePendingIntent handles it at most once and
     * then clears it.
     */
    private Intent pendingIntent = null;

    /**
     * Menu id of the import button. The operation ids start at 100002, so onOptionsItemSelected
     * can tell the two kinds apart by id alone.
     */
    private final int importMenuId = 100;
    /**
     * Holds the rows shown in listView. The DropTicket callbacks set, insert, replace and remove
     * rows through it, and several guards read its count.
     */
    private TicketListAdapter ticketAdapter;
    private ListView listView;
    private FrameLayout snackbarContainer;

    // Code of the ticket being imported from the dialog or a deep link
    private String importCode;
    /**
     * True until the first onViewCreated finishes setup. Later view creations skip setup and
     * reload only when StoreActivity.sInForeground is raised.
     */
    private boolean needsSetup = true;
    /**
     * Set just before a ticket detail or nested wallet screen is opened, so onStop leaves
     * DropTicket updating running while that screen is in front. onStart clears it again.
     */
    private boolean returningFromDetail = false;
    /**
     * Bundle shown by this screen, or null for the main list. It is read from the launch intent
     * extras, and onUpdateTicketBundle overwrites it when the shown bundle changes; many branches
     * choose between main-list and bundle behaviour by testing it.
     */
    private String bundleIdentifier = null;
    /**
     * Toolbar subtitle for an opened bundle. When it is null the subtitle view is hidden.
     */
    private String bundleName;
    /**
     * Values collected by the last input step (scanner, keyboard, select, inputs screen, or null
     * for stop and manual). handleCheckinCode stores them and performCheckin sends them with the
     * check-in.
     */
    private HashMap checkinCodeMap;
    /**
     * Raised by performCheckinAction, so that only a successful update following a sent check-in
     * plays the beep and vibration; onUpdateTicketBundle lowers it afterwards.
     */
    private boolean checkinPending = false;
    /**
     * Ticket identifier of a check-in confirmed from a deep link, until its update arrives.
     */
    private String deepLinkCheckinIdentifier;
    /**
     * Action picked in startSelectedAction. handleCheckinCode needs it to be non-null and reads
     * its type and preview flag; performCheckin sends its identifier and type.
     */
    private DTActionDataView selectedAction;

    // Operation menu identifiers
    private final int menuRenew = 100002;
    private final int menuCarLocation = 100003;
    private final int menuRecharge = 100004;
    private final int menuBuyBack = 100005;
    private final int menuTransfer = 100006;
    private final int menuForm = 100007;
    /**
     * Also used as the item id of the delete entry in the header sheet. It lies far above the
     * positional ids 0..n-1 given to operations there, so onOperationChosen can test for it first.
     */
    private final int menuDelete = 100008;
    private final int menuMerge = 100009;
    /**
     * Bundle whose contents this screen shows, set by onGetTickets and refreshed by
     * onUpdateTicketBundle. While it is non-null, onCreateOptionsMenu adds its operations to the
     * toolbar menu.
     */
    private DTTicketDataView currentBundle;
    /**
     * Result launchers created in onCreate. Each routes its activity result to the matching
     * on...Result method.
     */
    private ActivityResultLauncher<Intent> transferLauncher;
    private ActivityResultLauncher<Intent> subscriptionLauncher;
    private ActivityResultLauncher<Intent> mergeLauncher;
    private ActivityResultLauncher<Intent> checkinLauncher;
    private ActivityResultLauncher<Intent> startStopLauncher;
    /**
     * Permission launcher handed to PermissionHelper. A grant reported to onCameraPermissionResult
     * restarts the qr action on currentTicket.
     */
    private ActivityResultLauncher<String> cameraPermissionLauncher;

    public WalletFragment () {}

    // ----------------------------
    // DEEP LINKS
    // ----------------------------

    /**
     * Check possible deep link
     * @param data from intent
     * @param bundle extra data from intent
     */
    private void handleDeepLink(Uri data, Bundle bundle) {

        // Links without a scheme or host are ignored. The dpt and dropticket schemes are tested
        // separately, each against its string resource, so their checks do not depend on each
        // other.
        if (data != null && data.getScheme() != null && data.getHost() != null) {
            if (data.getScheme().equals(getString(StringResources.scheme_dpt))) {

                // A session host does nothing here; every other host of the dpt scheme is treated
                // as an import code.
                if (!data.getHost().equals("session")) {

                    // Falls through all other dpt specific commands
                    String code;
                    // With an import host, the code comes from the link path through
                    // UiUtils.getIdFromUri; otherwise the host itself is the code. For example, a
                    // dpt link whose host is ABC123 imports ABC123. An empty or null code starts
                    // no import.
                    if (data.getHost().equals("import")) {
                        code = UiUtils.getIdFromUri(data);
                    } else {
                        code = data.getHost();
                    }

                    if (code != null && !code.isEmpty()) {
                        importTicketCode(code);
                    }
                }
            }

            // A ticket link names the ticket in its path. The identifier and action query
            // parameters are used only when both are present.
            if (data.getScheme().equals(getString(StringResources.scheme_dropticket)) && data.getHost().equals("ticket")) {
                String identifier = UiUtils.getIdFromUri(data);
                String qrcode = data.getQueryParameter("identifier");
                String action = data.getQueryParameter("action");

                if (identifier != null && !identifier.isEmpty()) {

                    // With both parameters the link asks for a check-in, and the user must confirm
                    // it before anything is sent.
                    if (qrcode != null && action != null) {

                        confirmDeepLinkCheckin(identifier, qrcode, action);
                    } else {
                        // This matches the ticket tap in onPrimaryAction. Notifications pause
                        // until onResume registers the listener again, and returningFromDetail
                        // keeps onStop from stopping DropTicket updates.
                        DropTicket.getInstance().unregisterNotificationListener(this);
                        returningFromDetail = true;
                        Intent intent = new Intent(getActivity(), WalletTicketDetailActivity.class);
                        Bundle info = new Bundle();

                        // The optional name extra of the launching intent becomes the detail
                        // screen's bundleName; without it only bundleIdentifier is passed.
                        if (bundle != null && bundle.getString("name") != null) {
                            info.putString("bundleName", bundle.getString("name"));
                        }

                        info.putString("bundleIdentifier", identifier);
                        intent.putExtras(info);
                        startActivity(intent);
                    }
                } else {
                    // A ticket link with a missing or empty path shows the not-found message
                    // instead of opening anything.
                    UiUtils.showTextDialog(getActivity(), UiUtils.getStringResource(StringResources.Ticket_QRNotFound));
                }
            } else if (data.getScheme().equals(getString(StringResources.scheme_dropticket)) && data.getHost().equals("transaction")) {
                String transactionId = UiUtils.getIdFromUri(data);

                // Stays null when the link has no query at all, so commitPayment then gets no card
                // data. Otherwise only the four listed parameters that are present are copied.
                HashMap transactionUserData = null;

                if (data.getQuery() != null) {
                    transactionUserData = new HashMap();

                    if (data.getQueryParameter("cardexpirydate") != null) {
                        transactionUserData.put("cardexpirydate", data.getQueryParameter("cardexpirydate"));
                    }

                    if (data.getQueryParameter("cardtype") != null) {
                        transactionUserData.put("cardtype", data.getQueryParameter("cardtype"));
                    }

                    if (data.getQueryParameter("maskedpan") != null) {
                        transactionUserData.put("maskedpan", data.getQueryParameter("maskedpan"));
                    }

                    if (data.getQueryParameter("walletid") != null) {
                        transactionUserData.put("walletid", data.getQueryParameter("walletid"));
                    }
                }

                // Completes the payment through PaymentLauncher, passing the transaction
                // identifier from the link path and the collected card data.
                PaymentLauncher.getInstance().commitPayment(transactionId, transactionUserData);
            }
        }
    }

    /**
     * Ask the user before performing a check-in requested by a deep link
     * @param identifier of the ticket
     * @param qrcode identifier of the check-in
     * @param action check-in action
     */
    private void confirmDeepLinkCheckin(String identifier, String qrcode, String action) {
        // The ticket identifier is formatted into the validation message. Only the confirm button
        // has a callback, so cancelling leaves no state behind.
        String message = String.format(UiUtils.getStringResource(StringResources.Ticket_Validate_Message), identifier);
        UiUtils.showLinkifiedDialog(getActivity(),
                getString(StringResources.Wallet_Title),
                message,
                UiUtils.getStringResource(StringResources.Ticket_Validate_ConfirmButton),
                UiUtils.getStringResource(StringResources.Utils_Cancel),
                (dialog, which) -> onDeepLinkCheckinConfirmed(identifier, qrcode, action),
                null);
    }

    private void onDeepLinkCheckinConfirmed(String identifier, String qrcode, String action) {
        // Remembered so that onUpdateTicketBundle treats the update tagged with this identifier as
        // a check-in, even when currentTicket refers to another ticket or is null.
        deepLinkCheckinIdentifier = identifier;
        // Spinner with an empty message. onUpdateTicketBundle dismisses it when the update for
        // this identifier arrives.
        showDialogLater("");
        // No arguments map is sent because no input step ran for a deep-link check-in.
        performCheckinAction(identifier, qrcode, action, null, null);
    }

    private int getEmptyLongDescriptionRes() {
        return StringResources.Wallet_EmptyData_LongDescription_NoTickets;
    }

    // ----------------------------
    // DATA
    // ----------------------------
    private void reloadTickets(boolean reset) {
        // Shows the empty-state loading view; the callback of the request below sets LOADED again.
        setState(EmptyStateFragment.LoadState.LOADING);
        refreshLayout.setRefreshing(false);

        // Reload only the elements of a bundle
        if (bundleIdentifier != null) {
            // The result arrives in onGetTickets. The reset flag is passed only when the main
            // bundle list is requested, and that result arrives in onGetTicketBundles.
            DropTicket.getInstance().getTicketsOfBundle(bundleIdentifier);
        } else {
            DropTicket.getInstance().getTicketBundles(reset);
        }
    }

    /**
     * Import a ticket from the showed dialog
     * @param code that must be used
     */
    private void importTicketCode(String code) {
        // A non-null importCode tells onImportTicketBundle that this import came from the dialog
        // or a deep link, so its errors are shown. The callback clears it.
        importCode = code;
        String message = UiUtils.getStringResource(StringResources.Ticket_ImportWaiting);
        // Waiting dialog that onImportTicketBundle dismisses when the import result arrives.
        showDialogLater(message);
        DropTicket.getInstance().importTicket(code, DTApplication.sourceId);
    }

    private void onDeleteConfirmed(final DTTicketDataView bundleAndTicket, DialogInterface dialog, int which) {
        deleteTicketOrBundle(bundleAndTicket);
    }

    // ----------------------------
    // LISTENERS
    // ----------------------------
    private void onTransferResult(ActivityResult result) {

        // Only transfers started from the toolbar menu go through transferLauncher, so these
        // branches run only for those. The sheet and primary-action paths use startActivity and
        // get no result.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Reload the local tickets of the shown bundle
            if (bundleIdentifier != null) {
                // Refreshes the bundle from local storage; the rows update when onGetTickets
                // arrives. The main list is not reloaded here.
                DropTicket.getInstance().getLocalTicketsOfBundle(bundleIdentifier);
            }
        }
        else if (result.getResultCode() == Activity.RESULT_CANCELED) {

            // Close the wallet when the transfer was cancelled
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void onSubscriptionDone() {
        showSubscriptionSnackbar();
    }

    private void onSubscriptionResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The success snackbar is posted on the main looper 500 ms after a RESULT_OK result.
            // Any other result shows nothing.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                            onSubscriptionDone(),
                    500);
        }
    }

    private void showMergeSuccessFromIntent(Intent data) {
        showMergeSnackbar(data.getStringExtra("ticketInfo"));
    }

    private void onMergeResult(ActivityResult result) {
        // The result data is captured before posting. A result without data, or one that is not
        // RESULT_OK, shows no snackbar.
        final Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // After 500 ms the snackbar shows the ticketInfo extra returned by the merge screen.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                            showMergeSuccessFromIntent(data),
                    500);
        }
    }

    private void onCheckinResult(ActivityResult result) {
        Intent data = result.getData();

        // A successful input screen returns its collected values under CHECKIN_CODE_EXTRA, and
        // handleCheckinCode continues the check-in with them.
        if (data != null && result.getResultCode() == Activity.RESULT_OK) {
            handleCheckinCode((HashMap) data.getSerializableExtra("CHECKIN_CODE_EXTRA"));
        }
        // A cancelled screen may ask to switch to another action type. The operation sheet then
        // starts that type on the same currentTicket instead of the first available one.
        if (data != null && result.getResultCode() == Activity.RESULT_CANCELED) {
            String switchAction = data.getStringExtra("switchAction");
            if (switchAction != null) {
                showOperationSheet(currentTicket , switchAction);
            }
        }
    }

    /**
     * Same hand-off as onCheckinResult, for the start-and-stop screen, but without the
     * switch-action case.
     */
    private void onStartStopResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            handleCheckinCode((HashMap) data.getSerializableExtra("CHECKIN_CODE_EXTRA"));
        }
    }

    /**
     * A grant restarts the qr action on currentTicket through showOperationSheet; a refusal does
     * nothing here.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            showOperationSheet(currentTicket , "qr");
        }
    }

    @Override
    public void onRetry() {}

    /**
     * Pull-to-refresh always asks for a reload with reset.
     */
    private void onRefreshRequested() {
        reloadTickets(true);
    }

    /**
     * Confirm button of the preview dialog from onGetCheckinPreview. It sends the check-in with
     * the stored checkinCodeMap.
     */
    private void onCheckinConfirmed(DialogInterface dialog, int id) {
        performCheckin();
    }

    /**
     * Cancelling only removes the spinner. currentTicket and checkinCodeMap stay set until another
     * check-in replaces them.
     */
    private void onCheckinCancelled(DialogInterface dialog, int id) {
        dismissDialogLater();
    }

    /**
     * Handles a tap in the header sheet built by onHeaderIndexChanged, where which is the item id.
     * It is menuDelete for delete; otherwise it is the item's position in allowedActions, and
     * itemsIdentifiers maps that position to a menu constant.
     */
    private void onOperationChosen(final DTTicketDataView bundleAndTicket, ArrayList<DTActionDataView> allowedActions, SparseArray<Integer> itemsIdentifiers, DialogInterface dialog, int which) {
        Bundle arguments = new Bundle();

        // Checked first because menuDelete is far larger than any position and must not reach the
        // list lookup.
        if (which == menuDelete) {
            confirmDeleteTicket(bundleAndTicket);
            return;
        }

        // Ids at or beyond the bundle's operation count are ignored.
        if (which < bundleAndTicket.getOperations().size()) {
            // Perform the chosen action

            DTActionDataView action = allowedActions.get(which);
            // The params map is copied before validation. DropTicket answers with an error view
            // whose code equals OK when the operation may run.
            DTErrorDataView validError = DropTicket.getInstance().isValidOperation(action.getAction(), new HashMap<>(action.getParams()));
            if (validError.getCode() == DTErrorDataView.getOK()) {

                // Reserved operations open the DropPay wizard with the action details instead of
                // the type-specific handling below.
                if (DropTicket.getInstance().isReservedOperation(action)) {

                    UiUtils.startDropPayWizard(getActivity(), action.getDetails(), UiUtils.getWizardDescription(action.getAction()));
                }
                else {
                    // For example, a bundle with operations [web, form] gets one sheet item, at
                    // position 0, mapped to menuForm. A tap with which 0 picks allowedActions[0],
                    // the form action, and this lookup returns menuForm.
                    int identifier = itemsIdentifiers.get(which);
                    switch (identifier) {

                        case menuCarLocation:
                            // Missing coordinates become empty strings rather than absent extras,
                            // so the car finder always receives both keys.
                            String latitude = (String) action.getParams().get("latitude");
                            String longitude = (String) action.getParams().get("longitude");
                            latitude = (latitude == null)?"":latitude;
                            longitude = (longitude == null)?"":longitude;

                            arguments.putString("latitude", latitude);
                            arguments.putString("longitude", longitude);
                            Intent carIntent = new Intent(getContext(), CarFinderActivity.class);
                            carIntent.putExtras(arguments);
                            startActivity(carIntent);
                            break;
                        case menuRecharge:
                            showRechargeSheet(action, bundleAndTicket.getIdentifier());
                            break;
                        case menuMerge:
                            openMergeTickets(action, bundleAndTicket);
                            break;
                        case menuRenew:
                            openSubscriptionConfigure(action);
                            break;
                        case menuForm:
                            // Without params the form screen still opens, with only the operation
                            // extra. formIssuerId, when present, is also passed as the value
                            // extra.
                            if (action.getParams() != null) {
                                arguments.putSerializable("params", new HashMap<>(action.getParams()));

                                if (action.getParams().containsKey("formIssuerId")) {
                                    arguments.putString("value", (String) action.getParams().get("formIssuerId"));
                                }
                            }

                            arguments.putString("operation", "form");
                            Intent formIntent = new Intent(getContext(), FormActivity.class);
                            formIntent.putExtras(arguments);
                            startActivity(formIntent);
                            break;
                        case menuTransfer:
                            // The bundleId extra is set only when the action's params carry one.
                            String bundleId = (String) action.getParams().get("bundleId");

                            if (bundleId != null) {
                                arguments.putString("bundleId", bundleId);
                            }

                            Intent transferIntent = new Intent(getContext(), TransferActivity.class);
                            transferIntent.putExtras(arguments);
                            // Started without a launcher, so onTransferResult does not run for a
                            // transfer begun from the sheet.
                            startActivity(transferIntent);
                            break;
                        case menuBuyBack:
                            TicketInputHistory.getInstance().openDeeplink(getActivity(), action);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // A failed validation shows the error dialog, and nothing is started.
                ErrorDialogs.showError(getActivity(), validError);
            }
        }
    }

    /**
     * Compares keys of the form recharge_<n> by the number after the underscore. Keys reach here
     * only after the filter in showRechargeSheet.
     */
    private static int compareRechargeKeys(String str1, String str2) {
        String[] split1 = str1.split("_");
        String[] split2 = str2.split("_");

        // The suffixes are compared as numbers, so recharge_1000 sorts after recharge_500,
        // although as strings 1000 would come first. Decimal suffixes such as 2.5 also compare by
        // value.
        if (new BigDecimal(split1[1]).compareTo(new BigDecimal(split2[1])) > 0) {
            return 1;
        } else if (new BigDecimal(split1[1]).compareTo(new BigDecimal(split2[1])) < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    private boolean onRechargeSelected(ArrayList<String> rechargeKeys, HashMap<String, String> actionParams, String ticketId, MenuItem item) {
        // Item ids are positions in the sorted rechargeKeys, so id 0 picks the smallest amount.
        // The value stored under that key is what startPayment receives as the payment option.
        String selectedRechargeOption = actionParams.get(rechargeKeys.get(item.getItemId()));
        HashMap userData = new HashMap();
        // The ticket id travels in userData so that the payment refers to the ticket being
        // recharged.
        userData.put("rechargingTicketId", ticketId);
        PaymentLauncher.getInstance().startPayment(getActivity(), selectedRechargeOption, userData);
        return true;
    }

    private void openLogin(View view) {
        Intent browserIntent = new Intent(getContext(), LoginManagerActivity.class);
        browserIntent.putExtra("action", "login_action");
        startActivity(browserIntent);
    }

    private void renewFromSnackbar(DTActionDataView action, View view) {
        openSubscriptionConfigure(action);
    }

    private static void dismissSnackbar(Snackbar mSnackbar, View view) {
        mSnackbar.dismiss();
    }

    private void openSubscriptions(View view) {
        // Opens the subscriptions page through a VIEW intent on the app's own dropticket scheme.
        // The scheme is taken from the string resource rather than written out.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(String.format(Locale.getDefault(), "%s://subscriptions", getString(StringResources.scheme_dropticket)))));
    }

    private void onQrResult(Activity activity, ArrayList allowedActions, String action, ArrayList details, Boolean granted, Object argument) {
        // After the permission grant, the scanner starts through checkinLauncher, so its result
        // reaches onCheckinResult. It also receives the other available action types so the user
        // can switch.
        if (granted) {
            TicketInputHistory.getInstance().startScannerActivity(activity, checkinLauncher, allowedActions, action, details);
        }
    }

    /**
     * The keyboard dialog hands its collected values, as the context object, straight to
     * handleCheckinCode.
     */
    private void onKeyboardResult(Boolean granted, Object context) {
        handleCheckinCode((HashMap) context);
    }

    /**
     * The options dialog of a select action hands the chosen values, as the context object, to
     * handleCheckinCode.
     */
    private void onSelectResult(Boolean granted, Object context) {
        handleCheckinCode((HashMap) context);
    }

    /**
     * Confirm button of the manual-action dialog from handleCheckinCode. It sends the check-in
     * with the stored code map.
     */
    private void onValidateConfirmed(DialogInterface dialog, int id) {
        performCheckin();
    }

    /**
     * Cancelling the manual confirmation only removes the spinner that handleCheckinCode showed.
     */
    private void onValidateCancelled(DialogInterface dialog, int id) {
        dismissDialogLater();
    }

    private void consumePendingIntent() {
        // Because the intent is cleared after handling, a later onStart does not run the same deep
        // link a second time.
        if (pendingIntent != null) {
            handleDeepLink(pendingIntent.getData(), pendingIntent.getExtras());
            pendingIntent = null;
        }
    }

    /**
     * Handles toolbar items added by addOperationMenuItems. Each item carries operationIndex, its
     * position in currentBundle.getOperations(), and the delete item carries -1.
     */
    private void onOperationMenuItem(MenuItem item) {
        Bundle arguments = new Bundle();
        int operationIndex = item.getIntent().getIntExtra("operationIndex", -1);
        // Delete is recognised by both the -1 index and its id, and it acts on the whole shown
        // bundle.
        if (operationIndex == -1 && item.getItemId() == menuDelete) {
            confirmDeleteTicket(currentBundle);
            return;
        }
        DTActionDataView action = null;
        if (operationIndex != -1) {
            action = currentBundle.getOperations().get(operationIndex);
        }
        // An item with index -1 that is not delete has no operation and does nothing.
        if (action == null)
            return;

        DTErrorDataView validError = DropTicket.getInstance().isValidOperation(action.getAction(), new HashMap<>(action.getParams()));
        if (validError.getCode() == DTErrorDataView.getOK()) {

            if (DropTicket.getInstance().isReservedOperation(action)) {
                UiUtils.startDropPayWizard(getActivity(), action.getDetails(), UiUtils.getWizardDescription(action.getAction()));
            }
            else {
                switch (item.getItemId()) {
                    case menuCarLocation:
                        // A missing params map ends here without opening the car finder.
                        if (action.getParams() == null) {
                            return;
                        }

                        String latitude = (String) action.getParams().get("latitude");
                        String longitude = (String) action.getParams().get("longitude");
                        latitude = (latitude == null)?"":latitude;
                        longitude = (longitude == null)?"":longitude;

                        arguments.putString("latitude", latitude);
                        arguments.putString("longitude", longitude);
                        Intent carIntent = new Intent(getContext(), CarFinderActivity.class);
                        carIntent.putExtras(arguments);
                        startActivity(carIntent);
                        break;
                    case menuRecharge:
                        showRechargeSheet(action, currentBundle.getIdentifier());
                        break;
                    case menuRenew:
                        // Renew also needs params, because openSubscriptionConfigure reads the
                        // ticket id, name and price from them.
                        if (action.getParams() == null) {
                            return;
                        }

                        openSubscriptionConfigure(action);
                        break;
                    case menuForm:
                        // Params are attached only when the map is non-empty. The form screen
                        // opens in either case.
                        if (action.getParams() != null && action.getParams().size() > 0) {
                            arguments.putSerializable("params", new HashMap<>(action.getParams()));

                            if (action.getParams().containsKey("formIssuerId")) {
                                arguments.putString("value", (String) action.getParams().get("formIssuerId"));
                            }
                        }

                        arguments.putString("operation", "form");
                        Intent formIntent = new Intent(getContext(), FormActivity.class);
                        formIntent.putExtras(arguments);
                        startActivity(formIntent);
                        break;
                    case menuTransfer:
                        if (action.getParams() != null && action.getParams().size() > 0 && action.getParams().containsKey("bundleId")) {
                            String bundleId = (String) action.getParams().get("bundleId");

                            if (bundleId != null) {
                                arguments.putString("bundleId", bundleId);
                            }
                        }

                        Intent transferIntent = new Intent(getContext(), TransferActivity.class);
                        transferIntent.putExtras(arguments);
                        // Launched for a result: a completed transfer reloads this bundle, and a
                        // cancelled one closes the screen, both in onTransferResult.
                        transferLauncher.launch(transferIntent);
                        break;
                    case menuBuyBack:
                        TicketInputHistory.getInstance().openDeeplink(getActivity(), action);
                        break;
                    default:
                        break;
                }
            }
        } else {

            // A failed validation shows the error dialog, and no screen opens.
            ErrorDialogs.showError(getActivity(), validError);
        }
    }

    private void performCheckin() {
        // Needs currentTicket and selectedAction to be set; handleCheckinCode checks both before
        // starting the paths that lead here. The stored checkinCodeMap is sent as the arguments.
        performCheckinAction(currentTicket.getIdentifier(), selectedAction.getIdentifier(), selectedAction.getAction(), DTApplication.sourceId, checkinCodeMap);
    }

    private void requestCameraPermission(ResultCallback callback) {
        // The status reported by PermissionHelper is turned into a callback result in
        // onPermissionResult.
        PermissionHelper.requestPermission(getActivity(), cameraPermissionLauncher, Manifest.permission.CAMERA, (status) -> onPermissionResult(callback, status));
    }

    private void onPermissionResult(ResultCallback callback, PermissionHelper.PermissionResult.Status status) {
        // Only a grant calls back, with a null context. A denial offers a dialog that can open the
        // app settings, and any other status does nothing.
        if (status == PermissionHelper.PermissionResult.Status.PERMISSION_GRANT) {
            callback.onResult(true, null);
        } else if (status == PermissionHelper.PermissionResult.Status.PERMISSION_DENIED) {
            UiUtils.showNonCancelableConfirmDialog(getActivity(), StringResources.Permission_Title, StringResources.Permission_Camera_Explanation,
                    StringResources.Utils_Ok, StringResources.Utils_Cancel, this::openAppSettings, null);
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        UiUtils.openAppSettings(getActivity());
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Package-level entry for ImportButtonClickListener, because importTicketCode is private to
     * this class.
     */
    static void importFromDialog(WalletFragment fragment, String extracted) {
        fragment.importTicketCode(extracted);
    }

    private void performCheckinAction(String identifier, String qrinfo, String action, String source, HashMap arguments) {
        // Raised before the request, so that the update the request produces can trigger the
        // feedback in onUpdateTicketBundle.
        checkinPending = true;
        // The outcome is expected in onUpdateTicketBundle, which matches the error tag against the
        // ticket identifier.
        DropTicket.getInstance().performActionOnTicket(identifier, qrinfo, action, DTApplication.sourceId, arguments);
        // The vendor event is logged only when a tapped ticket is known. A deep-link check-in may
        // run without one.
        if (currentTicket != null) {
            BrazeHelper.logVendorEvent("DT_CHECKIN_TICKET_EVENT", currentTicket.getVendor(), currentTicket.getVendorCode(), null);
        }
    }

    private void showErrorIfVisible(DTErrorDataView error) {

        // A null error or an OK code shows nothing. A real error is also skipped while the
        // fragment is not visible.
        if (error != null && error.getCode() != DTErrorDataView.getOK()) {
            String text = ErrorDialogs.getErrorText(error);
            if (isVisible()) {
                UiUtils.showLinkifiedDialog(getContext(), getString(StringResources.Wallet_Title), text, getString(StringResources.Utils_Ok), null, null, null);
            }
        }
    }

    private void handleCheckinCode(HashMap arguments) {
        // Without a tapped ticket and a chosen action nothing is sent, and the not-found message
        // is shown.
        if (currentTicket != null && selectedAction != null) {
            // Spinner with an empty message. The preview callback, the update callback or a cancel
            // button removes it.
            showDialogLater("");
            checkinCodeMap = arguments;

            // Call preview services
            String action = selectedAction.getAction();

            // For these types a preview is requested first when the action has one.
            // onGetCheckinPreview then confirms the check-in or performs it directly.
            switch (action) {

                case "inputs":
                case "select":
                case "qr":
                case "keyboard":
                case "nfc":
                case "manual": {
                    if (selectedAction.hasPreview()) {
                        DropTicket.getInstance().getCheckinPreview(currentTicket.getIdentifier(), selectedAction.getAction(), arguments);
                        return;
                    }
                } break;
                default:
                    break;
            }

            // Manual actions without a preview are confirmed with the ticket name in the message.
            // Every other type, stop for example, goes straight to performCheckin.
            if (selectedAction.getAction().equals("manual")) {

                String message = UiUtils.getStringResource(StringResources.Ticket_Validate_Message);
                message = String.format(message, currentTicket.getName());

                UiUtils.showNonCancelableLinkifiedDialog(getActivity(),
                        currentTicket.getActionShortcut(),
                        message,
                        UiUtils.getStringResource(StringResources.Ticket_Validate_ConfirmButton),
                        UiUtils.getStringResource(StringResources.Utils_Cancel),
                        this::onValidateConfirmed, this::onValidateCancelled);
            }
            else {
                performCheckin();
            }

        } else {
            UiUtils.showTextDialog(getActivity(), UiUtils.getStringResource(StringResources.Ticket_QRNotFound));
        }
    }

    private void addOperationMenuItems(Menu menu) {
        int index = 0;

        // The index is the position of the operation in the bundle operations
        for(DTActionDataView action : currentBundle.getOperations()) {
            Intent intent = new Intent();
            intent.putExtra("operationIndex", index);
            // For example, operations [web, form, renew] give a form item with index 1 and a renew
            // item with index 2. The web action gets no item but still advances the index.
            switch(action.getAction()) {
                case "form":
                    menu.add(0, menuForm, 0, action.getDetails()).setIntent(intent);
                    break;
                case "transfer":
                    menu.add(0, menuTransfer, 0, action.getDetails()).setIntent(intent);
                    break;
                case "showCarLocation":
                    menu.add(0, menuCarLocation, 0, action.getDetails()).setIntent(intent);
                    break;
                case "buyBack":
                    menu.add(0, menuBuyBack, 0, action.getDetails()).setIntent(intent);
                    break;
                case "rechargeStartAndStop":
                    // A recharge item needs a non-empty params map, since showRechargeSheet builds
                    // its choices from those params.
                    if (action.getParams() != null && action.getParams().size() != 0) {
                        menu.add(0, menuRecharge, 0, action.getDetails()).setIntent(intent);
                    }
                    break;
                case "mergeStartAndStop":
                    menu.add(0, menuMerge, 0, action.getDetails()).setIntent(intent);
                    break;
                case "renew":
                    menu.add(0, menuRenew, 0, action.getDetails()).setIntent(intent);
                    break;
                default:
                    break;
            }

            index++;
        }

        // Delete is always added last, with index -1, so onOperationMenuItem does not look up an
        // operation for it.
        Intent intent = new Intent();
        intent.putExtra("operationIndex", -1);
        menu.add(0, menuDelete, 0, getString(StringResources.Operation_Delete)).setIntent(intent);
    }

    private void deleteTicketOrBundle(DTTicketDataView bundleAndTicket) {
        if (bundleAndTicket != null) {
            setState(EmptyStateFragment.LoadState.LOADING);
            // Bundles with children use the bundle call, answered in onDeleteTicketBundle; single
            // tickets are answered in onDeleteTicket. Both callbacks set LOADED again after the
            // loading state set here.
            if (bundleAndTicket.hasChildren()) {
                DropTicket.getInstance().deleteTicketBundle(bundleAndTicket.getIdentifier());
            } else {
                DropTicket.getInstance().deleteTicket(bundleAndTicket.getIdentifier());
            }
        }
    }

    private void confirmDeleteTicket(final DTTicketDataView bundleAndTicket) {
        // Does nothing while the list is missing or has no rows.
        if (listView == null || ticketAdapter.getCount() <= 0 || ticketAdapter.getTicketList() == null) {
            return;
        }
        // A status of 0 gets an OK-only dialog with no callback, and the ticket is kept. Any other
        // status asks for confirmation, and confirming calls deleteTicketOrBundle.
        if (bundleAndTicket.getStatus() == 0) {
            UiUtils.showLinkifiedDialog(getActivity(), UiUtils.getStringResource(StringResources.Ticket_Delete_Title), String.format(getString(StringResources.Ticket_Delete_Active_Message), bundleAndTicket.getName()), UiUtils.getStringResource(StringResources.Utils_Ok), "", null, null);
        }
        else {
            UiUtils.showLinkifiedDialog(getActivity(), UiUtils.getStringResource(StringResources.Ticket_Delete_Title), String.format(getString(StringResources.Ticket_Delete_Message), bundleAndTicket.getName()), UiUtils.getStringResource(StringResources.Ticket_Delete_ConfirmButton), UiUtils.getStringResource(StringResources.Utils_Cancel),
                    (dialog, which) -> onDeleteConfirmed(bundleAndTicket, dialog, which),
                    null);
        }
    }

    private void openMergeTickets(DTActionDataView action, DTTicketDataView ticketToUpdate) {
        Intent mergeTickets = new Intent(getContext(), MergeableTicketsActivity.class);
        // The ticket goes to the merge screen as an extra. A successful merge returns ticketInfo
        // to onMergeResult.
        mergeTickets.putExtra("ticket", ticketToUpdate);
        mergeLauncher.launch(mergeTickets);
    }

    private void showRechargeSheet(DTActionDataView action, String ticketId) {

        if (action != null && action.getParams() != null) {

            // Get recharge keys
            HashMap<String, String> actionParams = new HashMap<>();
            for (String key : action.getParams().keySet()) {
                // Only keys of exactly two parts, recharge and a number, are kept. For example,
                // recharge_500 and recharge_2.5 pass, while recharge_fast and recharge_5_x do not.
                String[] split = key.split("_");

                String regex = "\\d+(?:\\.\\d+)?";
                if (split.length == 2 && split[0].equals("recharge") && split[1].matches(regex)) {
                    actionParams.put(key, (String) action.getParams().get(key));
                }
            }

            ArrayList<String> rechargeKeys = new ArrayList<>(actionParams.keySet());
            // Sorted with compareRechargeKeys, so the sheet lists amounts from smallest to
            // largest.
            Collections.sort(rechargeKeys, (str1, str2) -> compareRechargeKeys(str1,str2));

            BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getActivity());
            builder.setTitle(StringResources.Mergeable_Tickets_BottomSheet_Title);

            // A single tinted price icon is shared by every item.
            VectorDrawableCompat menuIcon = VectorDrawableCompat.create(getResources(), DrawableRes.ic_price, null);
            if (menuIcon != null) {
                menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
            }

            // Add every recharge value
            int index = 0;
            for (String rechargeKey : rechargeKeys) {

                String[] split = rechargeKey.split("_");
                // The suffix is divided by 100 without truncation: recharge_500 shows 5 and
                // recharge_250 shows 2.5.
                String value = new BigDecimal(split[1]).movePointLeft(2).stripTrailingZeros().toPlainString();

                String message = String.format(getString(StringResources.Recharge_text), value);
                // The item id is the key's position in rechargeKeys; onRechargeSelected uses that
                // id to find the chosen key.
                builder.addItem(index, menuIcon, message);
                index++;
            }

            builder.setOnMenuItemClickListener((item) -> onRechargeSelected(rechargeKeys, actionParams, ticketId, item));

            // Display the operation sheet
            builder.show();
        }
    }

    // ----------------------------
    // SNACKBARS
    // ----------------------------
    private void showLoginSnackbar() {
        // Empty text and an 8000 ms duration. The visible content is the inflated layout added
        // below.
        Snackbar mSnackbar = Snackbar.make(snackbarContainer, "", 8000);
        FrameLayout layout = (FrameLayout) mSnackbar.getView();

        View mSnackView = getLayoutInflater().inflate(LayoutRes.login_ticket_header, null);
        Button loginButton = mSnackView.findViewById(ViewIds.login_ticket_header_button);

        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), DrawableRes.ic_droppay, null);
        if (icon != null) {
            loginButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        // The login button opens LoginManagerActivity with the login_action extra.
        loginButton.setOnClickListener((loginButtonView) -> openLogin(loginButtonView));

        // Padding is removed, and the custom view is inserted first, so the inflated layout fills
        // the snackbar.
        layout.setPadding(0, 0, 0, 0);
        layout.addView(mSnackView, 0);

        // Anchored to the wallet anchor view only in the main list; inside a bundle no anchor is
        // set.
        if (bundleIdentifier == null) {
            mSnackbar.setAnchorView(ViewIds.wallet_snackbar_ancorView);
        }

        mSnackbar.show();
    }

    private void checkRenewAfterImport(DTTicketDataView ticket) {

        // A purchased ticket prompts login when no user is logged in. With a logged-in user, the
        // first renew operation offers renewal. A ticket that is not purchased shows nothing.
        if (ticket.isPurchased() && !DropTicket.getInstance().isUserLogged()) {
            showLoginSnackbar();
        }

        if (ticket.isPurchased() && DropTicket.getInstance().isUserLogged()) {

            for (DTActionDataView action : ticket.getOperations()) {
                if (action.getAction() != null && action.getAction().equals("renew")) {
                    showRenewSnackbar(action, ticket.getName());
                    return;
                }
            }
        }
    }

    private void showRenewSnackbar(DTActionDataView action, String ticketName) {
        Snackbar mSnackbar = Snackbar.make(snackbarContainer, "", 8000);
        // A tap anywhere on the snackbar opens the subscription configuration for this renew
        // action.
        mSnackbar.getView().setOnClickListener((view) -> renewFromSnackbar(action, view));

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
        View mSnackView = getLayoutInflater().inflate(LayoutRes.custom_snackbar_layout, null);

        TextView textView = mSnackView.findViewById(ViewIds.snackbar_text);
        // The ticket name is formatted into the subscription hint message.
        textView.setText(getString(StringResources.Subscription_Hint_Message, ticketName));

        FloatingActionButton fab = mSnackView.findViewById(ViewIds.snackbar_fab);
        fab.setImageResource(DrawableRes.ic_date_renew);

        layout.setPadding(0, 0, 0, 0);
        layout.addView(mSnackView, 0);

        if (bundleIdentifier == null) {
            mSnackbar.setAnchorView(ViewIds.wallet_snackbar_ancorView);
        }

        mSnackbar.show();
    }

    private void showMergeSnackbar(String ticketInfo) {
        Snackbar mSnackbar = Snackbar.make(snackbarContainer, "", 8000);
        // A tap only dismisses the snackbar.
        mSnackbar.getView().setOnClickListener((view) -> dismissSnackbar(mSnackbar, view));

        FrameLayout layout = (FrameLayout) mSnackbar.getView();
        View mSnackView = getLayoutInflater().inflate(LayoutRes.custom_snackbar_layout, null);

        TextView textView = mSnackView.findViewById(ViewIds.snackbar_text);
        String text = getString(StringResources.Merge_Success_Message);
        // The ticketInfo returned by the merge screen fills the success message.
        text = String.format(text, ticketInfo);
        textView.setText(text);

        FloatingActionButton fab = mSnackView.findViewById(ViewIds.snackbar_fab);
        fab.setImageResource(DrawableRes.ic_merge);

        layout.setPadding(0, 0, 0, 0);
        layout.addView(mSnackView, 0);

        if (bundleIdentifier == null) {
            mSnackbar.setAnchorView(ViewIds.wallet_snackbar_ancorView);
        }

        mSnackbar.show();
    }

    private void showSubscriptionSnackbar() {
        Snackbar mSnackbar = Snackbar.make(snackbarContainer, "", 8000);
        // A tap opens the subscriptions page through openSubscriptions.
        mSnackbar.getView().setOnClickListener((view) -> openSubscriptions(view));

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
        View mSnackView = getLayoutInflater().inflate(LayoutRes.custom_snackbar_layout, null);

        TextView textView = mSnackView.findViewById(ViewIds.snackbar_text);
        textView.setText(StringResources.Subscription_Success_Message);

        FloatingActionButton fab = mSnackView.findViewById(ViewIds.snackbar_fab);
        fab.setImageResource(DrawableRes.ic_date_renew);

        layout.setPadding(0, 0, 0, 0);
        layout.addView(mSnackView, 0);

        if (bundleIdentifier == null) {
            mSnackbar.setAnchorView(ViewIds.wallet_snackbar_ancorView);
        }

        mSnackbar.show();
    }

    /**
     * Open subscriptions page with data retrieved from action
     * @param action renew action
     */
    private void openSubscriptionConfigure(DTActionDataView action) {
        Bundle arguments = new Bundle();
        // Ticket id, name and price come from the action params; the screen's result returns to
        // onSubscriptionResult.
        arguments.putString("ticket_id", (String) action.getParams().get("ticketId"));
        arguments.putString("ticket_title", (String) action.getParams().get("ticketName"));
        arguments.putString("ticket_price", (String) action.getParams().get("ticketPrice"));

        Intent subscriptionIntent = new Intent(getContext(), SubscriptionConfigureActivity.class);
        subscriptionIntent.putExtras(arguments);
        subscriptionLauncher.launch(subscriptionIntent);
    }

    // ----------------------------
    // CHECK-IN ACTIONS
    // ----------------------------
    /**
     * Start a check-in action of the ticket
     * @param ticket where the action should be performed
     * @param preferredOperation action to start, or null for the first available one
     */
    private void showOperationSheet(DTTicketDataView ticket, String preferredOperation) {
        Activity activity = getActivity();
        // Nothing happens when the fragment is detached or has no ticket.
        if (activity == null || ticket == null) {
            return;
        }
        ArrayList<String> availableActions = new ArrayList<>();
        ArrayList<String> actionsDescription = new ArrayList<>();
        HashMap<String, DTActionDataView> actionsMap = new HashMap<>();

        // The two lists get one entry per supported action, in ticket order. actionsMap is keyed
        // by action type, so when a type repeats it keeps only the last action of that type.
        for (DTActionDataView action : ticket.getActions()) {
            switch (action.getAction()) {
                case "nfc":
                    // NFC is offered only when the device reports an NFC adapter.
                    if (NfcHelper.getNfcAdapter(activity) != null) {
                        availableActions.add(action.getAction());
                        actionsDescription.add(action.getDetails());
                        actionsMap.put(action.getAction(), action);
                    }
                    break;
                case "qr":
                case "stop":
                case "manual":
                case "select":
                case "inputs":
                case "keyboard":
                case "startAndStop":
                case "web":
                case "deeplink":
                    availableActions.add(action.getAction());
                    actionsDescription.add(action.getDetails());
                    actionsMap.put(action.getAction(), action);
                    break;
            }
        }

        // When no action is supported, the app's unsupported-action error is shown and no check-in
        // starts.
        if (availableActions.size() == 0) {

            ErrorDialogs.showError(activity, new DTErrorDataView("App", ErrorDialogs.unsupportedActionCode, ""));
            return;
        }

        String operation = preferredOperation;
        // Without a preferred type, the first supported action starts. For example, actions [qr,
        // manual] start qr.
        if (preferredOperation == null) {
            operation = availableActions.get(0);
        }

        startSelectedAction(availableActions, actionsDescription, ticket, operation, activity, actionsMap);
    }

    private void startSelectedAction(ArrayList<String> availableOperations, ArrayList<String> operationsDescription, DTTicketDataView ticket, String action, Activity activity, HashMap<String, DTActionDataView> actionsMap) {

        // Stored before dispatch, because later steps such as handleCheckinCode read it after the
        // input screen or dialog returns.
        selectedAction = actionsMap.get(action);

        switch (action) {
            case "nfc":
                // The NFC screen reports through checkinLauncher to onCheckinResult. It receives
                // the full list of types so the user can switch to another one.
                TicketInputHistory.getInstance().startNfcActivity(getContext(), checkinLauncher, availableOperations, action, operationsDescription);
                break;
            case "stop":
            case "manual":
                // These types collect no input, so the check-in continues at once with a null code
                // map.
                handleCheckinCode(null);
                break;
            case "qr":
                // The scanner starts only after the camera permission is granted.
                requestCameraPermission((granted,context) -> onQrResult(activity, availableOperations, action, operationsDescription, granted, context));
                break;
            case "select":
                TicketInputHistory.getInstance().showOptionsDialog(activity, actionsMap.get(action), (granted, context) -> onSelectResult(granted,context));
                break;
            case "inputs":
                // The inputs screen also reports through checkinLauncher, to onCheckinResult.
                TicketInputHistory.getInstance().startInputActivity(getActivity(), checkinLauncher, ticket, actionsMap.get(action));
                break;
            case "keyboard":
                TicketInputHistory.getInstance().showInputDialog(activity, ticket, actionsMap.get(action), (granted, context) -> onKeyboardResult(granted,context));
                break;
            case "startAndStop":
                // The start-and-stop screen reports through its own launcher, to
                // onStartStopResult.
                TicketInputHistory.getInstance().startStartStopActivity(getContext(), startStopLauncher, ticket, actionsMap.get(action));
                break;
            case "web":
                // Web and deeplink actions open their target and do not go through
                // handleCheckinCode, so no check-in state is set up.
                TicketInputHistory.getInstance().openUrlAndTrack(ticket, actionsMap.get(action), activity);
                break;
            case "deeplink":
                TicketInputHistory.getInstance().openDeeplink(getActivity(), actionsMap.get(action));
                break;
            default:
                break;
        }
    }

    // ----------------------------
    // FRAGMENT
    // ----------------------------

    public boolean shouldInterceptBack() {
        return false;
    }

    public void setPendingIntent(Intent intent) {
        // Keep pending if the fragment is not added yet
        if (intent != null) {
            pendingIntent = intent;
            // When the fragment is not added yet, onStart handles the stored intent later.
            if (isAdded()) {
                consumePendingIntent();
            }
        }
    }

    // ----------------------------
    // Life Cycle
    // ----------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AndroidX requires result launchers to be registered before the fragment is started, so
        // they are all created here.
        transferLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTransferResult);
        subscriptionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSubscriptionResult);
        mergeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMergeResult);
        checkinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCheckinResult);
        startStopLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onStartStopResult);
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuse the view if it was already created
        if (rootView != null) {
            // A reused view keeps its listeners and adapter. The registration below happens once
            // per created view and is undone in onDestroy.
            return rootView;
        }

        DropTicket.getInstance().registerPassbookListener(this);
        DropTicket.getInstance().registerUserListener(this);
        DropTicket.getInstance().registerNotificationListener(this);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes.fragment_wallet, container, false);
        snackbarContainer = rootView.findViewById(ViewIds.wallet_snackbar_container);
        toolbar = rootView.findViewById(ViewIds.wallet_toolbar);

        RelativeLayout layout = rootView.findViewById(ViewIds.wallet_loading_container);
        layout.addView(createView());

        setCallbacks(this);
        refreshLayout = rootView.findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(ColorRes.app_color);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        listView = rootView.findViewById(ViewIds.wallet_list);
        // The LayoutTransition animates changes to the list's child views.
        listView.setLayoutTransition(new LayoutTransition());
        ticketAdapter = new TicketListAdapter();
        listView.setAdapter(ticketAdapter);

        // The adapter reports row taps and row actions to this fragment as its
        // TicketActionListener.
        ticketAdapter.setListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Avoid processing if the fragment is not attached
        if (activity == null) {
            return;
        }

        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }

        setHasOptionsMenu(true);

        // On the first creation the launch intent is read, the loading state is shown and data is
        // requested. Later creations reload only when StoreActivity.sInForeground was raised.
        if (needsSetup) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // The launch intent may carry a deep link. It is handled now if the fragment is
                // added, otherwise in onStart.
                setPendingIntent(intent);

                // Get bundle information if a bundle is opened
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    bundleIdentifier = bundle.getString("bundleIdentifier");
                    bundleName = bundle.getString("bundleName");
                }
            }

            checkinHelper = new FeedbackPlayer(getActivity());
            setState(EmptyStateFragment.LoadState.LOADING);

            // set navigation bar
            TextView main = rootView.findViewById(ViewIds.shop_actionBar_title);
            main.setText(StringResources.Wallet_Title);
            TextView sub = rootView.findViewById(ViewIds.shop_actionBar_subtitle);

            if (bundleName != null) {
                sub.setText(bundleName);
            } else {
                sub.setVisibility(View.GONE);
            }

            if (bundleIdentifier != null) {

                // Remove the bottom padding of the list
                listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), 0);
                // Inside a bundle, locally stored tickets are loaded and the home button is shown.
                // The result arrives in onGetTickets.
                DropTicket.getInstance().getLocalTicketsOfBundle(bundleIdentifier);

                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            } else {

                // In the main list, the bundles are requested without reset, and the result
                // arrives in onGetTicketBundles.
                DropTicket.getInstance().getTicketBundles(false);
            }

            needsSetup = false;
        } else if (StoreActivity.sInForeground) {
            // The flag is lowered so that this reload runs only once per raise.
            StoreActivity.sInForeground = false;
            reloadTickets(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Remove all menu elements to avoid duplicates
        menu.clear();

        // Add the import button only in the main list
        if (bundleIdentifier == null) {

            int menuImportId = importMenuId;
            // Shown as an always-visible toolbar icon. Its id, importMenuId, is checked first in
            // onOptionsItemSelected.
            menu.add(0, menuImportId, 0, StringResources.Import_Action_Button).setIcon(DrawableRes.ic_import_ticket).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // currentBundle is set by onGetTickets, which then invalidates the menu so that the
        // bundle's operations appear.
        if (currentBundle != null) {
            addOperationMenuItems(menu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on every start, so that after a detail screen closes, onStop stops updating
        // again.
        returningFromDetail = false;

        // Active and offline updating run from start to stop. onStop keeps them running when a
        // detail screen was opened from here.
        DropTicket.getInstance().startActiveUpdating();
        DropTicket.getInstance().startOfflineUpdating();

        // there are some pending data to handle
        consumePendingIntent();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Updates are stopped only when this screen was not left for a detail or nested wallet
        // screen.
        if (!returningFromDetail) {
            DropTicket.getInstance().stopActiveUpdating();
            DropTicket.getInstance().stopOfflineUpdating();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again the notification listener that opening a ticket detail had unregistered.
        DropTicket.getInstance().registerNotificationListener(this);

        // Notify the data change to update time
        if (ticketAdapter != null) {
            ticketAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {

        if (checkinHelper != null) {
            checkinHelper.release();
        }
        DropTicket.getInstance().unregisterPassbookListener(this);
        DropTicket.getInstance().unregisterNotificationListener(this);
        DropTicket.getInstance().unregisterUserListener(this);
        // Removes any waiting dialog that is still shown.
        dismissDialog();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == importMenuId) {
            // No dialog is built while the activity is finishing.
            if (getActivity() != null && getActivity().isFinishing()) {
                return super.onOptionsItemSelected(item);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View mLogndialogView = LayoutInflater.from(getActivity()).inflate(LayoutRes.dialog_import, null);

            final MaterialEditText input = mLogndialogView.findViewById(ViewIds.import_input_editext);
            // The validator rejects an empty field with the empty-field message.
            // ImportButtonClickListener checks it before importing.
            input.addValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {
                @Override
                public boolean matches(CharSequence text, boolean isEmpty) {
                    return !isEmpty;
                }
            });

            TextView description = mLogndialogView.findViewById(ViewIds.import_description);
            String sample = UiUtils.getStringResource(StringResources.Import_CodeSample);
            String source = String.format(UiUtils.getStringResource(StringResources.Import_Description), sample);
            SpannableStringBuilder spannable = new SpannableStringBuilder(source);
            // The sample code inside the description is made gray and bold. If the formatted text
            // does not contain the sample, the description is shown unstyled.
            int start = spannable.toString().indexOf(sample);
            if (start >= 0) {
                int end = start + sample.length();
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GRAY);
                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                spannable.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            description.setText(spannable);

            builder.setView(mLogndialogView);
            builder.setTitle(StringResources.Import_Title);
            // The positive button gets no listener here. setupImportDialogButton installs one once
            // the dialog is shown, so a tap with invalid input does not close the dialog, as
            // AlertDialog buttons otherwise do.
            builder.setPositiveButton(StringResources.Import_Action, null);
            builder.setNegativeButton(StringResources.Utils_Cancel, (dialog, which) -> cancelDialog(dialog, which));
            final AlertDialog dialog = builder.create();

            if (dialog.getWindow() != null) {

                // Set before showing, so the dialog window is not adjusted when the keyboard
                // opens.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                // Once the dialog is shown, the show listener installs ImportButtonClickListener
                // on the positive button.
                dialog.setOnShowListener((onShowDialog) -> setupImportDialogButton(dialog, input, onShowDialog));
                dialog.show();

                // Allow the keyboard to be shown for the input
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Keeps the keyboard up for the input field as soon as the dialog appears.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            return super.onOptionsItemSelected(item);
        } else if (id == android.R.id.home) {

            if (getActivity() != null) {
                // The home button, shown only inside a bundle, closes this screen.
                getActivity().finish();
            }

            return super.onOptionsItemSelected(item);
        }

        // Any other id is treated as a bundle operation item from addOperationMenuItems.
        onOperationMenuItem(item);
        return super.onOptionsItemSelected(item);
    }

    private void setupImportDialogButton(final AlertDialog dialog, MaterialEditText input, final DialogInterface dialogInterface) {
        // AlertDialog returns its buttons only after the dialog is shown, which is why this runs
        // from the show listener.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new ImportButtonClickListener(this, input, dialog));
    }

    // ----------------------------
    // DATA
    // ----------------------------
    @Override
    public void onTicketClicked(DTTicketDataView ticket) {

        if (ticket != null) {
            // Stored so that the check-in flow and its callbacks know which ticket is in use.
            currentTicket = ticket;
            showOperationSheet(ticket , null);
        }
    }

    @Override
    public void onHeaderIndexChanged(int index, DTTicketDataView bundleAndTicket) {

        // A bundle without operations goes straight to the delete confirmation.
        if (bundleAndTicket.getOperations().size() == 0) {
            confirmDeleteTicket(bundleAndTicket);
        } else {

            BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getActivity());
            builder.setTitle(bundleAndTicket.getName());

            final SparseArray<Integer> operationsActionsMap = new SparseArray<>();
            ArrayList<DTActionDataView> allowedOperations = new ArrayList<>();

            // Counts only the operations that received an item, so ids run 0..n-1 and match
            // positions in allowedOperations.
            int allowedOperationsSize = 0;
            for(DTActionDataView action : bundleAndTicket.getOperations()) {
                switch (action.getAction()) {
                    case "form": {
                        VectorDrawableCompat menuIcon =  VectorDrawableCompat.create(getResources(), DrawableRes.ic_edit, null);

                        if (menuIcon != null) {
                            menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            builder.addItem(allowedOperationsSize, menuIcon, action.getDetails());
                            operationsActionsMap.put(allowedOperationsSize, menuForm);
                        } else {
                            // continue skips both the add to allowedOperations and the count
                            // increment. This keeps item ids and list positions aligned when an
                            // icon cannot be created.
                            continue;
                        }
                        break;
                    }
                    case "renew": {

                        VectorDrawableCompat menuIcon =  VectorDrawableCompat.create(getResources(), DrawableRes.ic_date_renew, null);

                        if (menuIcon != null) {
                            menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            builder.addItem(allowedOperationsSize, menuIcon, action.getDetails());
                            operationsActionsMap.put(allowedOperationsSize, menuRenew);
                        } else {
                            continue;
                        }
                        break;
                    }
                    case "transfer": {

                        VectorDrawableCompat menuIcon =  VectorDrawableCompat.create(getResources(), DrawableRes.ic_swap_horiz, null);

                        if (menuIcon != null) {
                            menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            builder.addItem(allowedOperationsSize, menuIcon, action.getDetails());
                            operationsActionsMap.put(allowedOperationsSize, menuTransfer);
                        } else {
                            continue;
                        }
                        break;
                    }
                    case "showCarLocation": {

                        VectorDrawableCompat menuIcon =  VectorDrawableCompat.create(getResources(), DrawableRes.ic_service_parking, null);

                        if (menuIcon != null) {
                            menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            builder.addItem(allowedOperationsSize, menuIcon, action.getDetails());
                            operationsActionsMap.put(allowedOperationsSize, menuCarLocation);
                        } else {
                            continue;
                        }
                        break;
                    }
                    case "rechargeStartAndStop": {

                        VectorDrawableCompat menuIcon =  VectorDrawableCompat.create(getResources(), DrawableRes.ic_add, null);

                        // Recharge also needs a non-empty params map before it is offered.
                        if (menuIcon != null && action.getParams() != null && action.getParams().size() > 0) {
                            menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            builder.addItem(allowedOperationsSize, menuIcon, action.getDetails());
                            operationsActionsMap.put(allowedOperationsSize, menuRecharge);
                        } else {
                            continue;
                        }
                        break;
                    }
                    case "buyBack": {

                        VectorDrawableCompat menuIcon =  VectorDrawableCompat.create(getResources(), DrawableRes.ic_refresh, null);

                        if (menuIcon != null) {
                            menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            builder.addItem(allowedOperationsSize, menuIcon, action.getDetails());
                            operationsActionsMap.put(allowedOperationsSize, menuBuyBack);
                        } else {
                            continue;
                        }
                        break;
                    }

                    case "mergeStartAndStop": {

                        VectorDrawableCompat menuIcon =  VectorDrawableCompat.create(getResources(), DrawableRes.ic_merge, null);

                        if (menuIcon != null) {
                            menuIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                            builder.addItem(allowedOperationsSize, menuIcon, action.getDetails());
                            operationsActionsMap.put(allowedOperationsSize, menuMerge);
                        } else {
                            continue;
                        }
                        break;
                    }
                    default:
                        // Unsupported types get no item and no position.
                        continue;
                }

                allowedOperations.add(action);
                allowedOperationsSize++;
            }

            // Delete item is always added
            VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), DrawableRes.ic_delete, null);

            if (icon != null) {
                icon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                // The delete item uses menuDelete as its id, and onOperationChosen checks that id
                // before any position.
                builder.addItem(menuDelete, icon, getString(StringResources.Operation_Delete));
            }

            // which is the id given to addItem and is resolved in onOperationChosen.
            builder.setOnClickListener((dialog, which) -> onOperationChosen(bundleAndTicket, allowedOperations, operationsActionsMap, dialog, which));
            builder.show();
        }
    }

    @Override
    public void onStateChanged(EmptyStateFragment.LoadState newState) {
        switch (newState) {

            case LOADED:
                // After loading, the list shows only when it has rows. An empty list stays hidden
                // so the empty-state view is visible.
                if (ticketAdapter != null && ticketAdapter.getCount() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    ticketAdapter.notifyDataSetChanged();
                } else if (ticketAdapter != null && ticketAdapter.getCount() == 0){
                    listView.setVisibility(View.GONE);
                }
                break;
            case LOADING:
            case NOT_LOADED:
                listView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrimaryAction(int index) {
        // The index comes from the adapter and selects the row in its ticket list.
        DTTicketDataView bundleAndTicket = (DTTicketDataView) ticketAdapter.getTicketList().get(index);

        if (bundleAndTicket != null) {

            // Tickets in transfer
            if (bundleAndTicket.getStatus() == 9) {
                Bundle arguments = new Bundle();

                // Only the first transfer operation is used. With none, nothing opens.
                for(DTActionDataView action : bundleAndTicket.getOperations()) {

                    if (action.getAction().equals("transfer")) {
                        String bundleId = (String) action.getParams().get("bundleId");

                        if (bundleId != null) {
                            arguments.putString("bundleId", bundleId);
                        }

                        Intent transferIntent = new Intent(getContext(), TransferActivity.class);
                        transferIntent.putExtras(arguments);
                        startActivity(transferIntent);
                        return;
                    }
                }
            } else if (bundleAndTicket.getStatus() == 10) {
                // A status of 10 shows only a message dialog with an OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringResources.Transfer_Already_Transferred_Message);
                builder.setPositiveButton(StringResources.Utils_Ok, null);
                builder.show();

            } else if (bundleAndTicket.hasChildren()) {
                // A bundle opens another WalletActivity with the bundleIdentifier and bundleName
                // extras, the keys onViewCreated reads.
                returningFromDetail = true;
                // Bundle tiles
                Intent intent = new Intent(getActivity(), WalletActivity.class);
                Bundle arguments = new Bundle();
                arguments.putString("bundleName", bundleAndTicket.getName());
                arguments.putString("bundleIdentifier", bundleAndTicket.getIdentifier());
                intent.putExtras(arguments);
                startActivity(intent);

            } else if (bundleAndTicket.getStatus() != 6) {
                DropTicket.getInstance().unregisterNotificationListener(this);
                returningFromDetail = true;
                Intent intent = new Intent(getActivity(), WalletTicketDetailActivity.class);
                Bundle arguments = new Bundle();
                arguments.putString("bundleName", bundleAndTicket.getName());
                arguments.putString("bundleIdentifier", bundleAndTicket.getIdentifier());
                intent.putExtras(arguments);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSecondaryAction(int index) {
        // Guards the list lookup. The row then gets the same operations sheet as
        // onHeaderIndexChanged.
        if (listView == null || ticketAdapter.getCount() <= 0 || ticketAdapter.getTicketList() == null) {
            return;
        }

        onHeaderIndexChanged(index, (DTTicketDataView) ticketAdapter.getTicketList().get(index));
    }

    // ----------------------------
    // BUILDER
    // ----------------------------
    @Override
    public String getTitle() {

        // Empty when rows exist, the no-tickets text when there are zero rows, and empty before
        // the adapter exists.
        if (ticketAdapter != null && ticketAdapter.getCount() > 0) {
            return "";
        } else if (ticketAdapter != null && ticketAdapter.getCount() == 0){
            return getString(StringResources.Wallet_EmptyData_ShortDescription_NoTickets);
        } else {
            return "";
        }
    }

    @Override
    public int getTitleVisibility() {
        return View.VISIBLE;
    }

    @Override
    public String getSubtitle() {
        return getString(getEmptyLongDescriptionRes());
    }

    @Override
    public int getSubtitleVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getImageResource(EmptyStateFragment.LoadState loadState) {
        return DrawableRes.emptydata_tickets;
    }

    @Override
    public String getLoadingText() {
        return getString(StringResources.Wallet_Loading);
    }

    @Override
    public int getContainerVisibility(EmptyStateFragment.LoadState loadState) {
        switch (loadState) {
            case LOADED:

                // The empty-state container hides only while loading, or when the load finished
                // with rows.
                if (ticketAdapter != null && ticketAdapter.getCount() > 0) {
                    return View.GONE;
                } else if (ticketAdapter != null && ticketAdapter.getCount() == 0){
                    return View.VISIBLE;
                } else {
                    return View.VISIBLE;
                }
            case NOT_LOADED:
                return View.VISIBLE;
            case LOADING:
                return View.GONE;
            default:
                return View.VISIBLE;
        }
    }

    // ----------------------------
    // DropTicket CALLBACKS
    // ----------------------------

    @Override
    public void onDeleteTicket(DTErrorDataView error, DTTicketDataView ticket) {
        // Rows change only when the error view carries a tag and a ticket is given. The error
        // dialog check and the LOADED state follow in every case.
        if (error != null && error.getTag() != null && ticket != null) {
            // Bundles are removed by onDeleteTicketBundle
            if (ticket.hasChildren()) {
                return;
            }
            ticketAdapter.removeTicket(ticket);

            List tickets = ticketAdapter.getTicketList();
            // Deleting the last ticket inside a bundle closes this screen and asks DropTicket for
            // the local bundle list.
            if (tickets != null && tickets.size() == 0 && bundleIdentifier != null) {

                if (getActivity() != null) {
                    getActivity().finish();
                }

                DropTicket.getInstance().getLocalTicketBundles();
            }
        }

        showErrorIfVisible(error);
        setState(EmptyStateFragment.LoadState.LOADED);
    }

    @Override
    public void onDeleteTicketBundle(DTErrorDataView error, DTTicketDataView bundle) {
        if (error != null && error.getTag() != null && bundle != null) {

            // If the deleted bundle is the one this screen shows, the screen closes; otherwise its
            // row is removed from the list.
            if (bundle.hasChildren() && error.getTag().equals(bundleIdentifier)) {
                // go back from bundleIdentifier detail
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                ticketAdapter.removeTicket(bundle);
            }
        }

        showErrorIfVisible(error);
        setState(EmptyStateFragment.LoadState.LOADED);
    }

    @Override
    public void onGetTicketBundles(DTErrorDataView error, List tickets) {

        DTErrorDataView loadError = null;
        // Bundle lists apply only to the main list. Inside a bundle this callback only sets
        // LOADED.
        if (bundleIdentifier == null) {
            if (error != null) {

                if (listView != null && ticketAdapter != null) {
                    // Rows are replaced even when the error view holds a failure code. The failure
                    // text then goes to showLoaded instead of a plain LOADED state.
                    ticketAdapter.setTickets(tickets);
                }

                if (error.getCode() != DTErrorDataView.getOK()) {
                    loadError = error;
                }
            }

            showErrorIfVisible(error);
        }

        if (loadError != null) {
            String errorText = ErrorDialogs.getErrorText(error);
            showLoaded(errorText);
        } else {
            setState(EmptyStateFragment.LoadState.LOADED);
        }
        // Cleared on every callback, including inside a bundle.
        DTApplication.ticketsRefreshing = false;
    }

    @Override
    public void onGetTickets(DTErrorDataView error, List tickets, DTTicketDataView bundle) {

        DTErrorDataView loadError = null;
        if (bundleIdentifier != null) {
            // Only results tagged with this screen's bundle are used. Other results only reach
            // showErrorIfVisible.
            if (error != null && listView != null && error.getTag().equals(bundleIdentifier)) {

                if (ticketAdapter != null) {
                    ticketAdapter.setTickets(tickets);
                }

                // Stored, and the options menu rebuilt, so that the menu lists this bundle's
                // operations.
                currentBundle = bundle;
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                if (error.getCode() != DTErrorDataView.getOK()) {
                    loadError = error;
                }
            }

            showErrorIfVisible(error);
        }

        if (loadError != null) {
            String errorText = ErrorDialogs.getErrorText(error);
            showLoaded(errorText);
        } else {
            setState(EmptyStateFragment.LoadState.LOADED);
        }
    }

    @Override
    public void onImportTicketBundle(DTErrorDataView error, DTTicketDataView bundle) {

        // Removes the waiting dialog shown by importTicketCode before looking at the result.
        dismissDialogLater();

        if (error != null) {

            // The imported bundle joins the list only in the main list, at its sorted position.
            if (bundle != null && bundleIdentifier == null) {
                ticketAdapter.insertSorted(bundle);
            }

            // Import was successful
            if (error.getCode() == DTErrorDataView.OK) {

                // Offers login or renewal, then logs the vendor event, including the bundle's
                // request channel.
                checkRenewAfterImport(bundle);
                BrazeHelper.logVendorEvent("DT_IMPORT_TICKET_EVENT", bundle.getVendor(), bundle.getVendorCode(), bundle.getRequestChannel());
                importCode = null;
            } else if (importCode != null) {

                // show errors only when importing from dialog or deeplink
                ErrorDialogs.showError(getActivity(), error);
            } else if (error.getCode() == 18002) {
                // Code 18002 is shown even for an import not started from the dialog or a deep
                // link. Other failure codes are not shown in that case.
                ErrorDialogs.showError(getActivity(), error);
            }
        }

        setState(EmptyStateFragment.LoadState.LOADED);
        // Cleared again so that a later import result, not started from the dialog or a deep link,
        // does not show its errors.
        importCode = null;
    }

    @Override
    public void onGetInput(DTErrorDataView error, DTInputDataView input) {}

    @Override
    public void onGetCheckinPreview(DTErrorDataView error, final DTStringDataView preview) {

        // Only a preview for the ticket being checked in is used. Any other result just removes
        // the spinner.
        if (error != null && error.getTag() != null && currentTicket != null && error.getTag().equals(currentTicket.getIdentifier())) {
            if (error.getCode() == DTErrorDataView.getOK()) {

                // A non-empty preview is appended below the confirmation message. Its buttons lead
                // to onCheckinConfirmed or onCheckinCancelled.
                if (preview != null && preview.getValue() != null && !preview.getValue().isEmpty() && getActivity() != null) {
                    String message = UiUtils.getStringResource(StringResources.Ticket_Validate_Message);
                    message = String.format(message, currentTicket.getName()) + "\n" + preview.getValue();

                    UiUtils.showNonCancelableLinkifiedDialog(getActivity(),
                            currentTicket.getActionShortcut(),
                            message,
                            UiUtils.getStringResource(StringResources.Ticket_Validate_ConfirmButton),
                            UiUtils.getStringResource(StringResources.Utils_Cancel),
                            this::onCheckinConfirmed,
                            this::onCheckinCancelled);
                    return;
                }
            }
            else if (error.getCode() == DTErrorDataView.DT_ERROR_CHECKIN_INPUT_INVALID) {

                // Invalid input ends the check-in: the spinner is removed and the error is shown.
                dismissDialogLater();
                ErrorDialogs.showError(getActivity(), error);
                return;
            }

            // An OK preview with no text, or a failure code other than invalid input, sends the
            // check-in without asking.
            performCheckin();
        } else {

            dismissDialogLater();
        }
    }

    @Override
    public void onEndSynchronization(DTErrorDataView error) {}

    @Override
    public void onUpdateTicketBundle(DTErrorDataView error, DTTicketDataView bundle) {

        // Update caused by a check-in of the current ticket or of a deep link
        boolean fromCheckin = (currentTicket != null &&
                (error != null && currentTicket.getIdentifier() != null &&
                        currentTicket.getIdentifier().equals(error.getTag())))
                || (error != null && deepLinkCheckinIdentifier != null && deepLinkCheckinIdentifier.equals(error.getTag()));

        // Remove spinner
        if (fromCheckin) {
            dismissDialogLater();
            // Cleared once matched, so a later update for the same ticket is not treated as a
            // check-in.
            deepLinkCheckinIdentifier = null;
        }

        // Update ticket in current list
        if (error != null && error.getCode() != DTErrorDataView.OK) {
            // Failures are shown only for check-in updates; errors from other updates stay silent.
            if (fromCheckin) {
                ErrorDialogs.showError(getActivity(), error);
            }
        } else if (bundle != null && ticketAdapter != null) {

            // Play feedback
            if (fromCheckin && checkinPending) {

                // Vibrate and play beep
                checkinHelper.playBeep();
                checkinHelper.vibrate();

                // Clearing this state ends the check-in flow. For example, a deep-link check-in on
                // ticket T with currentTicket null still counts, because deepLinkCheckinIdentifier
                // equals the tag T. The beep plays there too, since performCheckinAction raised
                // checkinPending.
                currentTicket = null;
                checkinCodeMap = null;
                checkinPending = false;

            }

            // Reload the tickets list if the updated bundle is the one currently shown
            if (currentBundle != null && currentBundle.getIdentifier().equals(bundle.getIdentifier())) {
                // Inside the shown bundle, the stored bundle is replaced and its tickets are
                // reloaded from local storage. onGetTickets then refreshes the rows, and the menu
                // is rebuilt.
                currentBundle = bundle;
                bundleIdentifier = bundle.getIdentifier();

                DropTicket.getInstance().getLocalTicketsOfBundle(currentBundle.getIdentifier());

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                return;
            }
            
            // a bundle the main list does not hold yet (another of those one purchase issued) joins it
            if (!ticketAdapter.updateTicket(bundle) && bundleIdentifier == null) {
                // updateTicket returning false means no row held the bundle. Inside a bundle, such
                // an update is dropped.
                ticketAdapter.insertSorted(bundle);
            }
        }
    }

    @Override
    public void onScheduleNotification(DTNotificationDataView notification, DTTicketDataView ticket) {
        if (notification != null && ticket != null) {
            // The fragment itself is passed to NotificationScheduler together with the
            // notification and the ticket.
            NotificationScheduler.getInstance().scheduleNotification(this, notification, ticket);
        }
    }

    @Override
    public void onCancelNotification(DTNotificationDataView identifier, DTTicketDataView ticket) {

        // Also removes any waiting dialog, before the notification is cancelled.
        dismissDialogLater();

        if (identifier != null && ticket != null) {
            NotificationScheduler.getInstance().cancelNotification(identifier, ticket);
        }
    }

    @Override
    public void onUserModeChanged(DTUserDataView.DTUserMode mode, DTUserDataView.DTUserMode oldMode) {
        // A change of user mode reloads the list with reset.
        reloadTickets(true);
    }

    @Override
    public void onGetTransfer(DTErrorDataView error, DTTransferDataView transfer) {}

    @Override
    public void onGetTicket(DTErrorDataView error, DTTicketDataView ticket) {}

    @Override
    public void onGetTicketBundle(DTErrorDataView error, DTTicketDataView bundle) {}

    @Override
    public void onGetUser(DTErrorDataView error, DTUserDataView user) {}
}
