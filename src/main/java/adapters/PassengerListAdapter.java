/*
 * Backs a list view with passenger rows. setPassengers swaps in a list and its type and refreshes
 * the view, and getView fills one row per position from that list. Every row carries the same
 * click listener with its position as the view tag, so the listener reads the tag to know which
 * passenger was tapped.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantadex.dtmodule.forms.DTPassengerDataView;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one passenger list (adults or children). Each row is tagged with its position and shows
 * the passenger's description, or the default name while it has none.
 */
public class PassengerListAdapter extends BaseAdapter {

    private List<DTPassengerDataView> passengers = new ArrayList<>();
    private String type;
    private View.OnClickListener onItemClickListener;

    public void setPassengers(List<DTPassengerDataView> passengers, String type) {
        // A null list becomes an empty one, so getCount and getItem can use the field without a
        // null check.
        this.passengers = passengers != null ? passengers : new ArrayList<>();
        this.type = type;
        notifyDataSetChanged();
    }

    public List<DTPassengerDataView> getPassengers() {
        // Returns the list the adapter holds, which is the one passed to setPassengers when that
        // was not null.
        return passengers;
    }

    public String getType() {
        return type;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public DTPassengerDataView getItem(int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has none to recycle; a recycled row is refilled
            // below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.passenger_cell_layout, parent, false);
        }
        String description = getItem(position).getDescriptionFormat();
        TextView name = convertView.findViewById(ViewIds.trenitalia_passenger);
        name.setText(description.isEmpty() ? parent.getContext().getString(StringResources.Trenitalia_Passenger_Default_Name) : description);

        // The tag is set on every bind because a recycled row still holds the position it was last
        // shown at.
        convertView.setTag(position);
        convertView.setOnClickListener(onItemClickListener);
        return convertView;
    }
}
