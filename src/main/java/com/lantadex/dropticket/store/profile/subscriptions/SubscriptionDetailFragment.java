/*
 * Shows one subscription, passed in through the hosting activity's intent extras, as four fixed
 * rows: name and detail, connection, price and renewal status. The user can refresh it, retry a
 * failed renewal or delete it. Each action shows a progress dialog and calls the shared DropTicket
 * singleton, and results come back through the SubscriptionListener callbacks, which replace the
 * held subscription and redraw the rows or show an error. After a successful delete the activity
 * finishes with result code 100 and the list index; through the home button it finishes with 101
 * when a subscription arrived via onCreateSubscription, so the list screen can reload. The
 * listener is registered in onViewCreated and removed in onDestroy.
 */
package com.lantadex.dropticket.store.profile.subscriptions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTSubscriptionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.daimajia.swipe.SwipeLayout;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import errors.ErrorMessages;

/**
 * Subscription Detail Fragment
 */

public class SubscriptionDetailFragment extends EmptyStateFragment implements DropTicket.SubscriptionListener
{
  /**
   * The subscription being shown. It is set from the intent extras in onViewCreated, replaced by
   * each successful get or create callback, and read by every action and by showDetails.
   */
  private DTSubscriptionDataView subscription;

  /**
   * The four rows are found once in onCreateView and reused by every showDetails call, so each
   * render must overwrite any text or color that an earlier render set.
   */
  private View detailRow;
  private View connectRow;
  private View priceRow;
  private View renewalRow;

  /**
   * Position of this subscription in the caller's list, read from the extras and returned
   * unchanged with result code 100 so the caller can remove that entry; it stays -1 until the
   * extras are read.
   */
  private int subscriptionIndex = -1;
  /**
   * Becomes true only after a successful onCreateSubscription; closeScreen then reports result
   * code 101.
   */
  private boolean loaded = false;
  private SwipeRefreshLayout refreshLayout;

  /**
   * Asks for confirmation before deleting; the positive button leads to onDeleteConfirmed, and the
   * negative one only closes the dialog.
   */
  private void showDeleteDialog()
  {
    Context appContext = DTApplication.getAppContext();
    // Without an application context no strings can be loaded, so no dialog is shown.
    if(appContext == null) {return;}

    UiUtils.showLinkifiedDialog(getActivity(),
                                                   appContext.getString(StringResources.Subscription_Delete_Title),
                                                   appContext.getString(StringResources.Subscription_Delete_Message,
                                                                            subscription.getName()),
                                                   appContext.getString(StringResources.Utils_Disable),
                                                   appContext.getString(StringResources.Utils_Cancel),
                                                   (dialog, which) -> onDeleteConfirmed(dialog, which), null);
  }
  
