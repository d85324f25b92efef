/*
 * Lists the user's saved cards fetched from DropTicket, with pull-to-refresh, deletion through a
 * bottom sheet and a confirm dialog, and a details screen for each card. onViewCreated registers
 * the listener, sets LOADING and requests the cards; onGetSavedPayActions refills the shared cards
 * list, keeps the result in lastResult and sets LOADED. The load state drives onStateChanged and
 * the EmptyStateFragment callbacks, which decide whether the list or the empty/error container
 * shows. The inner CardAdapter reads the fragment's cards list directly, so every change to it
 * must be followed by notifyDataSetChanged. Successful deletions made in the list or on the
 * details screen both end in removeCard.
 */
package com.lantadex.dropticket.store.profile.cards;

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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.bottomsheet.BottomSheet;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DropTicket;
import com.daimajia.swipe.SwipeLayout;

import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ColorRes;

import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adapters.SwipeListAdapter;

public class CreditCardsFragment extends EmptyStateFragment implements DropTicket.SavedPayActionListener, EmptyStateFragment.EmptyStateCallbacks {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Used as the bottom sheet's delete item id; onDeleteConfirmed compares the clicked id with
     * it.
     */
    private final int deleteRequestCode = 100002;
    /**
     * Raw list of DTActionDataView items, owned by the fragment and read by CardAdapter; refilled
     * only in onGetSavedPayActions and shortened only in removeCard.
     */
    private final ArrayList cards = new ArrayList();
    private CardAdapter adapter;
    private ListView listView;
    /**
     * Result of the last list load; getSubtitle turns it into error text once and then clears it,
     * and getImageResource checks it for a connection problem.
     */
    private DTErrorDataView lastResult;
    /**
     * Registered in onCreate because AndroidX only accepts result registrations while a fragment
     * is being created; openCardDetails launches it.
     */
    private ActivityResultLauncher detailsLauncher;

    /**
     * Second step of a delete: the action sheet leads here, and only the positive button goes on
     * to deleteCard.
     */
    private void confirmDelete(DTActionDataView card) {
        UiUtils.showConfirmDialog(getActivity(),
                StringResources.Credit_Cards_Delete_Title,
                StringResources.Credit_Card_Delete_Message,
                StringResources.Utils_Delete,
                StringResources.Utils_Cancel,
                (dialog, which) -> deleteCard(card, dialog, which), null);
    }
    /**
     * The dialog and button arguments are not used; LOADING hides the list until
     * onDeleteSavedPayAction sets LOADED again.
     */
    private void deleteCard(DTActionDataView card, DialogInterface dialog, int which) {
        setState(LoadState.LOADING);
        DropTicket.getInstance().deleteSavedPayAction(card.getIdentifier());
    }
    /**
     * Maps the card's params to the extras CreditCardDetailsFragment reads: expiration to
     * card_expiration, description to card_number, issuer to card_type and id to card_id. Missing
     * keys give missing extras, which the details screen skips.
     */
    private void openCardDetails(int position) {
        Intent intent = new Intent(getContext(), CreditCardDetailsActivity.class);
        Map<String, String> params = adapter.getItem(position).getParams();
        // pass card details to the CreditCard details activity so that it can display them
        if (params.containsKey("expiration")) {
            intent.putExtra("card_expiration", params.get("expiration"));
        }
        if (params.containsKey("description")) {
            intent.putExtra("card_number", params.get("description"));
        }
        if (params.containsKey("issuer")) {
            intent.putExtra("card_type", params.get("issuer"));
        }
        // pass the id to the CreditCard details activity for deletion
        if (params.containsKey("id")) {
            intent.putExtra("card_id", params.get("id"));
        }
        detailsLauncher.launch(intent);
    }

    @Override
    public void onStateChanged(LoadState state) {
        // When the state is LOADED but there is no adapter, visibility is left unchanged.
        switch (state) {
            case NOT_LOADED:
                listView.setVisibility(View.GONE);
                break;
            case LOADING:
                listView.setVisibility(View.GONE);
                break;
            case LOADED:
                if (adapter != null && adapter.getCount() > 0) {
                    listView.setVisibility(View.VISIBLE);
                } else if (adapter != null && adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                }
                break;
        }
    }
    @Override
    public void onRetry() {
        // Nothing to do
    }

