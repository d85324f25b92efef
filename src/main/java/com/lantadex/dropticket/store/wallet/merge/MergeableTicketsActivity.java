/*
 * Asks DropTicket for the carnets that can be merged with the one passed in, lists their names
 * with checkboxes, and sends the checked ones to mergeTicketBundle. bundles and the adapter's
 * strings are filled side by side, so list position i is bundles.get(i); merge relies on this to
 * turn checked positions into identifiers. The merge listener is registered in onCreate before the
 * first request and unregistered in onDestroy. A failed load shows an error and then closes the
 * screen, while a failed merge shows an error and keeps it open.
 */
package com.lantadex.dropticket.store.wallet.merge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DropTicket;

import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;

/**
 * Lists the carnets that can be merged into the one in the "ticket" extra; the checked ones are
 * merged into it. A merge gives RESULT_OK with the merged carnet's name under "ticketInfo".
 */
public class MergeableTicketsActivity extends DTActivity implements DropTicket.MergeListener {

    /**
     * Read from the extra and may be null; the subtitle and the load request both allow for that.
     */
    private DTTicketDataView ticket;
    /**
     * Kept parallel to the adapter's names, index for index.
     */
    private final ArrayList<DTTicketDataView> bundles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private View loadingView;
    /**
     * Shown only when no carnet is offered.
     */
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_mergeable_tickets);
        setSupportActionBar(findViewById(ViewIds.mergeable_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ticket = (DTTicketDataView) getIntent().getSerializableExtra("ticket");
        ((TextView) findViewById(ViewIds.mergeable_toolbar_subtitle)).setText(ticket != null ? ticket.getName() : "");

        loadingView = findViewById(ViewIds.mergeable_loading_container);
        emptyView = findViewById(ViewIds.mergeable_price);
        listView = findViewById(ViewIds.mergeable_list);
        // Multiple choice mode is what makes getCheckedItemPositions report every checked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        findViewById(ViewIds.mergeable_fab).setOnClickListener(v -> merge());

        DropTicket.getInstance().registerMergeListener(this);
        // Without a ticket, a null identifier is sent.
        DropTicket.getInstance().getMergeableTicketBundles(ticket != null ? ticket.getIdentifier() : null);
    }

    private void merge() {
        ArrayList<String> identifiers = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // A position that was never checked reads false. For example, with three carnets and rows
        // 0 and 2 checked, the identifiers of bundles 0 and 2 are sent.
        for (int i = 0; i < bundles.size(); i++) {
            if (checked.get(i)) identifiers.add(bundles.get(i).getIdentifier());
        }
        // With nothing checked, a dialog is shown and no request is made.
        if (identifiers.isEmpty()) {
            UiUtils.showTitledMessageDialog(this, StringResources.Mergeable_Tickets_Alert_Title, StringResources.Merge_No_Tickets_Found);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        DropTicket.getInstance().mergeTicketBundle(ticket.getIdentifier(), identifiers);
    }

    @Override
    public void onGetMergableTicketBundles(DTErrorDataView error, ArrayList<DTTicketDataView> result) {
        loadingView.setVisibility(View.GONE);
        // A null error counts as a failure. The dialog's button closes the screen.
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showErrorWithListener(this, error, (dialog, which) -> finish());
            return;
        }
        // Both lists are cleared together so that they stay aligned.
        bundles.clear();
        adapter.clear();
        if (result != null) {
            for (DTTicketDataView bundle : result) {
                // The carnet being merged into is not offered.
                if (ticket != null && bundle.getIdentifier() != null && bundle.getIdentifier().equals(ticket.getIdentifier())) continue;
                bundles.add(bundle);
                adapter.add(bundle.getName());
            }
        }
        // The empty notice follows bundles after filtering, so a result holding only the target
        // carnet still counts as empty.
        emptyView.setVisibility(bundles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMergeTicketBundles(DTErrorDataView error, DTTicketDataView bundle) {
        loadingView.setVisibility(View.GONE);
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(this, error);
            return;
        }
        Intent data = new Intent();
        // If the answer carries no bundle, the name of the carnet merged into is returned.
        data.putExtra("ticketInfo", bundle != null ? bundle.getName() : ticket.getName());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        DropTicket.getInstance().unregisterMergeListener(this);
        super.onDestroy();
    }
}
