/*
 * Lists the user's subscriptions in a ListView with a section header, a pull-to-refresh layout and
 * an empty-state view driven by the EmptyStateFragment callbacks this class implements. Data comes
 * from the shared DropTicket singleton. getSubscriptions(0) is requested on view creation, on
 * pull-to-refresh and after the detail screen reports a change, and onGetSubscriptions replaces
 * the contents of the subscriptions list that the inner adapter reads. Tapping a row opens the
 * detail activity through an activity-result launcher: result code 100 removes the row by index,
 * and 101 triggers a reload. A long press or the more button opens a bottom sheet whose delete
 * entry leads to a confirmation dialog and a delete request, tracked by pendingDeleteId until
 * onDeleteSubscription arrives.
 */
package com.lantadex.dropticket.store.profile.subscriptions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.bottomsheet.BottomSheet.BottomSheetBuilder;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapters.SwipeListAdapter;

/**
 * Subscriptions Fragment
 */

public class SubscriptionsFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyStateCallbacks, DropTicket.SubscriptionListener
{
  /* views */
  private SubscriptionAdapter     adapter;
  /**
   * Set in onCreateView; hidden while loading and when the adapter is empty.
   */
  private ListView                listView;
  private SwipeRefreshLayout      refreshLayout;

  /* data */
  private final int               deleteMenuId = 100002;

  /**
   * Backing list for the adapter. onGetSubscriptions clears and refills it, and onDetailResult and
   * removeSubscription shorten it. Positions in it are the indexes sent to and returned from the
   * detail screen.
   */
  private final ArrayList<DTSubscriptionDataView>
                                  subscriptions = new ArrayList<>();

  /**
   * Created in onCreate; each row click launches the detail activity through it, and its result
   * goes to onDetailResult.
   */
  private ActivityResultLauncher  detailLauncher;
  /**
   * Non-null only between a confirmed delete and the next onDeleteSubscription; that callback does
   * nothing while this is null.
   */
  private String                  pendingDeleteId = null;
  /**
   * Error from the last list load. It picks the empty-state image and is consumed by getSubtitle.
   */
  private DTErrorDataView         lastError;

