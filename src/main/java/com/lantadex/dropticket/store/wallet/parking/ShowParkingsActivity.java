/*
 * Pages one ticket's parking sessions into an in-memory list shown by an inner BaseAdapter.
 * loadPage asks DropTicket for the page starting at the number of sessions already held.
 * onGetParkings appends that page, stores whether more exist and refreshes the list. The loading
 * and hasMore flags gate the scroll listener, so only one request runs at a time and none is sent
 * after the last page or after an error.
 */
package com.lantadex.dropticket.store.wallet.parking;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dropticket.store.wallet.ParkingCellView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTParkingDataView;
import com.lantadex.dtmodule.DropTicket;

import app.core.ErrorDialogs;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the parking sessions of the ticket in the "ticketId" extra, a page at a time: the next
 * page is asked for when the list is scrolled to its end and the last page was full.
 */
public class ShowParkingsActivity extends DTActivity implements DropTicket.ParkingListener {

    private String ticketId;
    /**
     * The list only grows, and its size is the offset of the next request.
     */
    private final List<DTParkingDataView> parkings = new ArrayList<>();
    /**
     * Set from each answer and cleared on error, which stops further loads.
     */
    private boolean hasMore = false;
    /**
     * Set by loadPage and cleared by the answer, so repeated scroll events cannot send duplicate
     * requests.
     */
    private boolean loading = false;
    private View loadingView;
    private ParkingAdapter adapter;

    private class ParkingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return parkings.size();
        }

        @Override
        public DTParkingDataView getItem(int position) {
            return parkings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused and only given its new session.
            ParkingCellView cell = convertView != null ? (ParkingCellView) convertView : new ParkingCellView(ShowParkingsActivity.this);
            cell.setParking(getItem(position));
            return cell;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_show_parkings);
        setSupportActionBar(findViewById(ViewIds.parkings_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.Show_Parkings_Title);
        }
        loadingView = findViewById(ViewIds.parkings_loading_container);
        ListView list = findViewById(ViewIds.parkings_list);
        adapter = new ParkingAdapter();
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The end is reached when first + visible covers total; for example, with 20 rows,
                // first row 12 and 8 visible, 12 + 8 >= 20 loads the next page. total > 0 keeps an
                // empty list from firing.
                if (hasMore && !loading && total > 0 && first + visible >= total) loadPage();
            }
        });

        ticketId = getIntent().getStringExtra("ticketId");
        DropTicket.getInstance().registerParkingListener(this);
        // The first request has offset 0 because the list is still empty.
        loadPage();
    }

    private void loadPage() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        // After 20 sessions have arrived, the next request starts at 20.
        DropTicket.getInstance().getParkings(ticketId, parkings.size());
    }

    @Override
    public void onGetParkings(DTErrorDataView error, List<DTParkingDataView> page, boolean more) {
        // Cleared on both paths; on error hasMore also goes false, so scrolling does not retry.
        loading = false;
        loadingView.setVisibility(View.GONE);
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            hasMore = false;
            ErrorDialogs.showError(this, error);
            return;
        }
        // A null page adds nothing, but its more flag is still taken.
        if (page != null) parkings.addAll(page);
        hasMore = more;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        DropTicket.getInstance().unregisterParkingListener(this);
        super.onDestroy();
    }
}
