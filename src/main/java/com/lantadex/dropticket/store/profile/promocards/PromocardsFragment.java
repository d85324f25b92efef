/*
 * Shows the user's promo cards in a swipe-refreshable list with an empty-state panel, and lets the
 * user create, edit, view and delete them. Data comes from the shared DropTicket singleton: the
 * fragment registers as its promocard listener, asks for the list, and refills the shared
 * promocards list when onGetPromocards fires. PromocardAdapter reads that same list to draw rows
 * and opens a bottom sheet whose edit or delete choice leads to the editor activity or a confirmed
 * delete request. Results from the create and detail activities arrive through the launchers
 * registered in onCreate, and most of them trigger a fresh fetch.
 */
package com.lantadex.dropticket.store.profile.promocards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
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

import com.lantadex.bottomsheet.BottomSheet;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTPromocardDataView;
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

import adapter.SwipeListAdapter;

public class PromocardsFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyStateCallbacks, DropTicket.PromocardListener {

    /**
     * Binds rows straight from the outer promocards list, so every change to that list must be
     * followed by notifyDataSetChanged for the ListView to stay in step.
     */
    private class PromocardAdapter extends SwipeListAdapter {

        /**
         * The which value is the item id passed to addItem in showOperationsSheet, which is why it
         * is matched against the request codes rather than a menu position.
         */
        private void onOperationSelected(final DTPromocardDataView promocard, DialogInterface dialog, int which) {
            if (which == deleteRequestCode) {
                showDeleteConfirm(promocard);
            }
            else if (which == editRequestCode) {
                openEditor(promocard);
            }
        }

