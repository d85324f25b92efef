/*
 * Loads the user's DropPay connections through the DropTicket singleton and lists the READY ones
 * as single-choice rows. On confirm it asks DropTicket to create a subscription for the ticket
 * with the chosen connection. Both answers arrive through listener callbacks. connects and the
 * adapter are kept in step, so a checked list position indexes the matching connection. The
 * activity registers as a listener before its first request and unregisters in onDestroy.
 */
package com.lantadex.dropticket.store.profile.subscriptions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dtmodule.DTConnectDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTSubscriptionDataView;
import com.lantadex.dtmodule.DropTicket;

import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes the ticket in the "ticket_id" extra (shown with "ticket_title" and "ticket_price"):
 * the user picks one of the DropPay connections and confirms; a created subscription gives
 * RESULT_OK.
 */
public class SubscriptionConfigureActivity extends DTActivity implements DropTicket.ConnectListener,
                                                                          DropTicket.SubscriptionListener {

    private String ticketId;
    /**
     * Connections shown, in adapter order: list row i is connects.get(i).
     */
    private final List<DTConnectDataView> connects = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    /**
     * Shown while a subscription is being created and hidden again by each answer.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_subscription_configure);
        setSupportActionBar(findViewById(ViewIds.subscription_configure_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Passed as is to createSubscription; null when the extra is absent.
        ticketId = getIntent().getStringExtra("ticket_id");
        ((TextView) findViewById(ViewIds.subscription_configure_toolbar_subtitle)).setText(getIntent().getStringExtra("ticket_title"));
        ((TextView) findViewById(ViewIds.subscription_configure_price)).setText(getIntent().getStringExtra("ticket_price"));

        loadingView = findViewById(ViewIds.subscription_configure_loading_container);
        listView = findViewById(ViewIds.subscription_configure_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Backed by a new mutable list, because clear and add below change the adapter's list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        findViewById(ViewIds.subscription_configure_button).setOnClickListener(v -> confirm());

        // Both listeners are registered before getDPConnects, so its answer reaches onGetConnects.
        DropTicket.getInstance().registerConnectListener(this);
        DropTicket.getInstance().registerSubscriptionListener(this);
        DropTicket.getInstance().getDPConnects();
    }

    private void confirm() {
        int position = listView.getCheckedItemPosition();
        // No checked row, or a position beyond the loaded connections, shows a prompt instead of
        // creating anything.
        if (position == ListView.INVALID_POSITION || position >= connects.size()) {
            UiUtils.showTitledMessageDialog(this, StringResources.Subscription_Configure_Title, StringResources.Subscription_Configure_No_Connect_Selected_Message);
            return;
        }
        // The identifier is read before the dialog opens, so the confirm callback uses the
        // connection checked at click time.
        final String connectId = connects.get(position).getIdentifier();
        UiUtils.showConfirmDialog(this, StringResources.Subscription_Configure_Create_Title, StringResources.Subscription_Configure_Create_Message,
                StringResources.Utils_Confirm, StringResources.Utils_Cancel,
                (dialog, which) -> create(connectId), null);
    }

    private void create(String connectId) {
        // Stays visible until onCreateSubscription answers.
        loadingView.setVisibility(View.VISIBLE);
        DropTicket.getInstance().createSubscription(ticketId, connectId);
    }

    @Override
    public void onGetConnects(DTErrorDataView error, List<DTConnectDataView> result) {
        loadingView.setVisibility(View.GONE);
        // A null error counts as a failure, as does any code other than OK; the list is left
        // unchanged then.
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(this, error);
            return;
        }
        // Both lists are rebuilt together. Connections in any status but READY are skipped in
        // both, so positions stay aligned.
        connects.clear();
        adapter.clear();
        if (result != null) {
            for (DTConnectDataView connect : result) {
                if (connect.getStatus() != DTConnectDataView.DTConnectStatus.READY) continue;
                connects.add(connect);
                adapter.add(connect.getDetails());
            }
        }
    }

    @Override
    public void onCreateSubscription(DTErrorDataView error, DTSubscriptionDataView subscription) {
        loadingView.setVisibility(View.GONE);
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(this, error);
            return;
        }
        // RESULT_OK is set only after a successful creation; on failure the screen stays open for
        // another try.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps later DropTicket answers from reaching this finished screen.
        DropTicket.getInstance().unregisterConnectListener(this);
        DropTicket.getInstance().unregisterSubscriptionListener(this);
        super.onDestroy();
    }

    /**
     * The remaining callbacks answer requests this screen never sends, so they do nothing.
     */
    @Override
    public void onReadyToCreateConnect() {}

    @Override
    public void onCreateConnect(DTErrorDataView error, DTConnectDataView connect) {}

    @Override
    public void onAuthorizeConnect(DTErrorDataView error) {}

    @Override
    public void onGetConnect(DTErrorDataView error, DTConnectDataView connect) {}

    @Override
    public void onDeleteConnect(DTErrorDataView error, String identifier) {}

    @Override
    public void onGetWizardStatus(DTErrorDataView error, DTStringDataView status) {}

    @Override
    public void onDeleteSubscription(DTErrorDataView error, String identifier) {}

    @Override
    public void onGetSubscriptions(DTErrorDataView error, List<DTSubscriptionDataView> subscriptions) {}

    @Override
    public void onGetSubscription(DTErrorDataView error, DTSubscriptionDataView subscription) {}
}