    @Override
    public int getSubtitleVisibility() {
        return View.VISIBLE;
    }
    @Override
    public String getSubtitle() {
        // Error text is returned once: lastResult is cleared, so later calls, and any
        // getImageResource call after this one, fall back to the empty-list subtitle and image.
        String errorIfAny = ErrorDialogs.getErrorText(lastResult);
        if (errorIfAny != null) {
            lastResult = null;
            return errorIfAny;
        }
        return getString(StringResources.Credit_Cards_Empty_Subtitle);
    }
    @Override
    public int getImageResource(LoadState state) {
        // Only an Api-domain result with the no-connection or internal-error code picks the
        // no-connection image; every other case shows the no-cards image.
        if (lastResult != null && lastResult.getDomain().equals("Api") && (lastResult.getCode() == DTErrorDataView.DT_ERROR_NO_CONNECTION || lastResult.getCode() == DTErrorDataView.DT_INTERNAL_ERROR)) {
            return DrawableRes.emptydata_no_connection;
        }
        return DrawableRes.emptydata_no_credit_cards;
    }
    @Override
    public String getTitle() {
        // A title appears only when the adapter holds no cards; otherwise it is empty.
        if (adapter != null && adapter.getCount() == 0) {
            return getString(StringResources.Credit_Cards_Empty_Title);
        }
        return "";
    }
    @Override
    public String getLoadingText() {
        return "";
    }
    @Override
    public int getContainerVisibility(LoadState state) {
        switch (state) {
            case NOT_LOADED:
                return View.VISIBLE;
            case LOADING:
                return View.GONE;
            case LOADED:
                // Only a non-empty adapter hides the container; an empty or missing adapter keeps
                // it visible.
                return (adapter != null && adapter.getCount() > 0) ? View.GONE : (adapter != null && adapter.getCount() == 0) ? View.VISIBLE : View.VISIBLE;
        }
        return View.VISIBLE;
    }
    @Override
    public int getTitleVisibility() {
        return View.VISIBLE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCardDetailsResult(result));
    }
    private void onCardDetailsResult(ActivityResult result) {
        Intent data = result.getData();
        // The details screen sets RESULT_OK with a card_id only after a successful delete; leaving
        // it by back or up gives no OK result and nothing changes.
        if (data != null && result.getResultCode() == Activity.RESULT_OK) {
            // A card has been deleted => remove it from the list
            String cardId = data.getStringExtra("card_id");
            adapter.removeCard(cardId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragment_credit_cards, container, false);

        refreshLayout = v.findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(ColorRes.app_color);
        // A pull reloads without starting the spinner by hand, since SwipeRefreshLayout shows it
        // itself during a pull; the callbacks turn it off.
        refreshLayout.setOnRefreshListener(() -> loadCards());

        RelativeLayout parent = v.findViewById(ViewIds.cards_loading_container);
        // The empty-state view from EmptyStateFragment goes into the loading container, and
        // setCallbacks registers this fragment as its EmptyStateCallbacks.
        parent.addView(createView());
        setCallbacks(this);

        listView = v.findViewById(ViewIds.cards_list);
        adapter = new CardAdapter();
        listView.setAdapter(adapter);
        // Section header
        View headerView = getLayoutInflater().inflate(LayoutRes.list_menu_section, null);
        TextView sectionText = headerView.findViewById(ViewIds.section_label);
        sectionText.setText(StringResources.Credit_Cards_Header_Text);
        // The header is not selectable; click handlers are set per row in CardAdapter using
        // adapter positions, so the header does not shift them.
        listView.addHeaderView(headerView, null, false);

        return v;
    }

    @Override
    public void onDeleteSavedPayAction(DTErrorDataView data, String cardId) {
        // The spinner is stopped here too, and LOADED is set on both outcomes so the list hidden
        // by deleteCard reappears.
        refreshLayout.setRefreshing(false);
        if (data != null && data.getCode() == DTErrorDataView.getOK()) {
            adapter.removeCard(cardId);
        } else {
            ErrorDialogs.showError(getActivity(), data);
        }
        setState(LoadState.LOADED);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated.
        DropTicket.getInstance().unregisterSavedPayActionListener(this);
        super.onDestroy();
    }

    @Override
    public void onGetSavedPayActions(DTErrorDataView data, List actions) {
        refreshLayout.setRefreshing(false);
        // The list is cleared before the check, so a failed load leaves it empty and the empty or
        // error state shows.
        cards.clear();
        if (data != null && data.getCode() == DTErrorDataView.getOK()) {
            if (actions != null && actions.size() > 0) {
                cards.addAll(actions);
            }
        }
        // Stored on every outcome so the empty-state callbacks can show error text or the
        // connection image.
        lastResult = data;
        setState(LoadState.LOADED);
        // setState already sees the new count because the adapter reads cards directly;
        // notifyDataSetChanged then redraws the rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSavePayAction(DTErrorDataView data) {
        // Nothing to do
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DropTicket.getInstance().registerSavedPayActionListener(this);
        // The first load starts the refresh spinner by hand, since no pull started it.
        refreshLayout.setRefreshing(true);
        setState(LoadState.LOADING);
        DropTicket.getInstance().getSavedPayActions();
    }

    private void loadCards() {
        setState(LoadState.LOADING);
        DropTicket.getInstance().getSavedPayActions();
    }

    /**
     * Adapter over the fragment's cards list: each row opens details on tap and the action sheet
     * on long press or on the more button.
     */
    private class CardAdapter extends SwipeListAdapter {
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return ViewIds.item_container;
        }

        @Override
        public void fillValues(int position, View convertView) {

            AppCompatImageView icon = convertView.findViewById(ViewIds.item_icon);
            TextView label = convertView.findViewById(ViewIds.item_label);

            DTActionDataView card = this.getItem(position);

            Map<String, String> params = card.getParams();
            final LinearLayout editContainer = convertView.findViewById(ViewIds.item_action_container);
            final SwipeLayout swipeLayout = convertView.findViewById(ViewIds.item_container);
            // The action container is attached to the left edge but left swipes are disabled, so
            // it is never swiped open; the action sheet's dismiss listener closes the layout.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, editContainer);
            swipeLayout.setLeftSwipeEnabled(false);

            convertView.findViewById(ViewIds.item_cell_view).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The item is looked up again at click time rather than captured when the row
                    // was filled.
                    CardAdapter.this.startDelete(CardAdapter.this.getItem(position), swipeLayout);
                    return true;
                }
            });

            convertView.findViewById(ViewIds.item_cell_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCardDetails(position);
                }
            });

            TextView moreButton = (TextView) convertView.findViewById(ViewIds.item_action_more);
            VectorDrawableCompat moreDrawable = VectorDrawableCompat.create(getResources(), DrawableRes.ic_more, null);
            if (moreDrawable != null) {
                moreButton.setCompoundDrawablesWithIntrinsicBounds(null, moreDrawable, null, null);
            }
            moreButton.setOnClickListener(v -> onMoreClicked(position, swipeLayout, v));

            // A missing or empty description yields an empty label.
            String description = params.get("description");
            if (description != null && !description.isEmpty()) {
                label.setText(description);
            } else {
                label.setText("");
            }
            VectorDrawableCompat drawable = UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_credit_card, ColorRes.icon_tint_color);
            icon.setImageDrawable(drawable);

            // containsKey decides visibility, so an issuer key with a null value still shows an
            // empty sublabel.
            if (params.containsKey("issuer")) {
                TextView subtitle = convertView.findViewById(ViewIds.item_sublabel);
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(params.get("issuer"));
            } else {
                TextView subtitle = convertView.findViewById(ViewIds.item_sublabel);
                subtitle.setVisibility(View.GONE);
            }
        }

        private void onMoreClicked(int position, SwipeLayout swipeLayout, View v) {
            showActionSheet(getItem(position), swipeLayout);
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(LayoutRes.list_menu_swipe_item, null);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when a card is removed.
            return position;
        }

        @Override
        public DTActionDataView getItem(int i) {
            // Negative indexes give null; an index at or past the end makes ArrayList.get throw.
            if (i >= 0) {
                return (DTActionDataView) CreditCardsFragment.this.cards.get(i);
            }
            return null;
        }

        @Override
        public int getCount() {
            return CreditCardsFragment.this.cards.size();
        }

        private void startDelete(DTActionDataView card, SwipeLayout layout) {
            showActionSheet(card, layout);
        }

        /**
         * Removes the first card whose identifier equals cardId and stops, so iteration does not
         * go on after the removal. For ids [a, b, c] and "b": index 0 misses, index 1 matches, and
         * remove(1) leaves [a, c]. An empty list or a null id removes nothing.
         */
        public void removeCard(String cardId) {
            if (getCount() > 0 && cardId != null) {
                int index = 0;
                for (DTActionDataView card : ((ArrayList<DTActionDataView>) CreditCardsFragment.this.cards)) {
                    if (card.getIdentifier().equals(cardId)) {
                        CreditCardsFragment.this.cards.remove(index);
                        break;
                    }
                    index += 1;
                }
            }
            // Runs even when nothing was removed.
            notifyDataSetChanged();
        }

        private void showActionSheet(DTActionDataView card, final SwipeLayout layout) {
            // Without an attached activity no sheet can be built, so the call does nothing.
            if (CreditCardsFragment.this.getActivity() == null) {
                return;
            }
            BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(CreditCardsFragment.this.getActivity());
            builder.setTitle((CharSequence) card.getParams().get("description"));
            if (card.getParams().get("issuer") != null) {
                builder.setSubtitle((CharSequence) card.getParams().get("issuer"));
            }
            SparseArray<Integer> menu = new SparseArray<>();
            VectorDrawableCompat deleteDrawable = VectorDrawableCompat.create(getResources(), DrawableRes.ic_delete, null);
            // The delete item is added only when its drawable can be created; otherwise the sheet
            // has no items.
            if (deleteDrawable != null) {
                deleteDrawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);
                builder.addItem(deleteRequestCode, deleteDrawable, CreditCardsFragment.this.getActivity().getString(StringResources.Operation_Credit_Card_Delete));
                menu.put(deleteRequestCode, 0);
            }
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closes the row's swipe layout with animation whenever the sheet goes away.
                    layout.close(true);
                }
            });

            // which is the clicked item's id, compared in onDeleteConfirmed.
            builder.setOnItemClickListener((dialog, which) -> onDeleteConfirmed(card, dialog, which));
            builder.show();

        }

        private void onDeleteConfirmed(DTActionDataView card, DialogInterface dialog, int which) {
            // Only the delete item goes on to the confirm dialog.
            if (which == deleteRequestCode) {
                CreditCardsFragment.this.confirmDelete(card);
            }
        }
    }
}
