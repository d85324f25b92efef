/*
 * Feeds a RecyclerView of addresses from one of two lists: search results when there are any,
 * otherwise recent addresses. Item count, view type, binding and click lookup all apply that same
 * rule through getCurrentResults, so the whole list switches at once. Recent rows show a clock
 * icon and search rows show none. A tapped row is resolved to its Address and passed to the
 * listener.
 */
package com.lantadex.dropticket.checkin;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import app.core.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class GeoResultsAdapter extends RecyclerView.Adapter<GeoResultsAdapter.AddressViewHolder> {

    /**
     * Both lists hold Address objects; the setters replace them by reference.
     */
    private List filteredResults = new ArrayList<Address>();
    private List results = new ArrayList<Address>();
    private final Context context;
    private GeoResultsAdapter.OnItemClickListener listener;

    public GeoResultsAdapter(Context context) {
        this.context = context;
    }

    private void onItemClicked(AddressViewHolder addressViewHolder, View view) {
        if (listener != null) {
            int position = addressViewHolder.getAdapterPosition();
            // The adapter position can be -1 while the layout changes, in which case the listener
            // receives null.
            Address address = position >= 0 && position < getItemCount() ? (Address) getCurrentResults().get(position) : null;
            listener.onItemClick(this, address);
        }
    }

    public void clear() {
        // Empties only the search list, in place, so the adapter falls back to recents; the view
        // is not refreshed here.
        filteredResults.clear();
    }

    public List getCurrentResults() {
        return filteredResults.size() > 0 ? filteredResults : results;
    }

    @Override
    public int getItemCount() {
        return (filteredResults.size() > 0 ? filteredResults.size() : results.size());
    }

    // 1 for filtered results, 0 for recent results
    @Override
    public int getItemViewType(int position) {
        // The type follows which list is showing, not the row, so all rows share one type at any
        // moment.
        return filteredResults.size() > 0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder addressViewHolder, int i) {

        if (i < getItemCount()) {
            Address address = (Address) getCurrentResults().get(i);

            addressViewHolder.addressText.setText(address.getAddressLine(0));

            if (getItemViewType(i) == 1)
                addressViewHolder.addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            else
                addressViewHolder.addressText.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_access_time, 0, 0, 0);
        }
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the holder sets the row height itself.
        AddressViewHolder addressViewHolder = new AddressViewHolder(LayoutInflater.from(context).inflate(LayoutRes.address_item, null));
        addressViewHolder.itemView.setOnClickListener(v -> onItemClicked(addressViewHolder, v));
        return addressViewHolder;
    }

    public void setRecents(List results) {
        // Null is ignored and the previous list is kept.
        if (results != null)
            this.results = results;
    }

    public void setResults(List results) {
        if (results != null)
            this.filteredResults = results;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class so it can use the adapter's context for the 48 dp row height.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {
        private final TextView addressText;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            addressText = itemView.findViewById(ViewIds.address_text);
            addressText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UiUtils.dpToPx(context, 48)));
            itemView.setClickable(true);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(final GeoResultsAdapter adapter, Address address);
    }
}