  /**
   * Menu item ids matched in onOptionsItemSelected; retry is 100002 and delete is 100003, and they
   * must differ from each other and from android.R.id.home.
   */
  private final int deleteMenuId = 100003;
  private final int retryMenuId = 100002;

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The retry entry exists only while the status is FAILURE; showDetails invalidates the menu,
    // so this check runs again whenever the subscription is replaced.
    if(subscription != null && subscription.getStatus().equals("FAILURE"))
    {
      menu.add(0, retryMenuId, 0, getString(StringResources.Operation_Subscription_Retry));
    }
    menu.add(0, deleteMenuId, 0, getString(StringResources.Operation_Subscription_Delete));
  }

  @Override
  public void onCreateSubscription(final DTErrorDataView error, final DTSubscriptionDataView newSubscription) {
    // Closes the progress dialog and any pull-to-refresh spinner whether the request succeeded or
    // not.
    dismissDialogLater();
    refreshLayout.setRefreshing(false);

    // A null error counts as a failure; only an error object carrying the OK code counts as
    // success.
    if(error != null && error.getCode() == DTErrorDataView.getOK())
    {
      subscription = newSubscription;
      showDetails();
      loaded = true;
    }
    else
    {
      ErrorDialogs.showError(getActivity(), error);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Only looks up views here; they are filled in onViewCreated, once the subscription has been
    // read from the extras.
    View root = inflater.inflate(LayoutRes.fragment_subscription_detail, container, false);
    refreshLayout = root.findViewById(ViewIds.refresh_layout);
    refreshLayout.setColorSchemeResources(ColorRes.app_color);
    // Pulling down triggers refreshSubscription, whose result arrives in onGetSubscription.
    refreshLayout.setOnRefreshListener(() ->
                                       {
                                         refreshSubscription();
                                       });
    
    detailRow = root.findViewById(ViewIds.subscription_detail);
    connectRow = root.findViewById(ViewIds.subscription_connect);
    priceRow = root.findViewById(ViewIds.subscription_price);
    renewalRow = root.findViewById(ViewIds.subscription_renewal);
    
    return root;
  }

  @Override
  public void onDeleteSubscription(final DTErrorDataView error, final String deletedIdentifier) {
    dismissDialogLater();

    if(error != null && error.getCode() == DTErrorDataView.getOK())
    {
      // close details and go back to subscriptions list after deleting
      // this subscription
      if(getActivity() != null)
      {
        Intent resultIntent = new Intent();
        // The index lets the list screen remove the entry locally instead of reloading, and 100 is
        // the result code its handler checks for.
        resultIntent.putExtra("subscription_index", subscriptionIndex);

        getActivity().setResult(100, resultIntent);
        getActivity().finish();
      }
    }
    else
    {
      ErrorDialogs.showError(getActivity(), error);
    }
  }

  private void showDetails()
  {
    Context thisContext = DTApplication.getAppContext();

    // The rows are swipe layouts; swiping is turned off so they behave as static rows.
    SwipeLayout detail = (SwipeLayout) detailRow;
    detail.setSwipeEnabled(false);

    SwipeLayout connection = (SwipeLayout) connectRow;
    connection.setSwipeEnabled(false);

    SwipeLayout price = (SwipeLayout) priceRow;
    price.setSwipeEnabled(false);

    SwipeLayout renewal = (SwipeLayout) renewalRow;
    renewal.setSwipeEnabled(false);

    // subscription detail
    TextView label = (TextView) detailRow.findViewById(ViewIds.item_label);
    label.setText(subscription.getName());

    AppCompatImageView icon = detailRow.findViewById(ViewIds.item_icon);
    icon.setImageDrawable(UiUtils.getTintedVectorDrawable(thisContext, DrawableRes.ic_date_renew, ColorRes.dark_secondary));

    TextView detailText = detailRow.findViewById(ViewIds.item_sublabel);
    detailText.setText(subscription.getDetail());

    // subscription connection info
    label = (TextView) connectRow.findViewById(ViewIds.item_label);
    label.setText(StringResources.Subscription_Detail_Connection_Title);

    icon = connectRow.findViewById(ViewIds.item_icon);
    icon.setImageDrawable(UiUtils.getTintedVectorDrawable(thisContext, DrawableRes.ic_service_museum, ColorRes.dark_secondary));

    detailText = connectRow.findViewById(ViewIds.item_sublabel);
    detailText.setText(subscription.getConnectionDetail());

    // subscription price
    label = (TextView) priceRow.findViewById(ViewIds.item_label);
    label.setText(StringResources.Subscription_Detail_Price_Title);

    icon = priceRow.findViewById(ViewIds.item_icon);
    icon.setImageDrawable(UiUtils.getTintedVectorDrawable(thisContext, DrawableRes.ic_price_tag, ColorRes.dark_secondary));

    detailText = priceRow.findViewById(ViewIds.item_sublabel);
    // Price is divided by 100 and printed with two decimals in the default locale, followed by a
    // euro sign: 1250 shows as 12.50€, or 12,50€ where the comma is the decimal separator.
    detailText.setText(String.format(Locale.getDefault(), "%.2f€", ((float) subscription.getPrice() / 100.0f)));

    // subscription renewal info
    label = (TextView) renewalRow.findViewById(ViewIds.item_label);
    detailText = renewalRow.findViewById(ViewIds.item_sublabel);
    icon = renewalRow.findViewById(ViewIds.item_icon);

    // Only FAILURE, WAITING and ACTIVE change the renewal row; any other status leaves it as the
    // layout or a previous render left it.
    String status = subscription.getStatus();
    switch (status)
    {
      case "FAILURE":
        // subscription renewal failed
        label.setText(StringResources.Subscription_Not_Renewed_Text);
        label.setTextColor(thisContext.getResources().getColor(ColorRes.red_color));

        // The failure reason is looked up from the renewal error code in the shared ErrorMessages
        // table.
        detailText.setText(ErrorMessages.getInstance().getMessage(subscription.getRenewalErrorCode()));
        detailText.setTextColor(thisContext.getResources().getColor(ColorRes.red_secondary_color));
        icon.setImageDrawable(UiUtils.getTintedVectorDrawable(thisContext, DrawableRes.ic_alert, ColorRes.red_color));
        break;

      case "WAITING":
        // subscription renewal waiting
        label.setText(StringResources.Subscription_Not_Renewed_Text);
        label.setTextColor(thisContext.getResources().getColor(ColorRes.red_color));

        detailText.setText(StringResources.Subscription_Renew_Waiting_Detail);
        detailText.setTextColor(thisContext.getResources().getColor(ColorRes.dark_secondary));
        icon.setImageDrawable(UiUtils.getTintedVectorDrawable(thisContext, DrawableRes.ic_date, ColorRes.dark_secondary));
        break;
        
      case "ACTIVE":
        // subscription valid renewal info
        label.setText(StringResources.Subscription_Detail_Renewal_Title);
        // Colors are copied from the price row's label and sublabel to undo the red set by an
        // earlier FAILURE or WAITING render of the same views.
        label.setTextColor(((TextView) priceRow.findViewById(ViewIds.item_label)).getTextColors());
        detailText.setTextColor(((TextView) priceRow.findViewById(ViewIds.item_sublabel)).getTextColors());

        // The renewal date is in seconds; the long multiplier converts it to milliseconds in long
        // arithmetic. It is printed as a two-digit day, an abbreviated Italian month name and the
        // year.
        Date returnDate = new Date(subscription.getRenewalDate()*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM y", Locale.ITALY); // the format of your date
        String renewalString = sdf.format(returnDate); // format output
        detailText.setText(renewalString);
        icon.setImageDrawable(UiUtils.getTintedVectorDrawable(thisContext, DrawableRes.ic_date, ColorRes.dark_secondary));
        break;

      default:
        break;
    }

    // Rebuilds the options menu so the retry entry follows the new status.
    if(getActivity() != null) { getActivity().invalidateOptionsMenu(); }
  }

  private void onDeleteConfirmed(DialogInterface dialog, int which)
  {
    // Shows the progress dialog with an empty message; the delete result arrives in
    // onDeleteSubscription.
    showDialogLater("");
    DropTicket.getInstance().deleteSubscription(subscription.getIdentifier());
  }

  private void onRetryConfirmed(DialogInterface dialog, int which)
  {
    showDialogLater("");
    DropTicket.getInstance().retrySubscription(subscription.getIdentifier());
  }

  private void refreshSubscription()
  {
    // Fetches this subscription again by its identifier; onGetSubscription then stops both the
    // dialog and the spinner.
    showDialogLater("");
    DropTicket.getInstance().getSubscription(subscription.getIdentifier());
  }

  @Override
  public void onGetSubscription(final DTErrorDataView error, final DTSubscriptionDataView updatedSubscription) {
    dismissDialogLater();
    refreshLayout.setRefreshing(false);

    if(error != null && error.getCode() == DTErrorDataView.getOK())
    {
      // Unlike onCreateSubscription, a refreshed subscription does not set loaded, so closing
      // afterwards sets no result code.
      subscription = updatedSubscription;
      showDetails();
    }
    else
    {
      ErrorDialogs.showError(getActivity(), error);
    }
  }

  @Override
  public void onGetSubscriptions(final DTErrorDataView error, final List<DTSubscriptionDataView> subscriptions) {}

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if(item.getItemId() == deleteMenuId)
    {
      showDeleteDialog();
    }
    else if(item.getItemId() == retryMenuId)
    {
      showRetryDialog();
    }
    else if(item.getItemId() == android.R.id.home)
    {
      closeScreen();
    }
    
    // Every selection, handled here or not, is also passed to the superclass, and its answer is
    // returned.
    return super.onOptionsItemSelected(item);
  }

  private void showRetryDialog()
  {
    Context appContext = DTApplication.getAppContext();
    if(appContext == null) {return;}

    UiUtils.showLinkifiedDialog(getActivity(),
                                                   appContext.getString(StringResources.Subscription_Retry_Title),
                                                   appContext.getString(StringResources.Subscription_Retry_Message,
                                                                            subscription.getName()),
                                                   appContext.getString(StringResources.Utils_Active),
                                                   appContext.getString(StringResources.Utils_Cancel),
                                                   (dialog, which) -> onRetryConfirmed(dialog, which), null);
  }

  public void closeScreen()
  {
    if(getActivity() == null) {return;}

    // Result code 101 tells the list screen to reload; otherwise the activity finishes without
    // setting a result.
    if(loaded)
    {
      // sub maybe has changed, reload list
      getActivity().setResult(101);
    }
    getActivity().finish();
  }

  @Override
  public void onDestroy() {
    // Unregistered before the superclass teardown so the singleton stops calling back into this
    // fragment.
    DropTicket.getInstance().unregisterSubscriptionListener(this);
    super.onDestroy();
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if(activity == null) { return; }

    setHasOptionsMenu(true);

    Intent intent = activity.getIntent();
    // Without an intent or extras the method returns before registering the listener or drawing,
    // so the rows stay unfilled.
    if(intent == null) {return;}
    Bundle extras = intent.getExtras();
    if(extras == null) {return;}

    // Registered before any action can be taken, because every action's result arrives through
    // this listener.
    DropTicket.getInstance().registerSubscriptionListener(this);

    // These keys must match those the list screen puts in the bundle when it launches the detail
    // activity.
    subscription = (DTSubscriptionDataView) extras.getSerializable("subscription_data");
    subscriptionIndex = extras.getInt("subscription_index");

    showDetails();
  }
}