        /**
         * Builds the sheet only while attached to an activity. An option is added only if its
         * vector icon loads, so a missing drawable silently drops that entry.
         */
        private void showOperationsSheet(final DTPromocardDataView promocard, final SwipeLayout cardLayout) {
            if (getActivity() == null) return;

            BottomSheet.BottomSheetBuilder bottomSheetBuilder = new BottomSheet.BottomSheetBuilder(getActivity());
            bottomSheetBuilder.setTitle(promocard.getName());
            SparseArray options = new SparseArray<>();
            VectorDrawableCompat iconDrawable = VectorDrawableCompat.create(getResources(),
                    DrawableRes.ic_edit,
                    null);
            if (iconDrawable != null) {
                iconDrawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                bottomSheetBuilder.addItem(editRequestCode, iconDrawable, getActivity().getString(StringResources.Operation_Promocard_Edit));
                options.put(editRequestCode, 0);
            }
            iconDrawable = VectorDrawableCompat.create(getResources(),
                    DrawableRes.ic_delete,
                    null);
            if (iconDrawable != null) {
                iconDrawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                bottomSheetBuilder.addItem(deleteRequestCode, iconDrawable, getActivity().getString(StringResources.Operation_Promocard_Delete));
                options.put(deleteRequestCode, 0);
            }

            // Closing the row's swipe layout on dismiss returns the card to its resting position
            // whether the user picked an option or cancelled.
            bottomSheetBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cardLayout.close(true);
                }
            });

            bottomSheetBuilder.setOnItemClickListener((dialog, which) -> PromocardAdapter.this.onOperationSelected(promocard, dialog, which));

            bottomSheetBuilder.show();
        }

        /**
         * Both the more button and a long press on the row lead to the same operations sheet for
         * the promo card at adapter position i.
         */
        private void onMoreClick(int i, SwipeLayout cardLayout, View view /* unused */) {
            final DTPromocardDataView promocard = getItem(i);
            showOperationsSheet(promocard, cardLayout);
        }

        private boolean onItemLongClick(int i, SwipeLayout cardLayout, View view /* unused */) {
            final DTPromocardDataView promocard = getItem(i);
            showOperationsSheet(promocard, cardLayout);
            // Returning true consumes the long press, so the row's normal click does not also fire
            // and open the detail screen.
            return true;
        }

        /**
         * The index and the promo card travel to the detail activity under these keys;
         * onDetailResult later reads the index back under the same key to remove the row.
         */
        private void openDetail(int i, DTPromocardDataView promocard, View view /* unused */) {
            Intent intent = new Intent(getContext(), PromocardDetailActivity.class);
            Bundle args = new Bundle();
            args.putInt("subscription_index", i);
            args.putSerializable("subscription_data", promocard);
            args.putSerializable("subscription_data", promocard);
            intent.putExtras(args);
            detailLauncher.launch(intent);
        }

        /**
         * Ids are plain positions, so they shift whenever an item is removed and do not identify a
         * promo card.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSwipeLayoutId(int position) { return ViewIds.item_container; }

        /**
         * A negative position yields null instead of an exception; positions past the end still
         * throw from ArrayList.get.
         */
        @Override
        public DTPromocardDataView getItem(int position) {
            return (position >= 0) ? promocards.get(position) : null;
        }

        @Override
        public int getCount() {
            return promocards.size();
        }

        /**
         * Views are recycled, so every colour, visibility and text set here is set again on each
         * bind; otherwise one row's red expired styling would leak onto the next card that reuses
         * the view.
         */
        @Override
        public void bindView(int position, View view) {
            final AppCompatImageView icon = view.findViewById(ViewIds.item_icon);
            final TextView label = view.findViewById(ViewIds.item_label);
            final DTPromocardDataView promocard = getItem(position);

            final LinearLayout actionView = view.findViewById(ViewIds.item_action_container);
            final SwipeLayout swipeLayout = view.findViewById(ViewIds.item_container);

            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // The action container is registered as the left drag view, but left swiping is then
            // disabled, so the actions are reached through the more button and the long press
            // rather than by dragging.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, actionView);

            swipeLayout.setLeftSwipeEnabled(false);
            view.findViewById(ViewIds.item_cell_view).setOnClickListener(v -> openDetail(position, promocard, v));
            view.findViewById(ViewIds.item_cell_view).setOnLongClickListener(v -> onItemLongClick(position, swipeLayout, v));

            TextView actionMore = view.findViewById(ViewIds.item_action_more);
            VectorDrawableCompat iconDrawable = VectorDrawableCompat.create(getResources(),
                                DrawableRes.ic_more,
                                null);
            if (iconDrawable != null) {
                actionMore.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
            }
            actionMore.setOnClickListener(v -> onMoreClick(position, swipeLayout, v));

            label.setText(promocard.getName());

            // Every row uses the same member card icon, tinted with the shared icon colour.
            int drawId = DrawableRes.ic_member_card;
            icon.setImageDrawable(UiUtils.getTintedVectorDrawable(view.getContext(), drawId, ColorRes.icon_tint_color));

            TextView codeView = view.findViewById(ViewIds.item_sublabel);
            codeView.setVisibility(View.VISIBLE);
            codeView.setText(promocard.getCode());
            codeView.setTextColor(getResources().getColor(ColorRes.dark_secondary));

            TextView expirationView = view.findViewById(ViewIds.item_detail);
            expirationView.setTextColor(getResources().getColor(ColorRes.dark_secondary));
            // An expiration date is shown only when it is positive and the card is active; a zero
            // or negative value hides the line.
            if (promocard.getExpirationDate() > 0 && promocard.isActive()) {
                expirationView.setVisibility(View.VISIBLE);
                // Expiration date is in seconds
                long timestamp = promocard.getExpirationDate() * 1000;
                // The seconds value is multiplied by 1000 because Date expects milliseconds, so a
                // value of 1700000000 becomes 1700000000000.
                Date date = new Date(timestamp);
                // The format always uses the Italian locale, so month abbreviations are Italian
                // whatever the device language.
                SimpleDateFormat format = new SimpleDateFormat("dd MMM y", Locale.ITALY);
                String displayText = format.format(date);
                expirationView.setText(displayText);

            } else {
                expirationView.setVisibility(View.GONE);
            }

            // This runs after the date logic and overrides it, so an inactive card always shows
            // the expired text in red even when it has no expiration date.
            if (!promocard.isActive()) {
                expirationView.setVisibility(View.VISIBLE);
                expirationView.setText(StringResources.Promocard_Expired_Text);
                expirationView.setTextColor(getResources().getColor(ColorRes.red_color));
            }
        }

        @Override
        public View createView(int position, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters from the row's root element are
            // not applied against the list.
            return inflater.inflate(LayoutRes.list_menu_swipe_item,null);
        }

        /**
         * Removes only the first card whose identifier matches. Breaking right after the removal
         * keeps the for-each loop from touching the iterator again, which would otherwise throw a
         * ConcurrentModificationException. The list is refreshed even when nothing was removed.
         */
        public void removePromocardById(String identifier) {

            if (getCount() > 0 && identifier != null) {
                int i = 0;
                for (DTPromocardDataView promocard: promocards) {
                    if (promocard.getIdentifier().equals(identifier)) {
                        promocards.remove(i);
                        break;
                    }
                    i ++;
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Launches the create or edit screen; a RESULT_OK return causes a reload.
     */
    private ActivityResultLauncher createLauncher;
    /**
     * Launches the detail screen; its result can remove a row or trigger a reload.
     */
    private ActivityResultLauncher detailLauncher;

    /**
     * Shared by the adapter and the listener callbacks; it is final so the adapter always reads
     * the same instance, which is cleared and refilled rather than replaced.
     */
    private final ArrayList<DTPromocardDataView> promocards = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    private PromocardAdapter adapter;

    /**
     * These values serve only as bottom sheet item ids and are compared again in
     * onOperationSelected.
     */
    private final int editRequestCode = 100002;
    private final int deleteRequestCode = 100003;

    /**
     * Holds the last fetch error for the empty-state callbacks; getSubtitle and the LOADED branch
     * of onStateChanged both reset it to null.
     */
    private DTErrorDataView errorData;
    /**
     * Set just before a delete request so that onDeletePromocard can tell its own request apart
     * from other delete callbacks sent to the shared listener.
     */
    private String pendingDeleteIdentifier = null;

    /************
     EmptyState methods
     ************/

    @Override
    public String getLoadingText() {

        return "";
    }

    @Override
    public int getImageResource(LoadState state) {

        // The no-connection picture is used only for errors in the Api domain with the
        // no-connection or internal-error code; every other case, including no error, shows the
        // promo card illustration.
        if (errorData != null && errorData.getDomain().equals("Api") && (errorData.getCode() == DTErrorDataView.DT_ERROR_NO_CONNECTION || errorData.getCode() == DTErrorDataView.DT_INTERNAL_ERROR)) {

            return DrawableRes.emptydata_no_connection;
        }

        return DrawableRes.emptydata_promo_cards;
    }

    @Override
    public int getTitleVisibility() {
        // Zero equals View.VISIBLE, so both the title and the subtitle are always visible.
        return 0;
    }

    @Override
    public int getSubtitleVisibility() {
        return 0;
    }

    @Override
    public void onRetry() { }

    @Override
    public String getTitle() {

        // A title appears only once the adapter exists and has no cards; before the view is built,
        // the title stays empty.
        if (adapter != null && adapter.getCount() == 0) return getString(StringResources.Promocards_Empty_Title);

        return "";
    }

    @Override
    public String getSubtitle() {
        // An error message is shown a single time: it is returned and errorData is cleared, so the
        // next call falls back to the empty-list subtitle.
        final String error = ErrorDialogs.getErrorText(errorData);

        if ( error != null) {
            errorData = null;
            return error;
        }

        return getString(StringResources.Promocards_Empty_Subtitle);
    }

    @Override
    public int getContainerVisibility(LoadState state) {

        // The empty-state container is hidden while loading and whenever cards exist; in every
        // other case, including a null adapter, it is visible.
        switch (state) {

            case LOADING:

                return View.GONE;

            case LOADED:

                if (adapter != null && adapter.getCount() > 0) return View.GONE;

                if (adapter != null && adapter.getCount() == 0) return View.VISIBLE;

                return View.VISIBLE;

            case NOT_LOADED:

                return View.VISIBLE;

            default:
                break;
        }

        return View.VISIBLE;
    }

    @Override
    public void onStateChanged(LoadState state) {

        // Keeps the list's visibility the reverse of the empty-state container, so the list
        // appears only after loading with at least one card.
        switch (state) {

            case LOADING:
                listView.setVisibility(View.GONE);
                break;

            case LOADED:
                errorData = null;
                if (adapter != null && adapter.getCount() > 0) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    if (adapter != null && adapter.getCount() == 0) listView.setVisibility(View.GONE);
                }

                break;
            case NOT_LOADED:
                listView.setVisibility(View.GONE);
                break;
        }
    }

    /*** Activity lifecycle
     *
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity result launchers must be registered before the fragment reaches the started
        // state, which is why both are created here and not when a click happens.
        createLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCreateResult);

        detailLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onDetailResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(LayoutRes.fragment_promocards, container, false);

        refreshLayout = root.findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(ColorRes.app_color);
        refreshLayout.setOnRefreshListener(this::reloadPromocards);

        ((RelativeLayout)root.findViewById(ViewIds.promocards_loading_container)).addView(createView());
        setCallbacks(this);

        root.findViewById(ViewIds.promocards_add_button).setOnClickListener(this::openCreate);

        listView = root.findViewById(ViewIds.promocards_list);

        adapter = new PromocardAdapter();

        listView.setAdapter(adapter);

        View headerView = getLayoutInflater().inflate(LayoutRes.list_menu_section, null);
        TextView labelView = headerView.findViewById(ViewIds.section_label);
        labelView.setText(StringResources.Promocards_Header_Text);
        // The section header is added as not selectable, so taps on it are ignored; the adapter
        // still counts from zero for the first promo card.
        listView.addHeaderView(headerView, null, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity == null) return;

        // Register for promocard data
        DropTicket.getInstance().registerPromocardListener(this);

        // The refresh spinner is shown by hand for the first load; onGetPromocards turns it off.
        refreshLayout.setRefreshing(true);

        setState(LoadState.LOADING);

        DropTicket.getInstance().getPromocards(0);
    }

    @Override
    public void onDestroy() {

        // Unregister promocard listener
        DropTicket.getInstance().unregisterPromocardListener(this);

        super.onDestroy();
    }

    // Promocard listener events

    @Override
    public void onGetPromotypes(DTErrorDataView errorData, List promotypes) {
        // not implemented
    }

    @Override
    public void onGetPromocards(DTErrorDataView errorData, List promocards) {

        // The list is cleared on every response, so a failed or empty fetch leaves no cards and
        // the empty state is shown.
        refreshLayout.setRefreshing(false);

        this.promocards.clear();

        // Cards are copied only when an error object is present and carries the OK code; a null
        // errorData counts as failure here.
        if (errorData != null && errorData.getCode() == DTErrorDataView.getOK() && promocards != null && promocards.size() > 0) {
            this.promocards.addAll(promocards);
        }

        // Stored before setState so that the empty-state image and subtitle can reflect this
        // response.
        this.errorData = errorData;

        setState(LoadState.LOADED);

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onGetPromocard(DTErrorDataView errorData, DTPromocardDataView promocard) {
        // not implemented
    }

    @Override
    public void onCreatePromocard(DTErrorDataView errorData, DTPromocardDataView promocard) {
        // not implemented
    }

    @Override
    public void onUpdatePromocard(DTErrorDataView errorData, DTPromocardDataView promocard) {
        // not implemented
    }

    @Override
    public void onDeletePromocard(DTErrorDataView errorData, String identifier) {
        // The spinner is stopped even for delete results this fragment did not ask for, before the
        // pending check returns.
        refreshLayout.setRefreshing(false);
        if (pendingDeleteIdentifier == null) return;
        pendingDeleteIdentifier = null;
        if (errorData == null || errorData.getCode() != DTErrorDataView.getOK()) {
             ErrorDialogs.showError(getActivity(), errorData);
        } else {
            // The row is removed using the identifier from the callback, not the stored pending
            // one.
            adapter.removePromocardById(identifier);
        }

        setState(LoadState.LOADED);
    }

    /***
     * DELETE Promocard
     */

    private void showDeleteConfirm(final DTPromocardDataView promocard) {
        // Dialog strings come from the application context, and nothing is shown if it is
        // unavailable. A null negative listener means cancelling just closes the dialog.
        Context context = DTApplication.getAppContext();
        if (context == null) return;

        UiUtils.showLinkifiedDialog(getActivity(),
                                    context.getString(StringResources.Promocard_Delete_Title),
                                    context.getString(StringResources.Promocard_Delete_Message, promocard.getName()),
                                    context.getString(StringResources.Utils_Confirm),
                                    context.getString(StringResources.Utils_Cancel),
                                    (dialog, i) -> onDeleteConfirmed(promocard, dialog, i),
                                    null);
    }

    private void onDeleteConfirmed(DTPromocardDataView promocard, DialogInterface dialog /* unused */, int i /* unused */) {
        // The loading state hides the list while the delete is in flight; onDeletePromocard moves
        // the fragment back to LOADED.
        setState(LoadState.LOADING);

        // Must be set before the request is sent, or a quick callback would find no pending delete
        // and be ignored.
        pendingDeleteIdentifier = promocard.getIdentifier();
        DropTicket.getInstance().deletePromocard(promocard.getIdentifier());

    }

    /***
     * EDIT Promocard
     */

    private void openEditor(DTPromocardDataView promocard) {

        // The editor is the create activity opened with the card under the PROMOCARD extra; it
        // shares createLauncher, so a successful edit also reloads the list.
        Intent intent = new Intent(getContext(), PromocardCreateActivity.class);
        intent.putExtra("PROMOCARD", promocard);
        createLauncher.launch(intent);
    }

    /*** UI handling
     *
     * @param v
     */

    private void openCreate(View v) {

        Intent intent = new Intent(getContext(), PromocardCreateActivity.class);
        createLauncher.launch(intent);

    }

    /**
     * Called by the swipe gesture, which already shows the spinner; onGetPromocards stops it.
     */
    private void reloadPromocards() {
        setState(LoadState.LOADING);

        DropTicket.getInstance().getPromocards(0);
    }

    private void onCreateResult(ActivityResult result) {

        // Any result other than RESULT_OK, including a cancel, leaves the current list untouched.
        if (result.getResultCode() == Activity.RESULT_OK) {

            setState(LoadState.LOADING);

            DropTicket.getInstance().getPromocards(0);
        }
    }

    private void onDetailResult(ActivityResult activityResult) {

        int code = activityResult.getResultCode();
        Intent intent = activityResult.getData();
        // Result code 100 with data removes the card at the index sent back, and -1 (no index)
        // skips the removal. The list is then redrawn locally without a new fetch.
        if (code == 100 && intent != null) {
            int i = intent.getIntExtra("subscription_index", -1);
            if (i >= 0) promocards.remove(i);
            setState(LoadState.LOADED);
            adapter.notifyDataSetChanged();
        }
        // Result code 101 discards local state and fetches the whole list again.
        if (code == 101) {
            setState(LoadState.LOADING);

            DropTicket.getInstance().getPromocards(0);
        }
    }

}
