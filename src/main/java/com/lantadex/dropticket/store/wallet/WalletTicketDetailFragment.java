/*
 * Shows one wallet ticket on a detail screen. It loads the ticket by the identifier in the host
 * activity's extras, shows it in a header view and a content view, and builds an options menu from
 * the ticket's operations. Results from the DropTicket singleton arrive later through the passbook
 * and notification listener callbacks. These are registered in onViewCreated and removed in
 * onDestroy, and each callback checks that its tag or identifier matches the shown ticket before
 * updating. A check-in runs from onClick through dispatchTicketAction, optional input screens or
 * dialogs, startCheckin and performCheckin. Fields such as selectedAction, checkinCode,
 * checkinPerformed and pendingDelete carry state between these asynchronous steps.
 */
package com.lantadex.dropticket.store.wallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.bottomsheet.BottomSheet;
import com.lantadex.dropticket.collectionview.views.TicketItemContentView;
import com.lantadex.dropticket.collectionview.views.TicketItemView;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.store.profile.subscriptions.SubscriptionConfigureActivity;
import com.lantadex.dropticket.store.shop.filter.form.FormActivity;
import com.lantadex.dropticket.store.shop.payment.PaymentLauncher;
import com.lantadex.dropticket.store.wallet.car.CarFinderActivity;
import com.lantadex.dropticket.store.wallet.merge.MergeableTicketsActivity;
import com.lantadex.dropticket.store.wallet.parking.ShowParkingsActivity;
import com.lantadex.dropticket.store.wallet.transfer.TransferActivity;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTNotificationDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DTTransferDataView;
import com.lantadex.dtmodule.DropTicket;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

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
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.StyleResources;
import app.res.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * onClick is reached from the content view's main action button, because onCreateView passes this
 * fragment to setMainActionClick.
 */
public class WalletTicketDetailFragment extends EmptyStateFragment implements DropTicket.PassbookListener, View.OnClickListener, DropTicket.NotificationListener {
  private Toolbar toolbar;
  private TicketItemView ticketItemView;
  private TicketItemContentView ticketContentView;
  private SwipeRefreshLayout refreshLayout;
  private TextView titleView4;
  private DTTicketDataView ticket;
  private FrameLayout snackbarContainer;

  /**
   * These fixed ids for menu items are compile-time constants, so onOperationSelected can use them
   * as switch labels. The id only picks the kind of operation. Which operation was chosen travels
   * separately in each item's intent extra "operationIndex", so two operations with the same
   * action share an id but keep different indices.
   */
  private final int subscribeMenuId = 100002;
  private final int carLocationMenuId = 100003;
  private final int rechargeMenuId = 100004;
  private final int buyBackMenuId = 100005;
  private final int transferMenuId = 100006;
  private final int formMenuId = 100007;
  private final int deleteMenuId = 100008;
  private final int mergeMenuId = 100009;

  /**
   * Created in onViewCreated once an activity is present. It gives the beep and vibration after a
   * successful check-in, and onDestroy releases it.
   */
  private FeedbackPlayer ticketHelper;

  /**
   * Read from the activity intent's "bundleIdentifier" extra. onGetTicket accepts only results
   * whose error tag equals it, and both pull-to-refresh and the transfer reload use it, so while
   * it is null nothing is loaded.
   */
  private String bundleIdentifier = null;
  /**
   * Set by dispatchTicketAction from the ticket's actions. startCheckin and performCheckin read
   * its identifier and action name, so it must be set before any check-in input comes back.
   */
  private DTActionDataView selectedAction;
  /**
   * True while the delete confirmation dialog is open. It stops onUpdateTicketBundle from playing
   * check-in feedback. It is cleared on cancel, when the ticket has status 0, and by a successful
   * update or import.
   */
  private boolean pendingDelete = false;
  /**
   * Input collected for the pending check-in, from the scanner, keyboard, select or inputs flows,
   * and handed to performActionOnTicket. It is null for manual and stop.
   */
  private HashMap checkinCode = null;
  /**
   * Set by performCheckin so that the next successful onUpdateTicketBundle plays feedback once and
   * then resets this flag and checkinCode.
   */
  private boolean checkinPerformed = false;

  /**
   * Each launcher is registered in onCreate and sends its result to one handler. operationLauncher
   * is shared by the scanner, NFC and inputs screens, so all of them end in onOperationResult.
   */
  private ActivityResultLauncher<Intent> transferLauncher;
  private ActivityResultLauncher<Intent> subscriptionLauncher;
  private ActivityResultLauncher<Intent> mergeLauncher;
  private ActivityResultLauncher<Intent> operationLauncher;
  private ActivityResultLauncher<Intent> checkinLauncher;
  private ActivityResultLauncher<String> permissionLauncher;

  /**
   * The merge screen's "ticketInfo" extra fills the single placeholder of the merge success
   * message.
   */
  private void handleMergeResult(Intent data) {
    String ticketInfo = data.getStringExtra("ticketInfo");
    showMergeSuccessSnackbar(ticketInfo);
  }

