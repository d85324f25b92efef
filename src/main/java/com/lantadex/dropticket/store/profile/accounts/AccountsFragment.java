/*
 * Shows the user's connected accounts, fetched from the DropTicket singleton, in a list where each
 * row opens a bottom-sheet menu to rename or delete that account. onViewCreated registers this
 * fragment as the connect listener and requests the list; the answers arrive in onGetConnects,
 * onGetConnect and onDeleteConnect, which change the shared connects list, refresh the adapter and
 * set the load state. The EmptyStateCallbacks methods read the adapter count and the last fetch
 * error to choose between the list and the empty-state view. onDestroy unregisters the listener.
 */
package com.lantadex.dropticket.store.profile.accounts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.bottomsheet.BottomSheet;
import com.lantadex.dtmodule.DTConnectDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DropTicket;
import com.daimajia.swipe.SwipeLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.search.TextFilter;
import adapters.BaseSwipeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the connected accounts and lets the user edit or delete them.
 */
public class AccountsFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyStateCallbacks,
        DropTicket.ConnectListener
{
    /**
     * Error from the last onGetConnects call, read by getSubtitle and getImageResource;
     * onStateChanged clears it on LOADED and getSubtitle clears it once its text is used.
     */
    private DTErrorDataView connectError;
    private AccountsAdapter adapter;
    private ListView listView;
    /**
     * Backing list for the adapter: onGetConnects refills it, onGetConnect replaces one entry and
     * removeConnect drops one; being final, the adapter always reads this same instance.
     */
    private final ArrayList<DTConnectDataView> connects = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;

    /**
     * Item ids given to the bottom sheet and matched in onMenuChoice; they work as case labels
     * because a final int field with a constant initializer is a compile-time constant.
     */
    private final int editActionId = 100002;
    private final int deleteActionId = 100003;

    public AccountsFragment() {
    }


    /**
     * Inner adapter with no list of its own: getCount, getItem and removeConnect all work on the
     * fragment's connects.
     */
    private class AccountsAdapter extends BaseSwipeAdapter
    {
        /**
         * Id of the SwipeLayout that bindView looks up in each row; it is the same for every row.
         */
        @Override
        public int getItemLayoutId(int visibleIndex) {
            return ViewIds.item_container;
        }


        @Override
        public View createView(int visibleIndex, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout_ attributes on the row's root are not resolved
            // against the list.
            return layoutInflater.inflate(LayoutRes.list_menu_swipe_item, null);
        }


        /**
         * index is the adapter position; the header added in onCreateView is not counted, so it
         * maps straight into connects.
         */
        @Override
        public void bindView(final int index, View view) {
            AppCompatImageView imageView = view.findViewById(ViewIds.item_icon);
            TextView labelView = view.findViewById(ViewIds.item_label);

            final DTConnectDataView connect = getItem(index);
            LinearLayout actionContainer = view.findViewById(ViewIds.item_action_container);
            final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(ViewIds.item_container);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // The action container is attached as the left drag view, but left swiping is turned
            // off, so a swipe gesture does not reveal it; the layout is still handed to the menu
            // so dismissing the menu closes it.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
                    actionContainer);
            swipeLayout.setLeftSwipeEnabled(false);

            // Tapping and long-pressing the row both open the same action menu as the more button.
            view.findViewById(ViewIds.item_cell_view).
                    setOnClickListener(v -> onItemClick(index, swipeLayout, v));
            view.findViewById(ViewIds.item_cell_view).
                    setOnLongClickListener(v -> onItemLongClick(index, swipeLayout, v));


            TextView moreView = view.findViewById(ViewIds.item_action_more);
            Drawable moreIcon = VectorDrawableCompat.create(getResources(), DrawableRes.ic_more,
                    null);
            // VectorDrawableCompat.create can return null, so the icon is set only when it loaded.
            if (moreIcon != null) {
                moreView.setCompoundDrawablesWithIntrinsicBounds(null, moreIcon, null, null);
            }
            moreView.setOnClickListener(v -> onMoreClick(index, swipeLayout, v));

            labelView.setText(connect.getDetails());

            // Every row gets the same tinted icon, whatever the account.
            int resId = DrawableRes.ic_service_museum;
            Drawable profileDrawable = UiUtils.getTintedVectorDrawable(getContext(), resId,
                    ColorRes.icon_tint_color);
            imageView.setImageDrawable(profileDrawable);

            TextView subLabelView = view.findViewById(ViewIds.item_sublabel);
            // A positive expiration shows a formatted date; zero or a negative value shows the
            // expired text instead.
            if (connect.getExpirationDate() > 0) {
                subLabelView.setVisibility(View.VISIBLE);
                // expiration date is in seconds
                Date date = new Date(connect.getExpirationDate() * 1000);
                // The Italian locale fixes the month abbreviation whatever the device language;
                // for example, multiplying 90 seconds gives the 90000 ms that Date expects.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM y", Locale.ITALY);
                String dataString = sdf.format(date);
                subLabelView.setText(String.format(getString(StringResources.Account_Expiration_Text),
                        dataString));
            } else {
                subLabelView.setText(StringResources.Account_Expired_Text);
            }

            // The detail line is hidden in every row.
            TextView detail = view.findViewById(ViewIds.item_detail);
            detail.setVisibility(View.GONE);
        }


        private void onItemClick(int position, SwipeLayout swipeLayout, View view) {
            showActionMenu(getItem(position), swipeLayout);
        }


        /**
         * Returning true consumes the long press, so the click listener does not also fire after
         * it.
         */
        private boolean onItemLongClick(int position, SwipeLayout swipeLayout, View view) {
            showActionMenu(getItem(position), swipeLayout);
            return true;
        }


        private void onMoreClick(int position, SwipeLayout swipeLayout, View view) {
            showActionMenu(getItem(position), swipeLayout);
        }


        @Override
        public int getCount() {
            return connects.size();
        }


        @Override
        public DTConnectDataView getItem(int position) {
            // A negative position gives null; a position past the end throws from ArrayList.get.
            if (position >= 0) {
                return connects.get(position);
            } else {
                return null;
            }
        }


        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change when an earlier row is removed.
            return position;
        }


        /**
         * Builds the edit/delete bottom sheet for one account; it does nothing once the fragment
         * has no activity, and an action whose icon fails to load is left out of the menu.
         */
        private void showActionMenu(final DTConnectDataView connect, SwipeLayout swipeLayout) {
            if (getActivity() == null) {
                return;
            }
            final BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getActivity());
            builder.setTitle(connect.getDetails());

            SparseArray<Object> sparse = new SparseArray<>();

            Drawable editIcon = VectorDrawableCompat.create(getResources(),
                    DrawableRes.ic_edit, null);
            if (editIcon != null) {
                editIcon.setColorFilter(getResources().getColor(ColorRes.
                        icon_tint_color), PorterDuff.Mode.SRC_IN);
                builder.addItem(editActionId, editIcon, getActivity().
                        getString(StringResources.Operation_Acccount_Edit));
                sparse.put(editActionId, 0);
            }

            Drawable deleteIcon = VectorDrawableCompat.create(getResources(),
                    DrawableRes.ic_delete, null);
            if (deleteIcon != null) {
                deleteIcon.setColorFilter(getResources().getColor(ColorRes.
                        icon_tint_color), PorterDuff.Mode.SRC_IN);
                builder.addItem(deleteActionId, deleteIcon, getActivity().
                        getString(StringResources.Operation_Acccount_Delete));
                sparse.put(deleteActionId, 0);
            }
            // Closing the menu, by a choice or by dismissing it, animates the row's swipe layout
            // shut.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    swipeLayout.close(true);
                }
            });
            builder.setOnClickListener((dialog, which) -> onMenuChoice(connect, dialog, which));
            builder.show();
        }


        /**
         * which is matched against the ids passed to addItem; any other value is ignored.
         */
        private void onMenuChoice(DTConnectDataView connect, DialogInterface dialog,
                                  int which) {
            switch (which) {
                case deleteActionId:
                    deleteConnectFrom(AccountsFragment.this, connect);
                    break;
                case editActionId:
                    editConnectFrom(AccountsFragment.this, connect);
                    break;
            }
        }


        /**
         * Drops the first account whose identifier equals did, then always refreshes the list,
         * even when did is null, the list is empty or nothing matched.
         */
        public void removeConnect(String did) {
            if (getCount() > 0 && did != null) {
                int index = 0;
                for (DTConnectDataView connect : AccountsFragment.getConnects(AccountsFragment.this)) {
                    if (connect.getIdentifier().equals(did)) {
                        AccountsFragment.getConnects(AccountsFragment.this).remove(index);
                        // Leaving the loop right after the removal stops the for-each from reading
                        // the changed list, which would throw ConcurrentModificationException.
                        break;
                    }
                    index++;
                }
            }
            this.notifyDataSetChanged();
        }
    }


    /**
     * Static helpers through which the adapter reaches the fragment's list and dialogs.
     */
    static ArrayList<DTConnectDataView> getConnects(AccountsFragment accountsFragment) {
        return accountsFragment.connects;
    }

    static void deleteConnectFrom(AccountsFragment accountsFragment, final DTConnectDataView connect) {
        accountsFragment.confirmDelete(connect);
    }

    static void editConnectFrom(AccountsFragment accountsFragment, DTConnectDataView connect) {
        accountsFragment.showEditDialog(connect);
    }

    /**
     * Only the positive button has a handler, which starts the delete in onDeleteConfirmed.
     */
    private void confirmDelete(final DTConnectDataView connect) {
        UiUtils.showConfirmDialog(getActivity(), StringResources.Account_Delete_Title,
                StringResources.Account_Delete_Message, StringResources.Utils_Delete,
                StringResources.Utils_Cancel,
                (dialog, which) -> onDeleteConfirmed(connect, dialog, which), null);
    }


    /**
     * Opens a rename dialog prefilled with the current details and the cursor at the end; the
     * validator rejects text that is empty after trimming, and its message is shown on the field.
     */
    private void showEditDialog(final DTConnectDataView connect) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(LayoutRes.dialog_edit_connection, null);

        final MaterialEditText editText = layout.findViewById(ViewIds.edit_connection_detail);
        editText.setEnabled(true);
        editText.setText(connect.getDetails());
        editText.setSelection(connect.getDetails().length());
        editText.addValidator(new TextFilter(getString(StringResources.
                Import_Empty_Field_Error)) {
            @Override
            public boolean matches(CharSequence text, boolean isEmpty) {
                return !text.toString().trim().isEmpty();
            }
        });


        builder.setView(layout);
        builder.setTitle(StringResources.Edit_Connection_Alert_Title);
        // The positive button gets no listener here; bindEditButton attaches one after show, so a
        // failed check keeps the dialog open instead of letting AlertDialog dismiss it.
        builder.setPositiveButton(StringResources.Utils_Rename, null);
        builder.setNegativeButton(StringResources.Utils_Cancel,
                (dialog, which) -> onEditCancelled(dialog, which));

        final AlertDialog dialog = builder.create();
        // The dialog is shown only when it has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.setOnShowListener(
                    (DialogInterface dialogInterface) -> bindEditButton(dialog, editText,
                            connect, dialogInterface));
            dialog.show();
            // Clearing these flags after show lets the dialog's field take focus and bring up the
            // soft keyboard, which the next line asks to keep visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Shows the loading state and asks DropTicket to delete; the outcome arrives in
     * onDeleteConnect.
     */
    private void onDeleteConfirmed(DTConnectDataView connect,
                                   DialogInterface dialog, int which) {
        setState(LoadState.LOADING);
        DropTicket.getInstance().deleteDPConnect(connect.getIdentifier());
    }


    private static void onEditCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }


    /**
     * Stops while validation fails; otherwise shows a progress dialog, later closed by
     * dismissDialogLater in onGetConnect, and sends the text as typed, since only the check trims
     * it.
     */
    private void onEditConfirmed(MaterialEditText editText, DTConnectDataView connect,
                                 AlertDialog dialog, View view) {
        if (!editText.validate()) {
            return;
        }

        showDialogLater("");
        DropTicket.getInstance().updateDPConnect(connect.getIdentifier(),
                editText.getText().toString());
        dialog.cancel();
    }


    private void bindEditButton(final AlertDialog dialog, final MaterialEditText editText,
                                final DTConnectDataView connect, DialogInterface dialogInterface) {
        // getButton returns the button only once the dialog is shown, which is why this runs from
        // the show listener.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> onEditConfirmed(editText, connect, dialog, v));
    }


    /**
     * Pull-to-refresh handler; onGetConnects ends the refresh indicator and sets the final state.
     */
    private void loadConnects() {
        setState(LoadState.LOADING);
        DropTicket.getInstance().getDPConnects();
    }

    private void onAddClicked(View view) {
        Intent intent = new Intent(getContext(), AccountConnectionWizardActivity.class);
        startActivity(intent);
    }

    /**
     * The list is visible only in LOADED with at least one account; in LOADED with no adapter its
     * visibility is left as it was.
     */
    @Override
    public void onStateChanged(LoadState newState) {
        switch (newState) {
            case LOADED:
                connectError = null;
                if (adapter != null && adapter.getCount() > 0) {
                    listView.setVisibility(View.VISIBLE);
                } else if (adapter != null && adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                }
                break;
            case LOADING:
                listView.setVisibility(View.GONE);
                break;
            case NOT_LOADED:
                listView.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public int getSubtitleVisibility() {
        return View.VISIBLE;
    }


    /**
     * An error text is returned once and then cleared, so the next call falls back to the
     * empty-list subtitle.
     */
    @Override
    public String getSubtitle() {
        String errorText = ErrorDialogs.getErrorText(connectError);
        if (errorText != null) {
            connectError = null;
            return errorText;
        }
        return getString(StringResources.Accounts_Empty_Subtitle);
    }


    /**
     * The empty-state container mirrors the list: hidden while loading or when accounts exist,
     * shown otherwise; the final return covers any state the switch does not match.
     */
    @Override
    public int getContainerVisibility(LoadState loadState) {
        switch (loadState) {
            case LOADED:
                if (adapter != null && adapter.getCount() > 0) {
                    return View.GONE;
                } else if (adapter != null && adapter.getCount() == 0) {
                    return View.VISIBLE;
                } else {
                    return View.VISIBLE;
                }
            case NOT_LOADED:
                return View.VISIBLE;
            case LOADING:
                return View.GONE;
        }
        return View.VISIBLE;
    }


    @Override
    public int getImageResource(LoadState loadState) {
        // The no-connection picture is used only for errors from the Api domain with one of these
        // two codes; any other case shows the no-accounts picture.
        if (connectError != null && connectError.getDomain().equals("Api") &&
                (connectError.getCode() == DTErrorDataView.DT_ERROR_NO_CONNECTION ||
                        connectError.getCode() == DTErrorDataView.DT_INTERNAL_ERROR)) {
            return DrawableRes.emptydata_no_connection;
        }
        return DrawableRes.emptydata_no_accounts;
    }


    @Override
    public int getTitleVisibility() {
        return View.VISIBLE;
    }


    @Override
    public String getTitle() {
        // The title is shown only for an empty list, so a filled list or a missing adapter gives
        // an empty string.
        if (adapter != null && adapter.getCount() == 0) {
            return getString(StringResources.Accounts_Empty_Title);
        }
        return "";
    }


    @Override
    public void onRetry() {
    }


    @Override
    public String getLoadingText() {
        return "";
    }


    /**
     * Builds the screen: pull-to-refresh, the empty-state view placed in the loading container
     * with this fragment as its callbacks, the add button, and the list with a header row that
     * cannot be selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_accounts, container, false);

        refreshLayout = view.findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(ColorRes.app_color);
        refreshLayout.setOnRefreshListener(this::loadConnects);

        RelativeLayout loadingContainer = (RelativeLayout)
                view.findViewById(ViewIds.accounts_loading_container);
        loadingContainer.addView(this.createView());
        setCallbacks(this);

        View addButton = view.findViewById(ViewIds.accounts_add_button);
        addButton.setOnClickListener(this::onAddClicked);

        listView = (ListView) view.findViewById(ViewIds.accounts_list);
        adapter = new AccountsAdapter();

        listView.setAdapter(adapter);
        View header = getLayoutInflater().inflate(LayoutRes.list_menu_section, null);
        TextView headerText = header.findViewById(ViewIds.section_label);
        headerText.setText(StringResources.Accounts_Header_Text);
        // The header wraps the adapter, but the adapter still receives its own positions, so
        // indexes into connects are unchanged.
        listView.addHeaderView(header, null, false);
        return view;
    }


    /**
     * Registers for DropTicket callbacks, then starts the first fetch with the refresh indicator
     * on; with no activity nothing is requested.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (((AppCompatActivity) getActivity()) != null) {
            DropTicket.getInstance().registerConnectListener(this);
            refreshLayout.setRefreshing(true);
            setState(LoadState.LOADING);
            DropTicket.getInstance().getDPConnects();
        }
    }


    /**
     * Undoes the registration made in onViewCreated, so the singleton stops calling this fragment.
     */
    @Override
    public void onDestroy() {
        DropTicket.getInstance().unregisterConnectListener(this);
        super.onDestroy();
    }

    // ==== DROP TICKET ====

    @Override
    public void onGetWizardStatus(DTErrorDataView error, DTStringDataView status) {

    }


    @Override
    public void onReadyToCreateConnect() {

    }


    /**
     * Wizard and creation callbacks do nothing here; the list changes only through the fetch,
     * update and delete callbacks.
     */
    @Override
    public void onCreateConnect(DTErrorDataView error, DTConnectDataView connect) {

    }


    /**
     * Empties the list first, so any failure leaves it empty; results are kept only when an error
     * object is present with the OK code and the list is non-empty, so a null error also counts as
     * failure.
     */
    @Override
    public void onGetConnects(DTErrorDataView error, List<DTConnectDataView> results) {
        refreshLayout.setRefreshing(false);
        connects.clear();
        if (error != null && error.getCode() == DTErrorDataView.getOK() &&
                results != null && results.size() > 0) {
            connects.addAll(results);
        }
        // The error is kept for the empty-state image and subtitle before the state change redraws
        // them.
        this.connectError = error;
        setState(LoadState.LOADED);
        adapter.notifyDataSetChanged();
    }


    /**
     * Result of the rename sent from onEditConfirmed: on success the account with the same
     * identifier is replaced in place, keeping its row position; if none matches, the list is
     * unchanged.
     */
    @Override
    public void onGetConnect(DTErrorDataView error, DTConnectDataView updatedConnect) {
        dismissDialogLater();
        if (error == null || error.getCode() != DTErrorDataView.getOK() ||
                updatedConnect == null) {
            ErrorDialogs.showError(getActivity(), error);
        } else {
            int index = 0;
            for (DTConnectDataView connect : connects) {
                if (connect.getIdentifier().equals(updatedConnect.getIdentifier())) {
                    connects.remove(index);
                    // Removing then inserting at the same index is a replacement; break then exits
                    // before the for-each iterator sees the change.
                    connects.add(index, updatedConnect);
                    break;
                }
                index++;
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAuthorizeConnect(DTErrorDataView error) {

    }


    /**
     * Stops the refresh indicator, removes the deleted account on success, and sets LOADED so
     * visibility is recomputed; deleting the last account gives a count of 0, which hides the list
     * and shows the empty-state container with its title.
     */
    @Override
    public void onDeleteConnect(DTErrorDataView error, String did) {
        refreshLayout.setRefreshing(false);
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(getActivity(), error);
        } else {
            adapter.removeConnect(did);
        }
        setState(LoadState.LOADED);
    }
}
