/*
 * Runs a store purchase for one product, from creating the transaction to handing off to a payment
 * channel. onViewCreated registers this fragment as a transaction listener and asks DropTicket to
 * create a transaction for the "bundleId" extra; onCreateTransaction then fills InputsPaymentForm
 * through populateForm. Form edits (quantity, coupon) go out through updateTransaction2 and come
 * back in onUpdateTransaction, which calls refreshForm. Submitting the form calls
 * closeTransaction2, and onCloseTransaction either opens a free transaction directly or sends
 * dispatchPayment to the SMS, web, bank or DP Connect flow by the channel's action string. The
 * transaction field holds the latest server copy and every step reads it.
 */
package com.lantadex.dropticket.store.shop.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.store.shop.filter.form.InputsPaymentForm;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTConnectDataView;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTransactionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.braze.BrazeHelper;
import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.inputhistory.TicketInputHistory;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.search.TextFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PaymentFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyStateCallbacks, DropTicket.TransactionListener, DropTicket.ConnectListener {

    /**
     * Set as the activity's support action bar in onViewCreated, so it must be found in
     * onCreateView first.
     */
    private Toolbar toolbar;

    /**
     * Shows the transaction summary once populateForm runs.
     */
    private TextView subtitleView;

    /**
     * Points at the spinner inside the coupon dialog, not at the fragment's loading container.
     * showCouponDialog sets it each time the dialog opens, and onCouponConfirm and onCouponClear
     * toggle it.
     */
    private View progressView;

    /**
     * Stays null until onCreateView runs; every form method below assumes it is set.
     */
    private InputsPaymentForm paymentForm = null;

    /**
     * Error from a failed creation, read by the empty-state callbacks. getSubtitle sets it back to
     * null after its text is read, which changes what getImageResource and getContainerVisibility
     * return afterwards.
     */
    private DTErrorDataView error;

    /**
     * Extra request parameters taken from the launching intent. They are sent with the creation
     * call and then merged into the inputs of every close and update call until finishTransaction
     * or onSmsPaymentSuccess drops them.
     */
    private HashMap extraParams;

    /**
     * Action string of the chosen payment channel, such as "web"; null means nothing has been
     * chosen yet and submitSelectedChannel refuses to go on.
     */
    private String selectedChannel;

    /**
     * Latest transaction returned by create, update or close; each response replaces it.
     */
    private DTTransactionDataView transaction;

    /**
     * Daemon timer for the quantity debounce. populateForm creates it only when the quantity
     * selector exists, and that is the only case where onInputChanged reaches the "count" branch
     * that cancels it.
     */
    private Timer timer;

    /**
     * Launcher for the SMS payment screen; its result comes back in onSmsResult.
     */
    private ActivityResultLauncher resultLauncher;

    /**
     * Preference key under which the last used payment method is stored; null when the transaction
     * offers only one channel.
     */
    private String methodHistoryKey;

    /**
     * Inputs shown in the configuration group: the transaction's own inputs plus the quantity
     * selector added by populateForm. refreshForm edits these same objects in place.
     */
    private List inputs = new ArrayList<>();

    /**
     * Maps each supported channel action to the icon the form shows next to it. The keys match the
     * cases in dispatchPayment and submitSelectedChannel.
     */
    private final HashMap channelIcons = new HashMap() {{
        put("droppaySms", DrawableRes.ic_phone_credit);
        put("web", DrawableRes.ic_credit_card);
        put("dpbank", DrawableRes.ic_droppay);
        put("dpconnect", DrawableRes.ic_service_museum);
    }};

    // <editor-fold defaultstate="collapsed" desc="Other callbacks">

    @Override
    public void onStateChanged(EmptyStateFragment.LoadState state) {

    }

    /**
     * Shows the no-connection image only for an "Api" error whose code is no-connection or
     * internal error; any other case, including no error, gets the shop image.
     */
    @Override
    public int getImageResource(EmptyStateFragment.LoadState state) {

        if (error != null && error.getDomain().equals("Api") && (error.getCode() == DTErrorDataView.DT_ERROR_NO_CONNECTION || error.getCode() == DTErrorDataView.DT_INTERNAL_ERROR))
            return DrawableRes.emptydata_no_connection;

        return DrawableRes.emptydata_shop;
    }

    @Override
    public String getLoadingText() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getTitleVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getSubtitleVisibility() {
        return View.VISIBLE;
    }

    /**
     * Reading the subtitle consumes the stored error: the first call returns its text and clears
     * it, so later calls return an empty string.
     */
    @Override
    public String getSubtitle() {

        String errorText = ErrorDialogs.getErrorText(error);
        if (errorText != null) {
            error = null;
            return errorText;
        }
        return "";
    }

    /**
     * During NOT_LOADED and LOADING the container is hidden; once LOADED it shows only while an
     * error is stored, and any other state shows it.
     */
    @Override
    public int getContainerVisibility(EmptyStateFragment.LoadState state) {
        switch (state) {
            case NOT_LOADED:
            case LOADING:
                return View.GONE;
            case LOADED:

                if (error != null)
                    return View.VISIBLE;
                else
                    return View.GONE;
            default:
                return View.VISIBLE;
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onGetWizardStatus(DTErrorDataView dtErrorDataView, DTStringDataView dtStringDataView) {

    }

    @Override
    public void onGetConnects(DTErrorDataView dtErrorDataView, List list) {

    }

    @Override
    public void onGetConnect(DTErrorDataView dtErrorDataView, DTConnectDataView dtConnectDataView) {

    }

    @Override
    public void onCreateConnect(DTErrorDataView dtErrorDataView, DTConnectDataView dtConnectDataView) {

    }

    @Override
    public void onDeleteConnect(DTErrorDataView dtErrorDataView, String s) {

    }

    @Override
    public void onReadyToCreateConnect() {

    }

    // </editor-fold>

    //<editor-fold desc="DPConnect events">

    @Override
    public void onAuthorizeConnect(DTErrorDataView dtErrorDataView) {

        // The loading dialog was opened in authorizeConnect and is closed whatever the result.
        dismissDialogLater();

        // On success the connect listener is no longer needed, and the app opens its own
        // "<scheme>://transaction/<id>" link for the current transaction. Any other result,
        // including a null error, goes to the error dialog.
        if (dtErrorDataView != null && dtErrorDataView.getCode() == DTErrorDataView.getOK()) {
            DropTicket.getInstance().unregisterConnectListener(this);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.getDefault(), "%s://transaction/%s", DTApplication.getAppContext().getString(StringResources.scheme_dropticket), this.transaction.getIdentifier()))));
        } else
            ErrorDialogs.showError(getActivity(), dtErrorDataView);
    }

    //</editor-fold>

    //<editor-fold desc="Utils">

    private String buildMethodHistoryKey(List actions) {

        // Builds a key from the sorted, comma-joined actions of the channels, so the same set of
        // channels gives the same key whatever order the server sends them in. The outer loop is
        // an insertion sort: pos counts the keys already placed that sort before the new one. For
        // "web", "dpbank", "droppaySms" the list grows as [web], then [dpbank, web], then [dpbank,
        // droppaySms, web], and toString gives "[dpbank, droppaySms, web]". An equal key is not
        // counted, so a duplicate is placed before its twin.
        ArrayList methodKeys = new ArrayList<>();

        if (actions.size() > 1) {

            ArrayList actionKeys = new ArrayList<>();

            // Generate action keys
            for (DTActionDataView action : (List<DTActionDataView>) actions)
                actionKeys.add(action.getAction());

            for (String key : (ArrayList<String>) actionKeys) {
                int pos = 0;
                for (String methodKey : (ArrayList<String>) methodKeys)
                    if (key.compareTo(methodKey) > 0)
                        ++pos;

                methodKeys.add(pos, key);
            }

            return methodKeys.toString();
        }

        // With zero or one channel there is no choice to remember, so no key is made.
        return null;
    }

    private void authorizeConnect(DialogInterface dialog, int which) {

        // Saves the product and channel before leaving the fragment, the same way the bank, web
        // and free paths do.
        PaymentLauncher.getInstance().storePaymentContext(transaction.getProductIdentifier(), transaction.getPaymentChannel().getAction());

        // Shows the loading dialog until onAuthorizeConnect dismisses it.
        showDialogLater("");
        String url = transaction.getAction();
        final String token = (String) transaction.getPaymentChannel().getParams().get("payToken");
        // The listener must be registered before the authorize call so that the result reaches
        // onAuthorizeConnect.
        DropTicket.getInstance().registerConnectListener(this);
        DropTicket.getInstance().authorizeDPConnectPurchase(url, token);
    }

    @SuppressWarnings("ConstantConditions")
    private void handleDpConnect() {

        // Without an action URL or a channel there is nothing to authorize, so no dialog is shown.
        if (transaction == null || transaction.getAction() == null || transaction.getPaymentChannel() == null)
            return;

        final PaymentFragment fragment = this;
        // Asks the user to confirm the purchase with the transaction summary; only the Buy button
        // goes on to authorizeConnect.
        UiUtils.showNonCancelableLinkifiedDialog(getActivity(),
                getString(StringResources.Payment_With_DP_Connect_Alert_Title),
                getString(StringResources.Payment_With_DP_Connect_Alert_Message, transaction.getSummary()),
                getString(StringResources.Utils_Buy), getString(StringResources.Utils_Cancel),
                (dialog, which) -> fragment.authorizeConnect(dialog, which), null);
    }

    private void onSmsResult(ActivityResult result) {

        // A successful SMS payment is committed. Otherwise the activity is closed only when SMS
        // was the only channel, since the form would have no other method left; with more channels
        // the user stays on the form.
        if (result.getResultCode() == Activity.RESULT_OK)
            onSmsPaymentSuccess();
        else if (transaction != null && transaction.getPayChannels() != null && transaction.getPayChannels().size() == 1) {
            finishTransaction();
        }
    }

    private void onCouponConfirm(MaterialEditText input, DialogInterface dialog, int which) {

        // The validator added in showCouponDialog rejects empty text, so an empty field keeps the
        // dialog's data unchanged.
        if (!input.validate())
            return;

        String value = null;

        if (input.getText() != null)
            value = input.getText().toString();

        if (value == null || value.isEmpty())
            return;

        // Shows the dialog spinner while the new coupon is applied, and locks the field so it
        // cannot be edited during that time.
        progressView.setVisibility(View.VISIBLE);
        paymentForm.setCouponValue(value, true);
        input.setEnabled(false);
        dialog.cancel();
    }

    private void onCouponClear(DialogInterface dialog, int which) {

        // Clears the coupon only when one is set, so closing an empty dialog triggers nothing.
        if (!paymentForm.getCouponValue().isEmpty())
            paymentForm.setCouponValue("", true);

        progressView.setVisibility(View.GONE);

        dialog.cancel();
    }

    private void openDpBank() {

        // The bank flow needs a non-empty transaction identifier.
        if (transaction == null || transaction.getIdentifier() == null || transaction.getIdentifier().length() == 0)
            return;

        PaymentLauncher.getInstance().storePaymentContext(transaction.getProductIdentifier(), transaction.getPaymentChannel().getAction());

        String bankUrl = transaction.getAction();
        if (bankUrl != null && bankUrl.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bankUrl));
            // A fragment that is no longer attached throws IllegalStateException from
            // startActivity; in that case the transaction is abandoned and the activity is closed.
            try {
                startActivity(intent);
            }catch (IllegalStateException e) {
                finishTransaction();
            }
        }
    }

    private void openWebPayment() {

        if (transaction == null || transaction.getAction() == null)
            return;

        PaymentLauncher.getInstance().storePaymentContext(transaction.getProductIdentifier(), transaction.getPaymentChannel().getAction());

        String url = transaction.getAction();

        DTActionDataView paymentChannel = transaction.getPaymentChannel();

        if (paymentChannel == null)
            return;

        Map<String, String> params = paymentChannel.getParams();

        boolean createWallet = false;

        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
        // other value leaves createWallet false.
        if (params != null && params.containsKey("createWallet"))
            createWallet = Boolean.parseBoolean(params.get("createWallet"));

        if (getActivity() != null)
            UiUtils.openPaymentUrl(getActivity(), url, createWallet);
    }

    private void sendSmsPayment() {

        DTActionDataView paymentChannel = this.transaction.getPaymentChannel();
        if (paymentChannel == null)
            return;

        // The channel params supply the message prefix and the number the SMS is sent to.
        String alias = (String) paymentChannel.getParams().get("alias");
        String shortCode = (String) paymentChannel.getParams().get("shortCode");

        // Builds a space-separated message: alias, the value of each general input, the value of
        // each payment input, then the transaction identifier. With alias "PAY", one input value
        // "AB123" and identifier "T9" the message is "PAY AB123 T9". Values within each map follow
        // HashMap iteration order.
        StringBuilder sb = new StringBuilder();
        sb.append(alias);

        // User inputs
        HashMap<String, String> userInput = paymentForm.getUserInputsData();
        if (userInput != null) {
            for (String input : userInput.values())
                sb.append(" ").append(input);
        }

        HashMap<String, String> userInputPayment = paymentForm.getUserInputsPaymentData();
        if (userInputPayment != null) {
            for (String input : userInputPayment.values())
                sb.append(" ").append(input);
        }

        String transactionIdentifier = transaction.getIdentifier();
        if (transactionIdentifier != null && transactionIdentifier.length() > 0)
            sb.append(" ").append(transactionIdentifier);

        Bundle bundle = new Bundle();
        bundle.putString("smsShortCode", shortCode);
        bundle.putString("smsMessage", sb.toString());
        // Tells the SMS screen whether the user can fall back to another method.
        bundle.putBoolean("hasMoreBuyMethods", transaction.getPayChannels().size() > 1);

        resultLauncher.launch(new Intent(getActivity(), PaymentWithSMSActivity.class).putExtras(bundle));
    }

    private void dispatchPayment() {

        // Without a channel there is nothing to dispatch, so only the loading dialog is closed.
        if (transaction == null || transaction.getPaymentChannel() == null) {
            dismissDialogLater();
            return;
        }

        // Each case matches a key in channelIcons and a case in submitSelectedChannel. The DP
        // Connect case shows its confirmation dialog and closes the loading dialog at once,
        // because its own loading dialog only starts when the user confirms.
        switch (transaction.getPaymentChannel().getAction()) {
            case "droppaySms":
                sendSmsPayment();
                break;
            case "web":
                openWebPayment();
                break;
            case "dpbank":
                openDpBank();
                break;
            case "dpconnect":
                handleDpConnect();
                dismissDialogLater();
                break;

            default:
                dismissDialogLater();
                break;
        }
    }

    /**
     * Ends the purchase: closes the loading dialog, drops the extra parameters, stops listening
     * for transaction events and closes the host activity if it is still attached.
     */
    private void finishTransaction() {

        dismissDialogLater();

        if (extraParams != null)
            extraParams.clear();
        extraParams = null;

        DropTicket.getInstance().unregisterTransactionListener(this);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onSmsPaymentSuccess() {

        // Confirms the SMS payment with DropTicket; the result goes to the shared application
        // listener, not to this fragment.
        if (transaction != null)
            DropTicket.getInstance().commitPaymentAction("droppaySms", transaction.getProductIdentifier(), transaction.getIdentifier(), null, DTApplication.commitListener);

        dismissDialogLater();

        if (extraParams != null)
            extraParams.clear();

        extraParams = null;

        DropTicket.getInstance().unregisterTransactionListener(this);

        // Opens the app's wallet screen through its own URL scheme; if the fragment is detached
        // the exception is ignored and nothing opens.
        final String scheme = DTApplication.getAppContext().getResources().getString(StringResources.scheme_dropticket);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.getDefault(), "%s://wallet", scheme)));
        try {
            startActivity(intent);
        }catch (IllegalStateException e) {}
    }

    private void submitSelectedChannel() {

        // Nothing chosen yet: the user is told to pick a method and no request is sent.
        if (selectedChannel == null) {
            UiUtils.showTextDialog(getActivity(), getString(StringResources.error_payChannel_no_paymentMethod_choose_message));
            return;
        }

        // Only the four channels that dispatchPayment can handle go on to close the transaction;
        // any other channel ends the purchase after the message.
        switch (selectedChannel) {
            case "droppaySms":
            case "web":
            case "dpbank":
            case "dpconnect":

                closeTransaction2();

                break;
            default:
                UiUtils.showTextDialog(getActivity(), getString(StringResources.error_payChannel_not_supported_message));
                finishTransaction();
                break;
        }
    }

    /**
     * Result of closeTransaction2.
     */
    @Override
    public void onCloseTransaction(DTErrorDataView dtErrorDataView, DTTransactionDataView dtTransactionDataView) {

        // Dismisses the "buying" dialog opened in closeTransaction2 before any branch runs.
        dismissDialogLater();

        // A success code without a transaction is turned into an internal API error so it follows
        // the error path below.
        if (dtErrorDataView != null && dtErrorDataView.getCode() == DTErrorDataView.OK) {
            if (dtTransactionDataView != null) {
                transaction = dtTransactionDataView;

                // A free transaction needs no payment: the listener is dropped and the app's
                // transaction link opens directly.
                if (dtTransactionDataView.isFree()) {
                    PaymentLauncher.getInstance().storePaymentContext(transaction.getProductIdentifier(), transaction.getPaymentChannel().getAction());
                    DropTicket.getInstance().unregisterTransactionListener(this);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.getDefault(), "%s://transaction/%s", DTApplication.getAppContext().getString(StringResources.scheme_dropticket), dtTransactionDataView.getIdentifier()))));
                } else {
                    dispatchPayment();
                }
                return;
            } else {
                dtErrorDataView = new DTErrorDataView("Api", DTErrorDataView.DT_INTERNAL_ERROR, null);
            }
        }

        // Errors are shown in a dialog while the fragment is attached and as a toast otherwise.
        // Only a null error reaches finishTransaction.
        if (dtErrorDataView != null && dtErrorDataView.getCode() != DTErrorDataView.getOK()) {

            String errorMessage = ErrorDialogs.getErrorText(dtErrorDataView);

            if (getActivity() != null)
                UiUtils.showTextDialog(getActivity(), errorMessage);
            else
                Toast.makeText(DTApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else
            finishTransaction();
    }

    //</editor-fold>

    //<editor-fold desc="Inputs methods">

    private void closeTransaction2() {

        // Keeps the "buying" dialog up until onCloseTransaction dismisses it.
        String totalLabel = UiUtils.getStringResource(StringResources.Provider_Buying);
        showDialogLater(totalLabel);

        HashMap<String, String> inputs = paymentForm.getUserInputsData();
        HashMap<String, String> inputsPayment = paymentForm.getUserInputsPaymentData();
        HashMap<String, String> coupon = new HashMap<>();
        HashMap<String, String> consent = new HashMap<>();

        // Extra parameters are merged into the general inputs, and the chosen channel is put
        // afterwards, so it replaces any "channel" key that came from the extras.
        if (extraParams != null)
            inputs.putAll(extraParams);

        if (selectedChannel != null)
            inputs.put("channel", selectedChannel);

        // The coupon map stays empty when no coupon is set.
        if (!paymentForm.getCouponValue().isEmpty())
            coupon.put("coupon", paymentForm.getCouponValue());

        // Both consent values are always sent, whatever the form returns.
        consent.put("termsAndConditions", paymentForm.getPrivacyData());
        consent.put("corporateDataSharing", paymentForm.getCorporateData());

        // Parameters of the chosen channel, sent only when the form has a choice.
        Map<String, String> actionParams = null;
        if (paymentForm.getChoosedAction() != null)
            actionParams = paymentForm.getChoosedAction().getParams();

        // The response arrives in onCloseTransaction.
        DropTicket.getInstance().closeTransaction(transaction.getIdentifier(), inputs, actionParams, coupon, inputsPayment, consent);
    }

    /**
     * Builds the same inputs, extras, channel, coupon and consent as closeTransaction2 but without
     * channel parameters, and asks for an update instead of a close. The response arrives in
     * onUpdateTransaction, which rebuilds the form through refreshForm.
     */
    private void updateTransaction2() {

        String totalLabel = "";
        showDialogLater(totalLabel);

        HashMap<String, String> inputs = paymentForm.getUserInputsData();
        HashMap<String, String> inputsPayment = paymentForm.getUserInputsPaymentData();
        HashMap<String, String> coupon = new HashMap<>();
        HashMap<String, String> consent = new HashMap<>();

        if (extraParams != null)
            inputs.putAll(extraParams);

        if (selectedChannel != null)
            inputs.put("channel", selectedChannel);

        if (!paymentForm.getCouponValue().isEmpty())
            coupon.put("coupon", paymentForm.getCouponValue());

        consent.put("termsAndConditions", paymentForm.getPrivacyData());
        consent.put("corporateDataSharing", paymentForm.getCorporateData());

        DropTicket.getInstance().updateTransaction(transaction.getIdentifier(), inputs, coupon, inputsPayment, consent);
    }

    private void populateForm() {

        // A transaction without channels cannot be paid, so the form stays invisible.
        if (transaction == null || transaction.getPayChannels().size() == 0)
            return;

        subtitleView.setText(transaction.getSummary());

        // Shortcut: when SMS is the only channel, nothing needs to be filled in and the quantity
        // is 1, the form is skipped and the SMS payment is started at once.
        if (transaction.getPayChannels().size() == 1 && transaction.getPayChannels().get(0).getAction().equals("droppaySms") && transaction.getInputs().isEmpty() && transaction.getQuantity() == 1) {
            selectedChannel = "droppaySms";
            submitSelectedChannel();
        } else {

            // Create the inputs for the purchase
            HashMap<String, DTGroupInputDataView> dynamicDetails = new HashMap<>();

            // For each channel, the inputs of the first group of its container become that
            // channel's receipt details, keyed by action. A channel without such inputs still gets
            // an empty group.
            for (DTActionDataView action : transaction.getPayChannels()) {

                DTGroupInputDataView paymentMethodsGroup = new DTGroupInputDataView();

                if (action.getContainer() != null && action.getContainer().getGroups() != null && action.getContainer().getGroups().get(0) != null && action.getContainer().getGroups().get(0).getInputs() != null && !action.getContainer().getGroups().get(0).getInputs().isEmpty()) {
                    paymentMethodsGroup.setHeaderDetails(UiUtils.getStringResource(StringResources.Payment_ObtainReceipt));
                    paymentMethodsGroup.setInputs(action.getContainer().getGroups().get(0).getInputs());
                }

                dynamicDetails.put(action.getAction(), paymentMethodsGroup);
            }

            inputs = transaction.getInputs();

            if (inputs == null)
                inputs = new ArrayList<>();

            List<DTInputDataView> quantityInputs = new ArrayList<>();

            // Create quantity selector
            if (transaction.getMaxQuantity() > 1) {

                // Create the quantity inputs for the purchase
                DTInputDataView quantityInputData = new DTInputDataView();
                quantityInputData.setName("quantity");
                quantityInputData.setDetails(UiUtils.getStringResource(StringResources.Payment_Quantity));
                quantityInputData.setExample(quantityInputData.getDetails());
                quantityInputData.setType("count");
                quantityInputData.setIcon("quantity");
                quantityInputData.setRequired(true);
                quantityInputData.setEditable(true);
                quantityInputData.setCacheable(false);

                HashMap<String, String> quantityParams = new HashMap<>();
                quantityParams.put("min", String.valueOf(1));
                quantityParams.put("max", String.valueOf(transaction.getMaxQuantity()));
                quantityInputData.setValue(String.valueOf(transaction.getQuantity()));

                quantityInputData.setParams(quantityParams);

                quantityInputs.add(quantityInputData);
                inputs.addAll(quantityInputs);

                // Created here because the "count" branch of onInputChanged cancels the timer
                // before making a new one.
                timer = new Timer("quantityTimer", true);
            }

            ArrayList<DTGroupInputDataView> groups = new ArrayList<>();
            DTGroupInputDataView inputGroup = new DTGroupInputDataView();

            // The configuration group is added only when there is at least one input, so a
            // purchase with no inputs shows no configuration header.
            if (!inputs.isEmpty()) {
                inputGroup.setHeaderDetails(UiUtils.getStringResource(StringResources.Payment_Configure));
                inputGroup.setInputs(inputs);
                groups.add(inputGroup);
            }

            final DTContainerInputDataView container = new DTContainerInputDataView();
            container.setGroups(groups);

            paymentForm.setVisibility(View.VISIBLE);
            paymentForm.resetInputs();
            paymentForm.setContainerData(container);
            paymentForm.setPayments(transaction.getPayChannels(), dynamicDetails, channelIcons);

            // Reads back the method stored for this set of channels so the form can preselect it;
            // skipped when there is only one channel.
            methodHistoryKey = buildMethodHistoryKey(transaction.getPayChannels());
            if (methodHistoryKey != null) {
                String methodHistory = TicketInputHistory.getInstance().getHistoryValue("DTUserPreferences", methodHistoryKey);
                paymentForm.setPaymentMethodHistory(methodHistory);
            }

            String corporateHistory = TicketInputHistory.getInstance().getHistoryValue("DTUserPreferences", "corporateData");
            paymentForm.setCorporateDataHistory(corporateHistory);

            // A coupon code from the server fills the coupon field; otherwise the field shows the
            // default hint. Non-empty coupon details then replace that hint.
            final String couponCode = transaction.getParams() != null ? (String) transaction.getParams().get("couponCode") : null;
            if (couponCode != null)
                paymentForm.setCouponValue(couponCode, false);
            else
                paymentForm.setCouponDetails(getString(StringResources.Coupon_Hint));

            if (transaction.getParams() != null && transaction.getParams().get("couponDetails") != null && !((String) transaction.getParams().get("couponDetails")).isEmpty())
                paymentForm.setCouponDetails((String) transaction.getParams().get("couponDetails"));

            // The original price is shown only when it differs from the current price, for example
            // when a discount applies.
            if (transaction.getFormattedOriginalPrice() != null && !transaction.getFormattedPrice().equals(transaction.getFormattedOriginalPrice()))
                paymentForm.setOriginalPrice(transaction.getFormattedOriginalPrice());
            else
                paymentForm.setOriginalPrice(null);

            paymentForm.setPrice(transaction.getFormattedPrice());
        }
    }

    /**
     * Rebuilds the form after an update, keeping the channel list and method history set up by
     * populateForm.
     */
    private void refreshForm() {

        // Updates the quantity input in place with the new quantity and bounds, and swaps the
        // debounce timer for a new one.
        if (transaction.getMaxQuantity() > 1) {
            for (DTInputDataView inputDataView : (List<DTInputDataView>) inputs) {
                if (inputDataView.getName().equals("quantity")) {

                    HashMap<String, String> quantityParams = new HashMap<>();
                    quantityParams.put("min", String.valueOf(1));
                    quantityParams.put("max", String.valueOf(transaction.getMaxQuantity()));
                    inputDataView.setValue(String.valueOf(transaction.getQuantity()));
                    inputDataView.setParams(quantityParams);

                    if (timer != null)
                        timer.cancel();
                    timer = new Timer("quantityTimer", true);
                    break;
                }
            }
        }

        ArrayList<DTGroupInputDataView> groups = new ArrayList<>();
        DTGroupInputDataView inputGroup = new DTGroupInputDataView();

        if (!inputs.isEmpty()) {
            inputGroup.setHeaderDetails(UiUtils.getStringResource(StringResources.Payment_Configure));
            inputGroup.setInputs(inputs);
            groups.add(inputGroup);
        }

        final DTContainerInputDataView container = new DTContainerInputDataView();
        container.setGroups(groups);

        paymentForm.setContainerData(container);

        // The coupon code is set only when the server returns one; the field is not cleared
        // otherwise.
        if (transaction.getParams() != null) {
            String couponCode = (String) transaction.getParams().get("couponCode");
            if (couponCode != null)
                paymentForm.setCouponValue(couponCode, false);
        }

        // Unlike populateForm, details are chosen first and the hint is the fallback, so empty
        // details always bring back the hint.
        if (transaction.getParams() != null && transaction.getParams().get("couponDetails") != null && !((String) transaction.getParams().get("couponDetails")).isEmpty())
            paymentForm.setCouponDetails((String) transaction.getParams().get("couponDetails"));
        else
            paymentForm.setCouponDetails(getString(StringResources.Coupon_Hint));

        if (transaction.getFormattedOriginalPrice() != null && !transaction.getFormattedPrice().equals(transaction.getFormattedOriginalPrice()))
            paymentForm.setOriginalPrice(transaction.getFormattedOriginalPrice());
        else
            paymentForm.setOriginalPrice(null);

        paymentForm.setPrice(transaction.getFormattedPrice());

    }

    private void showCouponDialog(String price) {

        // Falls back to the application context when the fragment has no context.
        Context context = getContext();
        if (context == null)
            context = DTApplication.getAppContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(getActivity()).inflate(LayoutRes.dialog_import, null);

        // Takes over the progressView field, so the coupon callbacks toggle this dialog's spinner.
        progressView = view.findViewById(ViewIds.import_progress);
        progressView.setVisibility(View.GONE);

        MaterialEditText input = view.findViewById(ViewIds.import_input_editext);
        input.setEnabled(true);
        input.setHint(StringResources.Coupon_Alert_Hint);
        input.setFloatingLabelText(null);

        // Prefills the field with the current coupon and puts the cursor at its end.
        if (!paymentForm.getCouponValue().isEmpty()) {
            input.setText(paymentForm.getCouponValue());
            input.setSelection(paymentForm.getCouponValue().length());
        }

        // Rejects an empty field with the "empty field" message; onCouponConfirm stops while this
        // fails.
        input.addValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {

            @Override
            public boolean matches(CharSequence text, boolean isEmpty) {
                return !isEmpty;
            }
        });

        TextView description = (TextView) view.findViewById(ViewIds.import_description);
        description.setText(UiUtils.getStringResource(StringResources.Coupon_Alert_Description));

        builder.setView(view);
        builder.setTitle(StringResources.Coupon_Alert_Title);

        final PaymentFragment fragment = this;
        builder.setPositiveButton(StringResources.Utils_Confirm, (dialog, which) -> fragment.onCouponConfirm(input, dialog, which));
        builder.setNegativeButton(StringResources.Utils_Delete, (dialog, which) -> fragment.onCouponClear(dialog, which));

        final Dialog dialog = builder.create();
        // The dialog is built and shown only when it has a window. Clearing the focus flags after
        // show lets the soft keyboard reach the text field, and the keyboard is then kept visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Transaction listeners">

    @Override
    public void onGetTransactionResult(DTErrorDataView dtErrorDataView, DTTransactionDataView dtTransactionDataView) {

    }

    /**
     * Result of updateTransaction2; it follows the same success and error paths as
     * onCloseTransaction but refreshes the form instead of paying.
     */
    @Override
    public void onUpdateTransaction(DTErrorDataView dtErrorDataView, DTTransactionDataView dtTransactionDataView) {

        dismissDialogLater();

        if (dtErrorDataView != null && dtErrorDataView.getCode() == DTErrorDataView.OK) {
            if (dtTransactionDataView != null) {

                transaction = dtTransactionDataView;

                refreshForm();

                return;
            } else
                dtErrorDataView = new DTErrorDataView("Api", DTErrorDataView.DT_INTERNAL_ERROR, null);
        }

        if (dtErrorDataView != null && dtErrorDataView.getCode() != DTErrorDataView.getOK()) {

            String errorMessage = ErrorDialogs.getErrorText(dtErrorDataView);

            if (getActivity() != null)
                UiUtils.showTextDialog(getActivity(), errorMessage);
            else
                Toast.makeText(DTApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else
            finishTransaction();
    }

    /**
     * Result of the creation request started in onViewCreated; the empty state leaves LOADING
     * first whatever the result.
     */
    @Override
    public void onCreateTransaction(DTErrorDataView dtErrorDataView, DTTransactionDataView dtTransactionDataView) {

        setState(EmptyStateFragment.LoadState.LOADED);

        if (dtErrorDataView != null && dtErrorDataView.getCode() == DTErrorDataView.OK) {
            if (dtTransactionDataView != null) {
                // Stores the new transaction and builds the form from it.
                transaction = dtTransactionDataView;

                populateForm();

                return;
            } else
                dtErrorDataView = new DTErrorDataView("Api", DTErrorDataView.DT_INTERNAL_ERROR, null);
        }

        if (dtErrorDataView != null && dtErrorDataView.getCode() != DTErrorDataView.getOK()) {

            // Keeps the error so the empty-state callbacks show its image and text, and also
            // reports it in a dialog or toast.
            error = dtErrorDataView;
            setState(EmptyStateFragment.LoadState.LOADED);

            String errorMessage = ErrorDialogs.getErrorText(dtErrorDataView);

            if (getActivity() != null)
                UiUtils.showTextDialog(getActivity(), errorMessage);
            else
                Toast.makeText(DTApplication.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else
            finishTransaction();
    }

    /**
     * Stops both DropTicket listeners and any pending quantity update before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {

        DropTicket.getInstance().unregisterTransactionListener(this);
        DropTicket.getInstance().unregisterConnectListener(this);

        if (timer != null)
            timer.cancel();

        super.onDestroy();
    }

    //</editor-fold>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The result launcher is registered here, as the Activity Result API requires registration
        // before the fragment is started.
        super.onCreate(savedInstanceState);

        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onSmsResult(result));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout and wires the views that the later steps use.
        View view = inflater.inflate(LayoutRes.fragment_payment, container, false);

        toolbar = view.findViewById(ViewIds.payment_toolbar);

        // Adds the empty-state view to the loading container; setCallbacks makes this fragment
        // supply its image, texts and visibility.
        RelativeLayout progressView = view.findViewById(ViewIds.payment_loading_container);
        progressView.addView(createView());

        setCallbacks(this);

        subtitleView = view.findViewById(ViewIds.payment_toolbar_subtitle);

        paymentForm = view.findViewById(ViewIds.input_form);
        // Hidden until populateForm has data to show.
        paymentForm.setVisibility(View.INVISIBLE);
        paymentForm.setListener(new InputsPaymentForm.InputsPaymentFormListener() {

            @Override
            public void onOpenActivity(Intent intent) {

            }

            // Gives the form the host activity; the cast assumes the host is an AppCompatActivity.
            @Override
            public AppCompatActivity getActivity() {
                return (AppCompatActivity) PaymentFragment.this.getActivity();
            }

            // Handles the form's submit: passes the email to Braze, remembers the chosen method
            // and corporate data, records the channel, then submits. The SMS method is remembered
            // as an empty value.
            @Override
            public void submitPayment(HashMap inputs, HashMap payments) {

                // Only the "email" payment value is used here, and only when it is not null.
                for (Object key : payments.keySet()) {
                    String value = (String) payments.get(key);

                    if (value == null)
                        continue;

                    if (key.equals("email")) {
                        if (DTApplication.getAppContext() != null)
                            BrazeHelper.setEmail(value);
                    }
                }

                if (paymentForm.getChoosedAction() != null) {
                    if (!paymentForm.getChoosedAction().getAction().equals("droppaySms"))
                        TicketInputHistory.getInstance().putHistoryValue("DTUserPreferences", methodHistoryKey, paymentForm.getChoosedAction().getDetails());
                    else
                        TicketInputHistory.getInstance().putHistoryValue("DTUserPreferences", methodHistoryKey, "");

                    selectedChannel = paymentForm.getChoosedAction().getAction();
                }

                TicketInputHistory.getInstance().putHistoryValue("DTUserPreferences", "corporateData", paymentForm.getCorporateData());

                // Starts the close request, or shows why it cannot be sent.
                submitSelectedChannel();
            }

            @Override
            public void submitInputs(HashMap inputs) {

            }

            @Override
            public void onSelectionMade(HashMap inputs) {

            }

            @Override
            public void submitCoupon(String price) {
                // Opens the coupon entry dialog.
                showCouponDialog(price);
            }

            @Override
            public void onInputChanged(String type, String value) {
                switch (type) {
                    case "count":

                        // Debounce for the quantity counter. Each change cancels the pending
                        // update and schedules a new one 300 ms later. A cancelled Timer cannot
                        // schedule again, so a fresh one is made each time. Changes at 0, 100 and
                        // 200 ms give a single update at about 500 ms. The task runs on the
                        // timer's daemon thread and posts the update to the UI thread.
                        timer.cancel();

                        timer = new Timer("updateTimer", true);
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                paymentForm.post(() -> updateTransaction2());
                            }
                        }, 300);
                        break;
                    // Coupon and discount changes go to the server at once, with no debounce.
                    case "coupon":
                    case "discount":
                        updateTransaction2();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String type) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Installs the fragment toolbar with an Up button and no title, since the subtitle view
        // shows the summary.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Set up the toolbar
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            setHasOptionsMenu(true);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        // Registers before createTransaction so the result reaches onCreateTransaction.
        DropTicket.getInstance().registerTransactionListener(this);

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // Without a "bundleId" extra no transaction is created and the empty state is not set
            // to LOADING.
            String bundleId = bundle.getString("bundleId");

            if (bundleId != null) {

                // The extra parameters are read from the "categoryId" extra as a serializable map.
                extraParams = (HashMap) bundle.getSerializable("categoryId");
                setState(EmptyStateFragment.LoadState.LOADING);
                DropTicket.getInstance().createTransaction(bundleId, extraParams);

                // The coupon is sent only with creation; removing it keeps it out of the extras
                // that later close and update calls merge into their inputs.
                if (extraParams != null && extraParams.containsKey("coupon"))
                    extraParams.remove("coupon");
            }
        }
    }

    /**
     * The Up button behaves like the system Back button; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {

            if (getActivity() != null)
                getActivity().onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
