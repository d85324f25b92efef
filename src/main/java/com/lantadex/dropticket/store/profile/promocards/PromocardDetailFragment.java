/*
 * A detail screen for one promocard passed in the activity extras under "subscription_data", with
 * its list position under "subscription_index". bindPromocard fills three row views (name, code
 * and expiration). The options menu offers edit and delete, and pull-to-refresh fetches the card
 * again. Requests go to the DropTicket singleton, whose callbacks come back here because the
 * fragment registers as its promocard listener in onViewCreated and unregisters in onDestroy. The
 * caller learns the outcome from activity result codes: 100 with the index after a delete, and 101
 * after a successful edit.
 */
package com.lantadex.dropticket.store.profile.promocards;

import android.app.Activity;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTPromocardDataView;
import com.lantadex.dtmodule.DropTicket;
import com.daimajia.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromocardDetailFragment extends EmptyStateFragment implements DropTicket.PromocardListener {

    /**
     * This stays -1 until read from the extras, where getInt returns 0, not -1, if the key is
     * missing. It is sent back with result 100 after a delete.
     */
    private int subscriptionIndex = -1;

    private SwipeRefreshLayout refreshLayout;

    /**
     * The callbacks replace this with the fetched or updated card. Delete, edit and refresh all
     * read its identifier or name, so it must be set before those actions run.
     */
    private DTPromocardDataView promocard;

    /**
     * These are the menu item ids added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected; they only need to differ from each other and from android.R.id.home.
     */
    private final int editMenuId = 100002;
    private final int deleteMenuId = 100003;

    private View nameRow;
    private View codeRow;
    private View expirationRow;

    /**
     * The launcher is registered in onCreate, because AndroidX requires result launchers to be
     * registered before the fragment is started.
     */
    private ActivityResultLauncher<Intent> editLauncher;

    /**
     * Strings come from the application context, and no dialog appears when that context is null.
     * Confirming calls onDeleteConfirmed; cancel has no listener.
     */
    private void confirmDelete() {
        Context context = DTApplication.getAppContext();
        if (context == null) return;
        String title = context.getString(StringResources.Promocard_Delete_Title);
        String text = context.getString(StringResources.Promocard_Delete_Message, promocard.getName());
        String confirm = context.getString(StringResources.Utils_Confirm);
        String cancel = context.getString(StringResources.Utils_Cancel);
        UiUtils.showLinkifiedDialog(getActivity(), title, text, confirm, cancel, this::onDeleteConfirmed, null);
    }

    /**
     * The create screen opens in edit mode because the whole card is passed as the PROMOCARD
     * extra; its outcome comes back to onEditResult.
     */
    private void openEditor() {
        Intent i = new Intent(getContext(), PromocardCreateActivity.class);
        i.putExtra("PROMOCARD", promocard);
        editLauncher.launch(i);
    }

    /**
     * All three rows are rewritten from the current promocard, so this is called again after a
     * fetch or an update. Swiping is turned off on each row.
     */
    private void bindPromocard() {
        Context context = DTApplication.getAppContext();

        ((SwipeLayout)nameRow).setSwipeEnabled(false);
        // The name row's sublabel is set only when the card has a non-empty detail.
        if (promocard.getDetail() != null && !promocard.getDetail().isEmpty()) {
            TextView sublabel = nameRow.findViewById(ViewIds.item_sublabel);
            sublabel.setText(promocard.getDetail());
        }
        ((SwipeLayout)codeRow).setSwipeEnabled(false);
        TextView label = nameRow.findViewById(ViewIds.item_label);
        label.setText(promocard.getName());
        ((AppCompatImageView)nameRow.findViewById(ViewIds.item_icon)).setImageDrawable(
                UiUtils.getTintedVectorDrawable(context, DrawableRes.ic_member_card, ColorRes.dark_secondary));

        label = codeRow.findViewById(ViewIds.item_label);
        label.setText(StringResources.Promocard_Detail_Code_Title);
        ((AppCompatImageView)codeRow.findViewById(ViewIds.item_icon)).setImageDrawable(
                UiUtils.getTintedVectorDrawable(context, DrawableRes.ic_numbers, ColorRes.dark_secondary));
        TextView sublabel = codeRow.findViewById(ViewIds.item_sublabel);
        sublabel.setText(promocard.getCode());

        ((SwipeLayout)expirationRow).setSwipeEnabled(false);
        ((AppCompatImageView)expirationRow.findViewById(ViewIds.item_icon)).setImageDrawable(
                UiUtils.getTintedVectorDrawable(context, DrawableRes.ic_date, ColorRes.dark_secondary));
        label = expirationRow.findViewById(ViewIds.item_label);
        label.setText(StringResources.Promocard_Detail_Expiration_Title);
        sublabel = expirationRow.findViewById(ViewIds.item_sublabel);
        // There are three cases. An active card with a positive date shows it as day, short
        // Italian month name and year; an active card without one hides the row; an inactive card
        // shows the expired text in red.
        if (promocard.isActive()) {
            if (promocard.getExpirationDate() > 0) {
                // The stored date is in seconds. The long cast comes before the multiplication, so
                // the millisecond value is computed in long.
                Date d = new Date((long)promocard.getExpirationDate() * 1000);
                SimpleDateFormat f = new SimpleDateFormat("dd MMM y", Locale.ITALY);
                sublabel.setText(f.format(d));
            }
            else expirationRow.setVisibility(View.GONE);
        }
        else {
            sublabel.setText(StringResources.Promocard_Expired_Text);
            sublabel.setTextColor(getResources().getColor(ColorRes.red_color));
        }

        // After binding, the activity is asked to rebuild its options menu.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        showDialogLater("");
        DropTicket.getInstance().deletePromocard(promocard.getIdentifier());
    }

    /**
     * Only RESULT_OK from the editor has an effect: this screen then finishes with result code 101
     * instead of rebinding the edited card.
     */
    private void onEditResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK && getActivity() != null) {
            getActivity().setResult(101);
            getActivity().finish();
        }
    }

    /**
     * This is the refresh handler; the reply arrives in onGetPromocard, which also stops the swipe
     * indicator.
     */
    private void fetchPromocard() {
        showDialogLater("");
        DropTicket.getInstance().getPromocard(promocard.getIdentifier());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_promocard_detail, container, false);
        refreshLayout = view.findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(ColorRes.app_color);
        refreshLayout.setOnRefreshListener(this::fetchPromocard);
        nameRow = view.findViewById(ViewIds.promocard_name);
        codeRow = view.findViewById(ViewIds.promocard_code);
        expirationRow = view.findViewById(ViewIds.promocard_expiration);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only when the activity, its intent and its extras all exist. Otherwise the
        // listener is never registered and promocard stays null.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            setHasOptionsMenu(true);
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle args = intent.getExtras();
                if (args != null) {
                    DropTicket.getInstance().registerPromocardListener(this);
                    promocard = (DTPromocardDataView) args.getSerializable("subscription_data");
                    subscriptionIndex = args.getInt("subscription_index");
                    bindPromocard();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, editMenuId, 0, getString(StringResources.Operation_Promocard_Edit));
        menu.add(0, deleteMenuId, 0, getString(StringResources.Operation_Promocard_Delete));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == deleteMenuId) {
            confirmDelete();
        }
        else if (item.getItemId() == editMenuId) {
            openEditor();
        }
        else if (item.getItemId() == android.R.id.home) {
            closeScreen();
        }
        // Every item, including those handled above, falls through to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        DropTicket.getInstance().unregisterPromocardListener(this);
        super.onDestroy();
    }

    /**
     * It is public so that PromocardDetailActivity can send back presses here.
     */
    public void closeScreen() {
        if (getActivity() == null) return;
        getActivity().finish();
    }

    @Override
    public void onDeletePromocard(DTErrorDataView error, String identifier) {
        dismissDialogLater();
        // A null error is treated as failure too; the screen then stays open with the card still
        // shown.
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(getActivity(), error);
        }
        else {
            if (getActivity() != null) {
                Intent i = new Intent();
                i.putExtra("subscription_index", subscriptionIndex);
                // Result 100 carries subscriptionIndex under the same key it was read from.
                getActivity().setResult(100, i);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onGetPromocard(DTErrorDataView error, DTPromocardDataView promocard) {
        dismissDialogLater();
        refreshLayout.setRefreshing(false);
        // A null card is handled like an error, and on any failure the stored card and the rows
        // stay as they were.
        if (error == null || error.getCode() != DTErrorDataView.getOK() || promocard == null) {
            ErrorDialogs.showError(getActivity(), error);
        }
        else {
            this.promocard = promocard;
            bindPromocard();
        }
    }

    @Override
    public void onGetPromocards(DTErrorDataView error, List promocards) {}

    @Override
    public void onCreatePromocard(DTErrorDataView error, DTPromocardDataView promocard) {}

    /**
     * On success the card from the reply replaces the stored one and the rows are rebuilt.
     */
    @Override
    public void onUpdatePromocard(DTErrorDataView error, DTPromocardDataView promocard) {
        dismissDialogLater();
        refreshLayout.setRefreshing(false);
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(getActivity(), error);
        }
        else {
            this.promocard = promocard;
            bindPromocard();
        }
    }

    @Override
    public void onGetPromotypes(DTErrorDataView error, List promotypes) {}

}