  /**
   * dismissDialogLater runs first so the progress dialog shown by deleteConfirmed closes on both
   * outcomes. The activity finishes only for an OK result about the ticket on screen. Every other
   * case goes to showErrorIfAny, which shows nothing when the error is null or OK, so a deletion
   * reported for another ticket is ignored quietly.
   */
  @Override
  public void onDeleteTicket(DTErrorDataView resultError, DTTicketDataView deletedTicket) {
    dismissDialogLater();

    if (null == resultError || resultError.getCode() != DTErrorDataView.getOK() || deletedTicket == null || ticket == null || !deletedTicket.getIdentifier().equals(ticket.getIdentifier())) {
      showErrorIfAny(resultError);
      return;
    }

    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  /**
   * Only an OK result with data goes on. The snackbar is posted to the main looper 500 ms later
   * instead of being built inside the result callback.
   */
  private void onMergeActivityResult(ActivityResult result) {
    Intent data = result.getData();
    final int resultCode = result.getResultCode();

    if (resultCode != Activity.RESULT_OK || data == null) return;

    new Handler(Looper.getMainLooper()).postDelayed(() -> handleMergeResult(data), 500);
  }

  /**
   * An OK result carries the collected input map under "CHECKIN_CODE_EXTRA" and starts the
   * check-in. A CANCELED result with a "switchAction" extra restarts dispatchTicketAction with
   * that action name, which lets the launched screen ask for a different check-in method. A
   * CANCELED result without that extra does nothing.
   */
  private void onOperationResult(ActivityResult result) {
    final Intent data = result.getData();

    if (data != null && result.getResultCode() == Activity.RESULT_OK) {
      startCheckin((HashMap) data.getSerializableExtra("CHECKIN_CODE_EXTRA"));
    }

    if (data != null && result.getResultCode() == Activity.RESULT_CANCELED) {
      String newAction = data.getStringExtra("switchAction");
      if (newAction != null) {
        dispatchTicketAction(ticket, newAction);
      }
    }
  }

  /**
   * The start-and-stop screen returns its input the same way the operation screens do. Any code
   * other than OK is ignored.
   */
  private void onCheckinResult(ActivityResult result) {
    final Intent data = result.getData();

    if (result.getResultCode() == Activity.RESULT_OK && data != null) {
      startCheckin((HashMap) data.getSerializableExtra("CHECKIN_CODE_EXTRA"));
    }
  }

  /**
   * Only a grant runs the dispatch again, with "qr" forced. A denial does nothing here.
   */
  private void onCameraPermissionResult(Boolean isGranted) {
    if (isGranted) dispatchTicketAction(ticket, "qr");
  }

  /**
   * The swipe spinner is stopped at once, and the LOADING state and the progress dialog from
   * loadTicket take over. Without a bundle identifier, only the state changes.
   */
  private void refreshTicket() {
    setState(LoadState.LOADING);
    refreshLayout.setRefreshing(false);

    if (bundleIdentifier != null) {
      loadTicket(bundleIdentifier);
    }
  }

  /**
   * obj is the tapped link's url. Web urls open outside the app, operations uris go to
   * handleDeepLink, and anything else is ignored.
   */
  private void onUrlLinkClick(Boolean completed, Object obj) {
    String url = (String) obj;
    if (UiUtils.isWebUrl(url)) UiUtils.openUrl(getActivity(), url);
    else if (UiUtils.isOperationsUri(url)) handleDeepLink(url, ticket);
  }

  /**
   * Pull-to-refresh is enabled only while the rich content web view is scrolled to the top, so a
   * downward swipe inside scrolled content scrolls it back instead of reloading the ticket.
   */
  private void updateRefreshEnabled() {
    if (ticketContentView.getRichContentWebView().getScrollY() == 0) refreshLayout.setEnabled(true);
    else refreshLayout.setEnabled(false);
  }

  /**
   * Confirm and cancel handlers for the preview dialog in onGetCheckinPreview. Cancel only closes
   * the progress dialog that startCheckin opened, so checkinCode stays set until the next check-in
   * replaces it.
   */
  private void onConfirmScrollCheckin(DialogInterface dialog, int which) {
    performCheckin();
  }

  private void onCancelScrollCheckin(DialogInterface dialog, int which) {
    dismissDialogLater();
  }

  /**
   * The confirm button of the camera explanation dialog sends the user to the app's system
   * settings.
   */
  private void onPermissionDenied(DialogInterface dialog, int which) {
    UiUtils.openAppSettings(getActivity());
  }

  /**
   * A grant calls the callback with completed set to true. A denial shows a dialog that cannot be
   * dismissed by tapping outside, and any other status does nothing, so the callback runs only on
   * a grant.
   */
  private void onPermissionResult(ResultCallback callback, PermissionHelper.PermissionResult.Status status) {
    if (status == PermissionHelper.PermissionResult.Status.PERMISSION_GRANT) {
      callback.onResult(true, null);
    } else if (status == PermissionHelper.PermissionResult.Status.PERMISSION_DENIED) {
      UiUtils.showNonCancelableConfirmDialog(getActivity(), StringResources.Permission_Title, StringResources.Permission_Camera_Explanation, StringResources.Utils_Ok, StringResources.Utils_Cancel, (dialog, which) -> onPermissionDenied(dialog, which), null);
    }
  }

  /**
   * Compares keys by the number after the underscore, so "recharge_500" sorts before
   * "recharge_1000", where plain string order would put "1000" first. Both keys must have a second
   * part that parses as a number.
   */
  private static int compareRechargeKeys(String option1, String option2) {
    final String[] v1 = option1.split("_");
    final String[] v2 = option2.split("_");

    if (new BigDecimal(v1[1]).compareTo(new BigDecimal(v2[1])) > 0) return 1;
    if (new BigDecimal(v1[1]).compareTo(new BigDecimal(v2[1])) < 0) return -1;
    return 0;
  }

  /**
   * Item ids in the bottom sheet are positions in the sorted keys, so keys.get(id) recovers the
   * parameter key, for example "recharge_500". Its value is the service id passed to the payment
   * launcher, with the ticket id under "rechargingTicketId".
   */
  private boolean onRechargeItemSelected(ArrayList<String> keys, HashMap<String, String> params, String ticketIdentifier, MenuItem item) {
    final String serviceKey = keys.get(item.getItemId());
    final String serviceId = params.get(serviceKey);

    final HashMap<String, String> metadata = new HashMap<>();
    metadata.put("rechargingTicketId", ticketIdentifier);

    // Gestione pagamento e ricarica del ticket
    PaymentLauncher.getInstance().startPayment(getActivity(), serviceId, metadata);
    return true;
  }

  /**
   * Tapping the merge snackbar only dismisses it.
   */
  private static void dismissSnackbar(Snackbar bar, View view) {
    bar.dismiss();
  }

  /**
   * Builds "<scheme>://subscriptions" from the app's scheme string resource and opens it with
   * ACTION_VIEW.
   */
  private void openSubscriptions(View view) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.getDefault(), "%s://subscriptions", getString(StringResources.scheme_dropticket)))));
  }

  /**
   * completed is true only on the grant path of onPermissionResult. The scanner starts through
   * operationLauncher, so its result comes back in onOperationResult.
   */
  private void onQrPermissionGranted(Activity activity, ArrayList<String> actions, String appAction, ArrayList<String> details, Boolean completed, Object obj) {
    if (completed) TicketInputHistory.getInstance().startScannerActivity(activity, operationLauncher, actions, appAction, details);
  }

  /**
   * The keyboard dialog, and the select dialog below, return the collected input map as obj, and
   * that map becomes the check-in code.
   */
  private void onKeyboardInput(Boolean completed, Object obj) {
    startCheckin((HashMap)obj);
  }

  private void onSelectInput(Boolean completed, Object obj) {
    startCheckin((HashMap)obj);
  }

  /**
   * Confirm and cancel handlers for the manual check-in dialog opened by startCheckin.
   */
  private void onConfirmManualCheckin(DialogInterface dialog, int which) {
    performCheckin();
  }

  private void onCancelManualCheckin(DialogInterface dialog, int which) {
    dismissDialogLater();
  }

  private void handleDeepLink(String uri, DTTicketDataView ticketData) {
    Uri parsed = Uri.parse(uri);
    String path = parsed.getPath().substring(1);

    switch (path) {
      case "showParkings": {
        Intent showParkingsActivity = new Intent(getContext(), ShowParkingsActivity.class);
        showParkingsActivity.putExtra("ticketId", ticketData.getIdentifier());
        getActivity().startActivity(showParkingsActivity);

        break;
      }
      case "showCarLocation": {
        Set<String> params = parsed.getQueryParameterNames();
        Intent carLocationActivity = new Intent(getContext(), CarFinderActivity.class);

        for (String key : params) {
          String value = parsed.getQueryParameter(key);
          carLocationActivity.putExtra(key, value);
        }

        carLocationActivity.putExtra("operation", path);
        getActivity().startActivity(carLocationActivity);

        break;
      }
    }
  }

  /**
   * The delete item carries index -1 and is handled before any lookup, since -1 is not a list
   * position. Other items fetch their operation by index and are checked with isValidOperation on
   * a copy of their params, or on an empty map when there are none. Reserved operations go to the
   * wizard. Only after that does the menu id pick the screen to open.
   */
  private void onOperationSelected(MenuItem item) {
    final Bundle extras = new Bundle();
    final int operationIndex = item.getIntent().getIntExtra("operationIndex", -1);
    DTActionDataView operation = null;

    if (operationIndex == -1 && item.getItemId() == deleteMenuId) {
      confirmDeleteTicket(ticket);
      return;
    }

    if (operationIndex != -1) operation = ticket.getOperations().get(operationIndex);
    if (operation == null) return;

    // Controllo validita` per l'operazione specifica
    final DTErrorDataView errorData = DropTicket.getInstance().isValidOperation(operation.getAction(), operation.getParams() == null ? new HashMap() : new HashMap(operation.getParams()));

    // Azione non valida
    if (errorData.getCode() != DTErrorDataView.getOK()) {
      ErrorDialogs.showError(getActivity(), errorData);
      return;
    }

    // Gestione operazioni riservate
    if (DropTicket.getInstance().isReservedOperation(operation)) {
      String appName = UiUtils.getWizardDescription(operation.getAction());
      UiUtils.startDropPayWizard(getActivity(), operation.getDetails(), appName);
      return;
    }

    switch (item.getItemId()) {
      case subscribeMenuId:
        // A subscription needs params. ticketId, ticketName and ticketPrice are copied into
        // extras, and the result comes back in onSubscriptionResult.
        if (operation.getParams() == null) return;
        extras.putString("ticket_id", (String) operation.getParams().get("ticketId"));
        extras.putString("ticket_title", (String) operation.getParams().get("ticketName"));
        extras.putString("ticket_price", (String) operation.getParams().get("ticketPrice"));

        final Intent subscriptionActivity = new Intent(getContext(), SubscriptionConfigureActivity.class);
        subscriptionActivity.putExtras(extras);
        subscriptionLauncher.launch(subscriptionActivity);
        break;
      case carLocationMenuId:
        if (operation.getParams() == null) return;

        String latString = (String)operation.getParams().get("latitude");
        String longString = (String)operation.getParams().get("longitude");
        // Missing coordinates are sent as empty strings, so CarFinderActivity always gets both
        // extras.
        latString = latString != null ? latString : "";
        longString = longString != null ? longString : "";

        extras.putString("latitude", latString);
        extras.putString("longitude", longString);
        final Intent carLocationActivity = new Intent(getContext(), CarFinderActivity.class);
        carLocationActivity.putExtras(extras);
        startActivity(carLocationActivity);
        break;
      case rechargeMenuId:
        showRechargeOptions(operation, ticket.getIdentifier());
        break;
      case buyBackMenuId:
        TicketInputHistory.getInstance().openDeeplink(getActivity(), operation);
        break;
      case transferMenuId :
        // The local bundleIdentifier holds the operation's "bundleId" param, not the field. The
        // transfer result is handled in onTransferResult.
        if (operation.getParams() != null
            && operation.getParams().size() > 0
            && operation.getParams().containsKey("bundleId")) {
          String bundleIdentifier = (String)operation.getParams().get("bundleId");
          if (bundleIdentifier != null) extras.putString("bundleId", bundleIdentifier);
        }

        final Intent transferActivity = new Intent(getContext(), TransferActivity.class);
        transferActivity.putExtras(extras);
        transferLauncher.launch(transferActivity);
        break;
      case formMenuId:
        // The params map is copied into a HashMap so it can go in as a Serializable.
        // "formIssuerId", when present, is also sent as "value", and "operation" is always "form".
        if (operation.getParams() != null && operation.getParams().size() > 0) {
          extras.putSerializable("params", new HashMap(operation.getParams()));

          if (operation.getParams().containsKey("formIssuerId")) {
            extras.putString("value", (String) operation.getParams().get("formIssuerId"));
          }
        }

        extras.putString("operation", "form");
        final Intent formActivity = new Intent(getContext(), FormActivity.class);
        formActivity.putExtras(extras);
        startActivity(formActivity);
        break;
      case mergeMenuId:
        openMergeTickets(operation, ticket);
        break;
    }
  }

  /**
   * The flag is set before the request so the onUpdateTicketBundle that answers
   * performActionOnTicket can tell it follows a check-in. The request carries the ticket id, the
   * selected action's id and name, the app channel and the collected code.
   */
  private void performCheckin() {
    checkinPerformed = true;

    DropTicket.getInstance().performActionOnTicket(this.ticket.getIdentifier(), this.selectedAction.getIdentifier(), this.selectedAction.getAction(), DTApplication.channel, this.checkinCode);
    if (this.ticket != null) BrazeHelper.logVendorEvent("DT_CHECKIN_TICKET_EVENT", this.ticket.getVendor(), this.ticket.getVendorCode(), null);
  }

  /**
   * The status from PermissionHelper is handled by onPermissionResult, which calls the callback
   * only on a grant.
   */
  private void requestCameraPermission(ResultCallback callback) {
    PermissionHelper.requestPermission(getActivity(), permissionLauncher, "android.permission.CAMERA", status -> onPermissionResult(callback, status));
  }

  /**
   * Only the base ticket is passed to the merge screen. currentOperation is not used, and the
   * result arrives in onMergeActivityResult.
   */
  private void openMergeTickets(DTActionDataView currentOperation, DTTicketDataView baseTicket) {
    final Intent mergeActivity = new Intent(getContext(), MergeableTicketsActivity.class);
    mergeActivity.putExtra("ticket", baseTicket);
    mergeLauncher.launch(mergeActivity);
  }

  /**
   * Keeps only params whose key splits on "_" into exactly "recharge" and a number. For example,
   * "recharge_500" and "recharge_12.5" stay, while "recharge_x" and "recharge_5_0" are dropped.
   * The kept keys are sorted by amount, and each becomes a bottom sheet item whose id is its
   * position in that sorted list.
   */
  private void showRechargeOptions(DTActionDataView operation, String ticketIdentifier) {
    if (null == operation || operation.getParams() == null) return;

    final HashMap<String, String> filteredParams = new HashMap<>();
    final Set<String> paramsKeys = operation.getParams().keySet();

    for (String key : paramsKeys) {
      final String[] rechargeValue = key.split("_");
      if (rechargeValue.length != 2) continue;

      // Accepts digits with an optional decimal part, so every key that reaches
      // compareRechargeKeys parses as a BigDecimal.
      if (rechargeValue[0].equals("recharge") && rechargeValue[1].matches("\\d+(?:\\.\\d+)?")) {
        filteredParams.put(key, (String) operation.getParams().get(key));
      }
    }

    final ArrayList<String> keys = new ArrayList<>(filteredParams.keySet());
    Collections.sort(keys, (option1, option2) -> compareRechargeKeys(option1, option2));

    final BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(getActivity(), StyleResources.BottomSheet_StyleDialog);
    bottomSheetBuilder.setTitle(StringResources.Mergeable_Tickets_BottomSheet_Title);
    final VectorDrawableCompat price = VectorDrawableCompat.create(getResources(), DrawableRes.ic_price, null);
    if (price != null) price.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);

    // i is both the item id and the index into keys, and onRechargeItemSelected relies on that.
    int i = 0;

    for (String key : keys) {
      final String numeric = key.split("_")[1];
      // The label shows the number divided by 100 without truncation, so "1550" becomes "15.5".
      final String converted = new BigDecimal(numeric).movePointLeft(2).stripTrailingZeros().toPlainString();

      bottomSheetBuilder.addItem(i, price, String.format(getString(StringResources.Recharge_text), converted));
      i++;
    }

    bottomSheetBuilder.setItemClickListener(item -> onRechargeItemSelected(keys, filteredParams, ticketIdentifier, item));
    bottomSheetBuilder.show();
  }

  /**
   * A custom view goes at index 0 of the snackbar layout, with the layout padding set to zero, and
   * the snackbar stays for 8000 ms.
   */
  private void showMergeSuccessSnackbar(String ticketInfo) {
    final Snackbar bar = Snackbar.make(snackbarContainer, "", 8000);
    bar.getView().setOnClickListener(v -> dismissSnackbar(bar, v));
    final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)bar.getView();
    final View view = LayoutInflater.from(getContext()).inflate(LayoutRes.custom_snackbar_layout, null);

    final TextView textView = view.findViewById(ViewIds.snackbar_text);
    textView.setText(String.format(getString(StringResources.Merge_Success_Message), ticketInfo));

    final FloatingActionButton fab = view.findViewById(ViewIds.snackbar_fab);
    fab.setImageResource(DrawableRes.ic_merge);
    layout.setPadding(0, 0, 0, 0);
    layout.addView(view, 0);
    bar.show();
  }

  /**
   * Same custom snackbar as the merge one, but a tap opens the subscriptions deep link instead of
   * dismissing.
   */
  private void showSubscriptionSuccess() {
    final Snackbar bar = Snackbar.make(snackbarContainer, "", 8000);
    bar.getView().setOnClickListener(v -> openSubscriptions(v));
    final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)bar.getView();
    final View view = getLayoutInflater().inflate(LayoutRes.custom_snackbar_layout, null);

    final TextView textView = view.findViewById(ViewIds.snackbar_text);
    textView.setText(StringResources.Subscription_Success_Message);

    final FloatingActionButton fab = view.findViewById(ViewIds.snackbar_fab);
    fab.setImageResource(DrawableRes.ic_date_renew);
    layout.setPadding(0, 0, 0, 0);
    layout.addView(view, 0);
    bar.show();
  }

  /**
   * Gathers the ticket's supported check-in actions in ticket order. "nfc" counts only when the
   * device has an NFC adapter, and unknown actions are skipped. actionsMapping is keyed by action
   * name, so when two operations share a name the later one wins, while both names stay in
   * actions. Without an override, the first collected action is used. An override that was not
   * collected leaves selectedAction null.
   */
  private void dispatchTicketAction(DTTicketDataView ticketData, String overrideAction) {
    final Activity activity = getActivity();
    if (activity == null || ticketData == null) return;

    final ArrayList<String> actions = new ArrayList<>();
    final ArrayList<String> details = new ArrayList<>();
    final HashMap<String, DTActionDataView> actionsMapping = new HashMap<>();

    // Raccolgo le azioni di check-in supportate dal ticket
    for (DTActionDataView operation : ticketData.getActions()) {
      String appAction = operation.getAction();
      switch (appAction) {
        case "inputs":
        case "manual":
        case "startAndStop":
        case "select":
        case "qr":
        case "web":
        case "stop":
        case "keyboard":
        case "deeplink":
          actions.add(appAction);
          details.add(operation.getDetails());
          actionsMapping.put(appAction, operation);
          break;
        case "nfc":
          if (NfcHelper.getNfcAdapter(activity) != null) {
            actions.add(appAction);
            details.add(operation.getDetails());
            actionsMapping.put(appAction, operation);
          }

          break;
      }
    }

    // With no usable action, an error using unsupportedActionCode is shown and selectedAction
    // stays unchanged.
    if (actions.size() == 0) {
      ErrorDialogs.showError(activity, new DTErrorDataView("App", ErrorDialogs.unsupportedActionCode, ""));
      return;
    }

    String appAction;

    if (overrideAction == null) {
      // Azione di default
      appAction = actions.get(0);
    } else {
      appAction = overrideAction;
    }

    this.selectedAction = actionsMapping.get(appAction);

    // "manual" and "stop" need no input and go straight to startCheckin. nfc and inputs report
    // back through operationLauncher, and the qr scanner does too once the permission is granted.
    // startAndStop reports through checkinLauncher. Keyboard and select dialogs call back
    // directly. web and deeplink only open their target and start no check-in here.
    switch (appAction) {
      case "manual":
      case "stop":
        startCheckin(null);
        break;
      case "nfc":
        TicketInputHistory.getInstance().startNfcActivity(getContext(), operationLauncher, actions, appAction, details);
        break;
      case "qr":
        requestCameraPermission((completed, obj) -> onQrPermissionGranted(activity, actions, appAction, details, completed, obj));
        break;
      case "keyboard":
        TicketInputHistory.getInstance().showInputDialog(activity, ticketData, actionsMapping.get(appAction), (completed, obj) -> onKeyboardInput(completed, obj));
        break;
      case "select":
        TicketInputHistory.getInstance().showOptionsDialog(activity, actionsMapping.get(appAction), (completed, obj) -> onSelectInput(completed, obj));
        break;
      case "startAndStop":
        TicketInputHistory.getInstance().startStartStopActivity(getContext(), checkinLauncher, ticketData, actionsMapping.get(appAction));
        break;
      case "inputs":
        TicketInputHistory.getInstance().startInputActivity(getActivity(), operationLauncher, ticketData, actionsMapping.get(appAction));
        break;
      case "web":
        TicketInputHistory.getInstance().openUrlAndTrack(ticketData, actionsMapping.get(appAction), activity);
        break;
      case "deeplink":
        TicketInputHistory.getInstance().openDeeplink(getActivity(), actionsMapping.get(appAction));
        break;
    }
  }

  /**
   * Needs both a ticket and a selected action. Otherwise it only shows the Ticket_QRNotFound
   * message. For input-based actions whose selected action has a preview, it asks DropTicket for
   * one, and the answer comes back in onGetCheckinPreview.
   */
  private void startCheckin(HashMap input) {
    if (ticket == null || this.selectedAction == null) {
      UiUtils.showMessageDialog(getActivity(), StringResources.Ticket_QRNotFound);
        return;
    }

    showDialogLater("");
    this.checkinCode = input;

    switch (this.selectedAction.getAction()) {
      case "select":
      case "keyboard":
      case "inputs":
      case "nfc":
      case "qr":
      case "manual":
        if (this.selectedAction.hasPreview()) {
          DropTicket.getInstance().getCheckinPreview(ticket.getIdentifier(), this.selectedAction.getAction(), input);
          break;
        }
        // Senza preview si prosegue come le altre azioni
      default:
        // "manual" reaches this point only through the fall-through when it has no preview. It
        // asks for confirmation first, and the dialog's buttons lead to performCheckin or close
        // the progress dialog.
        if (this.selectedAction.getAction().equals("manual")) {
          String message = String.format(UiUtils.getStringResource(StringResources.Ticket_Validate_Message), this.ticket.getName());
          UiUtils.showNonCancelableLinkifiedDialog(getActivity(), ticket.getActionShortcut(), message, UiUtils.getStringResource(StringResources.Ticket_Validate_ConfirmButton), UiUtils.getStringResource(StringResources.Utils_Cancel), (dialog, which) -> onConfirmManualCheckin(dialog, which), (dialog, which) -> onCancelManualCheckin(dialog, which));
        } else {
          this.performCheckin();
        }

        break;
    }
  }

  /**
   * Shows nothing for a null or OK error, so callbacks can pass every result through here.
   */
  private void showErrorIfAny(DTErrorDataView error) {
    if (null == error || error.getCode() == DTErrorDataView.getOK()) return;

    String msg = ErrorDialogs.getErrorText(error);
    UiUtils.showLinkifiedDialog(getContext(), getString(StringResources.Wallet_Title), msg, getString(StringResources.Utils_Ok), null, null, null);
  }

  /**
   * Adds an item for each known operation action and skips the rest. rechargeStartAndStop is
   * skipped when it has no params. idx counts every operation, shown or not, so for operations
   * [renew, other, transfer] the items get indices 0 and 2. A delete item with index -1 is always
   * added last.
   */
  private void buildOperationMenu(Menu menu) {
    int idx = 0;

    // Ottengo la lista delle operazioni che appaiono sul menu
    for (DTActionDataView operation : this.ticket.getOperations()) {
      Intent extras = new Intent();
      extras.putExtra("operationIndex", idx);

      switch (operation.getAction()) {
        case "mergeStartAndStop":
          menu.add(0, mergeMenuId, 0, operation.getDetails()).setIntent(extras);
          break;
        case "renew":
          menu.add(0, subscribeMenuId, 0, operation.getDetails()).setIntent(extras);
          break;
        case "rechargeStartAndStop":
          if (operation.getParams() == null || operation.getParams().size() == 0) break;
          menu.add(0, rechargeMenuId, 0, operation.getDetails()).setIntent(extras);
          break;
        case "buyBack":
          menu.add(0, buyBackMenuId, 0, operation.getDetails()).setIntent(extras);
          break;
        case "showCarLocation":
          menu.add(0, carLocationMenuId, 0, operation.getDetails()).setIntent(extras);
          break;
        case "transfer":
          menu.add(0, transferMenuId, 0, operation.getDetails()).setIntent(extras);
          break;
        case "form":
          menu.add(0, formMenuId, 0, operation.getDetails()).setIntent(extras);
          break;
      }

      // L'indice segue la posizione nella lista delle operazioni
      idx++;
    }

    final Intent extras = new Intent();
    extras.putExtra("operationIndex", -1);
    menu.add(0, deleteMenuId, 0, getString(StringResources.Operation_Delete)).setIntent(extras);
  }

  /**
   * pendingDelete is set first. A ticket with status 0 gets only an OK dialog with the
   * active-ticket message, and the flag is cleared again. Any other status gets a confirmation
   * dialog, where confirm calls deleteConfirmed and cancel clears the flag. The state is set to
   * LOADED in every case, including a null ticket.
   */
  private void confirmDeleteTicket(DTTicketDataView ticketData) {
    if (null != ticketData) {
      this.pendingDelete = true;

      if (ticketData.getStatus() == 0) {
        this.pendingDelete = false;

        UiUtils.showLinkifiedDialog(getActivity(), UiUtils.getStringResource(StringResources.Ticket_Delete_Title), String.format(getString(StringResources.Ticket_Delete_Active_Message), ticketData.getName()), UiUtils.getStringResource(StringResources.Utils_Ok), "", null, null);
      } else {
        UiUtils.showLinkifiedDialog(getActivity(), UiUtils.getStringResource(StringResources.Ticket_Delete_Title), String.format(getString(StringResources.Ticket_Delete_Message), ticket.getName()), UiUtils.getStringResource(StringResources.Ticket_Delete_ConfirmButton), UiUtils.getStringResource(StringResources.Utils_Cancel), (dialog, which) -> deleteConfirmed(ticketData, dialog, which), (dialog, which) -> { this.pendingDelete = false; });
      }
    }

    setState(LoadState.LOADED);
  }

  /**
   * Reads the ticket from local storage, while loadTicket below fetches it through getTicket. Both
   * show a progress dialog, and both answer in onGetTicket.
   */
  private void loadLocalTicket(String identifier) {
    showDialogLater("");
    DropTicket.getInstance().getLocalTicket(identifier);
  }

  private void loadTicket(String identifier) {
    showDialogLater("");
    DropTicket.getInstance().getTicket(identifier);
  }

  /**
   * The outcome arrives in onDeleteTicket, which closes this progress dialog.
   */
  private void deleteConfirmed(DTTicketDataView ticketData, DialogInterface dialog, int which) {
    showDialogLater("");
    DropTicket.getInstance().deleteTicket(ticketData.getIdentifier());
  }

  /**
   * OK reloads the ticket from local storage, CANCELED closes the whole activity, and any other
   * code is ignored.
   */
  private void onTransferResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      if (bundleIdentifier != null) {
        loadLocalTicket(bundleIdentifier);
      }
    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
      if (getActivity() != null) getActivity().finish();
    }
  }

  private void showSubscriptionSnackbar() {
    showSubscriptionSuccess();
  }

  /**
   * Only OK shows the snackbar, posted to the main looper 500 ms later.
   */
  private void onSubscriptionResult(ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      // Dopo 500 ms processo la risposta
      new Handler(Looper.getMainLooper()).postDelayed(() -> showSubscriptionSnackbar(), 500);
    }
  }

  /**
   * Closes the progress dialog and forwards the cancellation to the scheduler when both objects
   * are present.
   */
  @Override
  public void onCancelNotification(DTNotificationDataView notificationData, DTTicketDataView ticketData) {
    dismissDialogLater();

    if (null != notificationData && null != ticketData) {
      NotificationScheduler.getInstance().cancelNotification(notificationData, ticketData);
    }
  }

  /**
   * Starts the default check-in action, the first one collected. It does nothing until a ticket
   * has loaded.
   */
  @Override
  public void onClick(View v) {
    if (null != this.ticket) dispatchTicketAction(this.ticket, null);
  }

  /**
   * The Activity Result API requires launchers to be registered before the fragment starts, which
   * is why they are created here and not when a flow begins.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.transferLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTransferResult(result));
    this.subscriptionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSubscriptionResult(result));
    this.mergeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onMergeActivityResult(result));
    this.operationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onOperationResult(result));
    this.checkinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCheckinResult(result));
    this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), permission -> onCameraPermissionResult(permission));
  }

  /**
   * The menu is built only once a ticket is loaded. onGetTicket calls invalidateOptionsMenu so
   * this runs again with the ticket's operations.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    if (this.ticket != null) this.buildOperationMenu(menu);
  }

  /**
   * The header TicketItemView is disabled and its action is hidden, so it only displays the
   * ticket. Check-in starts from the content view's main action. The content view gets a bottom
   * padding of custom_margin.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout main = (RelativeLayout)inflater.inflate(LayoutRes.fragment_wallet_ticket_detail, container, false);
    if(null != main) {
      this.toolbar = main.findViewById(ViewIds.wallet_ticket_detail_toolbar);
      snackbarContainer = (FrameLayout)main.findViewById(ViewIds.walle_ticket_detail_snackbar_container);

      this.ticketItemView = new TicketItemView(getContext());
      this.ticketItemView.setPadding(0, 0, 0, 0);
      this.ticketItemView.setEnabled(false);
      this.ticketItemView.setup();
      this.ticketItemView.setActionHidden(true);

      this.ticketContentView = new TicketItemContentView(getContext());
      this.ticketContentView.setMainActionClick(this);
      this.ticketContentView.setUrlLinkClick((completed, obj) -> onUrlLinkClick(completed, obj));
      // Il refresh e` attivo solo con il contenuto scrollato in cima
      this.ticketContentView.getRichContentWebView().getViewTreeObserver().addOnScrollChangedListener(() -> updateRefreshEnabled());

      LinearLayout ticketContainer = (LinearLayout)main.findViewById(ViewIds.wallet_ticket_detail_container);
      refreshLayout = (SwipeRefreshLayout)main.findViewById(ViewIds.refresh_layout);
      refreshLayout.setColorSchemeResources(ColorRes.app_color);
      refreshLayout.setOnRefreshListener(() -> refreshTicket());

      ticketContainer.addView(this.ticketItemView);
      ticketContainer.addView(this.ticketContentView);

      final int margin = (int)getResources().getDimension(DimenRes.custom_margin);
      this.ticketContentView.setPadding(0, 0, 0, margin);
      this.titleView4 = (TextView)main.findViewById(ViewIds.wallet_ticket_toolbar_title);
    }

    return main;
  }

  /**
   * Unregistering keeps the DropTicket singleton from calling back into a destroyed fragment.
   */
  @Override
  public void onDestroy() {
    DropTicket.getInstance().unregisterPassbookListener(this);
    DropTicket.getInstance().unregisterNotificationListener(this);
    this.ticketHelper.release();
    super.onDestroy();
  }

  /**
   * Callbacks with empty bodies, here and below, are required by the listener interface and are
   * not used on this screen.
   */
  @Override
  public void onDeleteTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle) {

  }

  /**
   * The error object's tag carries the ticket id, and results for other tickets are ignored. An OK
   * result with a non-empty preview shows the validate message followed by the preview text, and
   * waits for confirmation. DT_ERROR_CHECKIN_INPUT_INVALID closes the progress dialog and shows
   * the error. An OK result without preview text, or any other code, goes straight to
   * performCheckin.
   */
  @Override
  public void onGetCheckinPreview(DTErrorDataView error, DTStringDataView preview) {
    final boolean isSameIdentifier = null != error && null != error.getTag() && null != this.ticket && error.getTag().equals(this.ticket.getIdentifier());
    if (!isSameIdentifier) return;

    if (error.getCode() == DTErrorDataView.getOK()) {
      // Mostro preview e la richiesta di conferma se e` richiesta
      if (null != preview && null != preview.getValue() && !preview.getValue().isEmpty() && getActivity() != null) {
        final String infoBase = String.format(UiUtils.getStringResource(StringResources.Ticket_Validate_Message), this.ticket.getName());
        final String text = infoBase + "\n" + preview.getValue();

        UiUtils.showNonCancelableLinkifiedDialog(getActivity(), ticket.getActionShortcut(), text, UiUtils.getStringResource(StringResources.Ticket_Validate_ConfirmButton), UiUtils.getStringResource(StringResources.Utils_Cancel), (dialog, which) -> {
          onConfirmScrollCheckin(dialog, which);
        }, (dialog, which) -> {
          onCancelScrollCheckin(dialog, which);
        });
        return;
      }
    } else if (error.getCode() == DTErrorDataView.DT_ERROR_CHECKIN_INPUT_INVALID) {
      dismissDialogLater();
      ErrorDialogs.showError(getActivity(), error);
      return;
    }

    // Check-in senza preview
    performCheckin();
  }

  @Override
  public void onGetInput(DTErrorDataView error, DTInputDataView input) {

  }

  /**
   * The result is accepted only when its tag equals bundleIdentifier. The shown ticket is then
   * replaced and rebound, and the menu is rebuilt. The error dialog step runs for every result but
   * shows nothing on OK.
   */
  @Override
  public void onGetTicket(DTErrorDataView error, DTTicketDataView ticket) {
    dismissDialogLater();
    refreshLayout.setRefreshing(false);

    final boolean isSameIdentifier = null != error && null != error.getTag() && null != ticket && error.getTag().equals(bundleIdentifier);

    if (isSameIdentifier) {
      this.ticket = ticket;
      this.ticketItemView.bind(this.ticket);
      this.ticketContentView.bind(this.ticket);
      getActivity().invalidateOptionsMenu();
    }

    showErrorIfAny(error);
  }

  @Override
  public void onGetTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle) {

  }

  @Override
  public void onGetTicketBundles(DTErrorDataView error, List ticketBundles) {

  }

  @Override
  public void onGetTickets(DTErrorDataView error, List tickets, DTTicketDataView ticketBundle) {

  }

  @Override
  public void onGetTransfer(DTErrorDataView error, DTTransferDataView transfer) {

  }

  /**
   * Matches by the ticket's identifier rather than a tag. A matching import clears pendingDelete
   * and rebinds both views, but does not rebuild the menu.
   */
  @Override
  public void onImportTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle) {
    if (error != null && error.getCode() == DTErrorDataView.OK) {
      boolean isSameIdentifier = this.ticket != null && ticketBundle != null && this.ticket.getIdentifier().equals(ticketBundle.getIdentifier());

      if (isSameIdentifier) {
        this.pendingDelete = false;
        this.ticket = ticketBundle;
        this.ticketItemView.bind(this.ticket);
        this.ticketContentView.bind(this.ticket);
      }
    }
  }

  /**
   * Home closes the activity. Every other item, including delete, goes to onOperationSelected.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      getActivity().finish();
      return super.onOptionsItemSelected(item);
    }

    onOperationSelected(item);
    return super.onOptionsItemSelected(item);
  }

  /**
   * Scheduling goes through NotificationScheduler with this fragment, and only when both objects
   * are present.
   */
  @Override
  public void onScheduleNotification(DTNotificationDataView notificationData, DTTicketDataView ticketData) {
    if (null != notificationData && null != ticketData) {
      NotificationScheduler.getInstance().scheduleNotification(this, notificationData, ticketData);
    }
  }

  /**
   * Applies only to results tagged with the current ticket's id. On OK, feedback plays once, only
   * if a check-in was sent and no delete is pending, and then the check-in state is cleared before
   * the new ticket is bound. On error the dialog is shown and checkinPerformed stays set.
   */
  @Override
  public void onUpdateTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle) {
    final boolean isSameIdentifier = this.ticket != null && error != null && this.ticket.getIdentifier() != null && this.ticket.getIdentifier().equals(error.getTag());
   if (!isSameIdentifier) return;

    dismissDialogLater();

    if (error.getCode() == DTErrorDataView.OK) {
      if (!pendingDelete && checkinPerformed) {
        ticketHelper.playBeep();
        ticketHelper.vibrate();
        this.checkinCode = null;
        this.checkinPerformed = false;
      }

      pendingDelete = false;
      this.ticket = ticketBundle;
      this.ticketItemView.bind(this.ticket);
      this.ticketContentView.bind(this.ticket);
    } else {
      // Dialog operation error
      ErrorDialogs.showError(getActivity(), error);
    }
  }

  /**
   * Listeners are registered before the first load so its answer is not missed. The toolbar
   * becomes the action bar with an up arrow and no built-in title. titleView4 shows the
   * "bundleName" extra, and loading starts from local storage when an identifier is present.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    DropTicket.getInstance().registerPassbookListener(this);
    DropTicket.getInstance().registerNotificationListener(this);

    AppCompatActivity activity = (AppCompatActivity)this.getActivity();
    setHasOptionsMenu(true);

    if (activity != null) {
      activity.setSupportActionBar(this.toolbar);

      final ActionBar actionbar = activity.getSupportActionBar();
      if (actionbar != null) {
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
      }

      ticketHelper = new FeedbackPlayer(activity);

      Intent intent = activity.getIntent();

      // Leggo identificativo e nome del bundle
      if (intent != null) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
          this.bundleIdentifier = extras.getString("bundleIdentifier");
          String bundleName = extras.getString("bundleName");
          this.titleView4.setText(bundleName);

          if (bundleIdentifier != null) loadLocalTicket(bundleIdentifier);
        }
      }
    }
  }
}