  /**
   * Shows delete dialog and deletes selected subscription
   * @param subscription the subscription to be deleted
   */
  private void showDeleteDialog(final DTSubscriptionDataView subscription)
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
                                               (dialog, which) -> confirmDelete(subscription, dialog, which),
                                               null);
  }

  /**
   * Asks for delete subscription, remembers it to verify pending
   * @param subscription the subscription to be deleted
   */
  private void confirmDelete(final DTSubscriptionDataView subscription,
                             final DialogInterface dialog, final int which)
  {
    // LOADING hides both the list and the empty container until onDeleteSubscription sets LOADED.
    setState(LoadState.LOADING);

    // remember id to verify it on response
    pendingDeleteId = subscription.getIdentifier();
    DropTicket.getInstance().deleteSubscription(subscription.getIdentifier());
  }

  /**
   * Handles result from subscription activity
   * @param result the result as introduced by ActivityResultLauncher
   */
  private void onDetailResult(ActivityResult result)
  {
    Intent data = result.getData();
    // Code 100 is what the detail screen sets after a successful delete, with the item's index as
    // an extra.
    if(result.getResultCode() == 100 && data != null)
    {
      // remove subscription from the list
      int subscriptionIndex = data.getIntExtra("subscription_index", -1);
      // A missing extra yields -1, and then nothing is removed; otherwise the index is used as is,
      // so it must still match the list order at launch time.
      if(subscriptionIndex >= 0)
      {
        subscriptions.remove(subscriptionIndex);
      }

      setState(LoadState.LOADED);
      adapter.notifyDataSetChanged();
    }

    // Code 101 means the detail screen replaced the subscription, so the whole list is requested
    // again and onGetSubscriptions repopulates it.
    if(result.getResultCode() == 101)
    {
      // subscription was updated in the detail, reload data
      setState(LoadState.LOADING);
      DropTicket.getInstance().getSubscriptions(0);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The launcher is registered here because AndroidX requires activity-result launchers to be
    // registered before the fragment is started, not at click time.
    super.onCreate(savedInstanceState);
    
    /* Result Launcher for detail activity */
    detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                               result ->
                                               {
                                                 onDetailResult(result);
                                               });
  }

  @Override
  public String getTitle() {
    // A title appears only when the list is empty; with items, or before the adapter exists, it is
    // an empty string.
    if(adapter != null && adapter.getCount() == 0)
    {
      return getString(StringResources.Subscriptions_Empty_Title);
    }
    else
    {
      return "";
    }
  }

  @Override
  public int getTitleVisibility() {
    return View.VISIBLE;
  }

  @Override
  public String getSubtitle() {
    // show error or default empty text
    String errorMessage = ErrorDialogs.getErrorText(lastError);
    // The error text is shown only once: lastError is cleared here, so the next call falls back to
    // the default empty subtitle.
    if(errorMessage != null)
    {
      lastError = null;
      return errorMessage;
    }
    else
    {
      return getString(StringResources.Subscriptions_Empty_Subtitle);
    }
  }

  @Override
  public int getSubtitleVisibility() {
    return View.VISIBLE;
  }

  @Override
  public String getLoadingText() {
    return "";
  }

  @Override
  public int getImageResource(LoadState state) {
    // The no-connection image is chosen only for an Api-domain error whose code is no connection
    // or internal error; every other case, including no error, uses the no-subscriptions image.
    if(lastError != null &&
        lastError.getDomain().equals("Api") &&
            (lastError.getCode() == DTErrorDataView.DT_ERROR_NO_CONNECTION ||
                 lastError.getCode() == DTErrorDataView.DT_INTERNAL_ERROR))
    {
      return DrawableRes.emptydata_no_connection;
    }
    else
    {
      return DrawableRes.emptydata_no_subscriptions;
    }
  }

  @Override
  public int getContainerVisibility(LoadState state) {
    // Trace: LOADING returns GONE. LOADED returns GONE when the adapter has items and otherwise
    // breaks out to VISIBLE. NOT_LOADED and any other state also end at VISIBLE.
    switch (state) {
      case LOADING:
        return View.GONE;
        
      case LOADED:
        if(adapter != null && adapter.getCount() > 0)
        {
          return View.GONE;
        }
        break;
    }
    
    return View.VISIBLE;
  }

  @Override
  public void onStateChanged(LoadState state) {
    // show and hide list
    switch (state) {
      case LOADING:
      case NOT_LOADED:
        listView.setVisibility(View.GONE);
        break;
        
      case LOADED:
        // Entering LOADED drops the stored error.
        lastError = null;

        // The list shows only when it has items; while the adapter is still null, visibility is
        // left unchanged.
        if(adapter != null && adapter.getCount() > 0)
        {
          listView.setVisibility(View.VISIBLE);
        }
        else if(adapter != null && adapter.getCount() == 0)
        {
          listView.setVisibility(View.GONE);
        }
        break;
    }
  }

  @Override
  public void onCreateSubscription(final DTErrorDataView error, final DTSubscriptionDataView subscription) {}

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutRes.fragment_subscriptions, container, false);

    /* configure refresh layout */
    refreshLayout = (SwipeRefreshLayout) root.findViewById(ViewIds.refresh_layout);
    refreshLayout.setColorSchemeResources(ColorRes.app_color);
    refreshLayout.setOnRefreshListener(() ->
                                       {
                                         reloadSubscriptions();
                                       });

    RelativeLayout emptyView = (RelativeLayout) root.findViewById(ViewIds.subscriptions_loading_container);
    // The empty-state view built by the base class goes inside this container, and setCallbacks
    // connects this class's title, subtitle, image and visibility methods to it.
    emptyView.addView(createView());
    setCallbacks(this);

    listView =(ListView) root.findViewById(ViewIds.subscriptions_list);
    adapter = new SubscriptionAdapter();
    listView.setAdapter(adapter);

    // add header
    View headerView = getLayoutInflater().inflate(LayoutRes.list_menu_section, null);
    TextView titleView = headerView.findViewById(ViewIds.section_label);

    titleView.setText(StringResources.Subscriptions_Header_Text);
    // Passing false makes the header unselectable, so tapping it does nothing; it sits above the
    // adapter's rows.
    listView.addHeaderView(headerView, null, false);

    return root;
  }

  @Override
  public void onDeleteSubscription(final DTErrorDataView error, final String deletedIdentifier) {
    refreshLayout.setRefreshing(false);

    // Delete results that this fragment did not request are ignored. Only whether a request is
    // pending is checked, and the identifier reported by the callback decides which row is
    // removed.
    if(pendingDeleteId == null) {return;}

    // clear pending delete
    pendingDeleteId = null;

    if(error != null && error.getCode() == DTErrorDataView.getOK())
    {
      adapter.removeSubscription(deletedIdentifier);
    }
    else
    {
      ErrorDialogs.showError(getActivity(), error);
    }

    // LOADED is set on success and on failure alike, so the list or empty state comes back after
    // the LOADING set in confirmDelete.
    setState(LoadState.LOADED);
  }

  @Override
  public void onDestroy() {
    DropTicket.getInstance().unregisterSubscriptionListener(this);
    super.onDestroy();
  }

  @Override
  public void onGetSubscription(final DTErrorDataView error, final DTSubscriptionDataView subscription) {}

  @Override
  public void onGetSubscriptions(final DTErrorDataView error, final List<DTSubscriptionDataView> newSubscriptions) {
    refreshLayout.setRefreshing(false);
    // The list is cleared before the result is checked, so a failed or empty response leaves no
    // rows and the empty state shows instead.
    subscriptions.clear();

    if(error != null && error.getCode() == DTErrorDataView.getOK() &&
           newSubscriptions != null && newSubscriptions.size() > 0)
    {
      subscriptions.addAll(newSubscriptions);
    }

    // Stored whatever its code, including OK, for the empty-state image and subtitle.
    lastError = error;
    setState(LoadState.LOADED);
    adapter.notifyDataSetChanged();
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    if(activity == null) { return; }
    
    // Registered before the request below so that the response reaches onGetSubscriptions.
    DropTicket.getInstance().registerSubscriptionListener(this);
    
    // request subscription
    refreshLayout.setRefreshing(true);
    setState(LoadState.LOADING);
    DropTicket.getInstance().getSubscriptions(0);
  }

  @Override
  public void onRetry() {}

  /**
   * Reloads subscriptions from API
   */
  private void reloadSubscriptions()
  {
    // The spinner is not started here because the pull gesture already shows it;
    // onGetSubscriptions hides it.
    setState(LoadState.LOADING);
    DropTicket.getInstance().getSubscriptions(0);
  }

  /**
   * Subscription Adapter
   */
  private class SubscriptionAdapter extends SwipeListAdapter
  {
    @Override
    public int getSwipeLayoutResourceId(final int position)
    {
      return ViewIds.item_container;
    }

    @Override
    public void fillValues(final int position, final View convertView)
    {
      AppCompatImageView icon = (AppCompatImageView) convertView.findViewById(ViewIds.item_icon);
      TextView label = (TextView) convertView.findViewById(ViewIds.item_label);

      // Read when the row is bound and captured by the click listener below, so the detail screen
      // gets the subscription and position as they were when this row was last filled.
      DTSubscriptionDataView subscription = getItem(position);

      /* detects swipe */
      LinearLayout actionContainer = convertView.findViewById(ViewIds.item_action_container);

      final SwipeLayout swipeLayout = convertView.findViewById(ViewIds.item_container);
      swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

      swipeLayout.addDrag(SwipeLayout.DragEdge.Left, actionContainer);
      // The action container is attached to the left edge, but left swiping is turned off, so the
      // actions are reached through the long-press or more-button menu.
      swipeLayout.setLeftSwipeEnabled(false);

      /* configure click on item */
      convertView.findViewById(ViewIds.item_cell_view).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // show details activity
          Intent intent = new Intent(getContext(), SubscriptionDetailActivity.class);
          Bundle bundle = new Bundle();

          // These keys match those the detail fragment reads; the position comes back with result
          // code 100 so this row can be removed.
          bundle.putInt("subscription_index", position);
          bundle.putSerializable("subscription_data", subscription);

          intent.putExtras(bundle);
          detailLauncher.launch(intent);
        }
      });

      // long click
      convertView.findViewById(ViewIds.item_cell_view).setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          showItemMenu(getItem(position), swipeLayout);
          // Returning true consumes the long press, so the click listener does not also open the
          // detail screen.
          return true;
        }
      });

      /* show more events on menu */
      TextView moreButton = convertView.findViewById(ViewIds.item_action_more);

      VectorDrawableCompat moreDrawable = VectorDrawableCompat.create(getResources(), DrawableRes.ic_more, null);
      // VectorDrawableCompat.create can return null; then the button gets no top drawable from
      // this call.
      if(moreDrawable != null)
      {
        moreButton.setCompoundDrawablesWithIntrinsicBounds(null, moreDrawable, null, null);
      }

      moreButton.setOnClickListener(v -> onMoreClicked(position, swipeLayout, v));

      /* configure button */
      label.setText(subscription.getName());

      int drawableResId = DrawableRes.ic_date_renew;
      Drawable drawable = UiUtils.getTintedVectorDrawable(convertView.getContext(), drawableResId, ColorRes.icon_tint_color);

      icon.setImageDrawable(drawable);

      /* configure subinfo depending on status */
      TextView detailLabel = convertView.findViewById(ViewIds.item_sublabel);
      detailLabel.setVisibility(View.VISIBLE);

      String status = subscription.getStatus();
      // Statuses other than these three leave the sublabel's text and color unchanged.
      switch (status)
      {
        case "ACTIVE":
          // subscription is active, show next renewal date
          Date returnDate = new Date(subscription.getRenewalDate()*1000L); // *1000 is to convert seconds to milliseconds
          // Seconds become milliseconds, and the date, shown as a two-digit day, an abbreviated
          // Italian month and the year, is inserted into the renewal string resource through
          // String.format.
          SimpleDateFormat sdf = new SimpleDateFormat("dd MMM y", Locale.ITALY); // the format of your date
          String renewalString = sdf.format(returnDate); // format output

          detailLabel.setText(String.format(getString(StringResources.Subscription_Renewal_Text), renewalString));
          detailLabel.setTextColor(getResources().getColor(ColorRes.dark_secondary));
          break;

        case "FAILURE":
          // payment of subscription failed
          detailLabel.setText(StringResources.Subscription_Not_Renewed_Text);
          detailLabel.setTextColor(getResources().getColor(ColorRes.red_color));
          break;

        case "WAITING":
          // subscription is waiting for payment
          detailLabel.setText(StringResources.Subscription_Renew_Waiting_Detail);
          detailLabel.setTextColor(getResources().getColor(ColorRes.red_color));
          break;
      }


      /* hide item detail */
      TextView detailView = convertView.findViewById(ViewIds.item_detail);
      // The item detail view is never used for subscriptions, so it is hidden on every bind.
      detailView.setVisibility(View.GONE);
    }



    @Override
    public View generateView(final int position, final ViewGroup parent)
    {
      LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View v = inflater.inflate(LayoutRes.list_menu_swipe_item, null);
      return v;
    }

    @Override
    public DTSubscriptionDataView getItem(int i)
    {
      // A negative position gives null; a position at or past the size throws
      // IndexOutOfBoundsException from ArrayList.
      return i >= 0 ? subscriptions.get(i) : null;
    }

    @Override
    public int getCount() {
      return subscriptions.size();
    }

    /**
     * Handles click event on more button
     * @param position the item clicked
     * @param swipeLayout the layout of the option
     * @param v the view
     */
    private void onMoreClicked(final int position, final SwipeLayout swipeLayout, final View v) {
      // Opens the item menu
      showItemMenu(getItem(position), swipeLayout);
    }

    /**
     * Remove a subscription with given identifier if present.
     * @param subscriptionIdentifier the identifier to be deleted
     */
    public void removeSubscription(final String subscriptionIdentifier)
    {
      if(getCount() > 0 && subscriptionIdentifier != null)
      {
        int index = 0;
        // Linear search for the first subscription with a matching identifier.
        for(DTSubscriptionDataView sub : subscriptions)
        {
          if(sub.getIdentifier().equals(subscriptionIdentifier))
          {
            subscriptions.remove(index);
            // Leaving the loop right after the removal is required, because advancing the for-each
            // iterator after a structural change would throw ConcurrentModificationException.
            break;
          }

          index++;
        }
      }

      // Called even when nothing matched, so the list always redraws.
      notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i)
    {
      // Row ids are just positions, so they shift when an earlier item is removed.
      return i;
    }

    private void onDeleteMenuSelected(final DTSubscriptionDataView subscription,
                                      final DialogInterface dialog, final int which)
    {
      // which holds the id of the tapped bottom-sheet item; deleteMenuId is 100002, the same id
      // added in showItemMenu, so only that entry opens the confirmation dialog.
      switch(which)
      {
        case deleteMenuId:
          showDeleteDialog(subscription);
          break;
      }
    }

    /**
     * Shows a menu with the actions for the given subscription
     * @param subscription the selected subscription
     * @param swipeLayout the swipeLayout to reset after showing dialog
     */
    private void showItemMenu(final DTSubscriptionDataView subscription, final SwipeLayout swipeLayout)
    {
      if(getActivity() == null) {return;}
      BottomSheetBuilder builder = new BottomSheetBuilder(getActivity());

      builder.setTitle(subscription.getName());

      final SparseArray<Integer> disableMenuItems = new SparseArray<>();

      /* delete option */
      VectorDrawableCompat deleteIcon = VectorDrawableCompat.create(getResources(), DrawableRes.ic_delete, null);
      // The delete entry is added only when its icon can be created; otherwise the sheet shows
      // only the title.
      if(deleteIcon != null)
      {
        deleteIcon.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), android.graphics.PorterDuff.Mode.SRC_IN);

        builder.addItem(100002, deleteIcon,
                       getActivity().getString(StringResources.Operation_Subscription_Delete));
        disableMenuItems.put(100002, 0);
      }

      // when dialog is dismissed, reset swipe layout to use it in other items
      builder.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // Closing on every dismissal, whether or not an item was picked, returns the row to its
          // rest position before other rows are used.
          swipeLayout.close(true);
        }
      });

      builder.setOnItemClickListener((dialog, which) ->
                onDeleteMenuSelected(subscription, dialog, which));
      builder.show();
    }
  }
}
