/*
 * Shows the zones passed in three intent extras as one sectioned list and returns the tapped zone
 * to the caller. onCreate flattens the localized, near and favorite lists into rows: each section
 * is a title id followed by its zones or by a single null placeholder. The inner ZoneAdapter
 * renders that shared list, with Integer rows as headers and every other row as a zone row. A zone
 * tap finishes with RESULT_OK, while the up arrow finishes with RESULT_CANCELED.
 */
package com.lantadex.dropticket.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dtmodule.DTServiceDataView;

import app.core.UiUtils;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the localized, near and favorite zones sent by the start and stop screen, each under its
 * section title. A tapped zone goes back in "zone.selected" with RESULT_OK.
 */
public class ParkingZoneSelectorActivity extends DTActivity {

    /**
     * Rows in list order: a section title (Integer string id) or a zone. A null row marks an empty
     * section.
     */
    private final List<Object> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_parking_zone_selector);

        Toolbar toolbar = findViewById(ViewIds.parking_zone_selector_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar title is hidden so that the separate title TextView carries the screen
            // title.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ((TextView) findViewById(ViewIds.parking_zone_selector_title)).setText(StringResources.Parking_Zone_Selector_Title);

        Intent intent = getIntent();
        // Each extra must hold DTServiceDataView elements, because binding casts every non-title
        // row to that type; a missing extra counts as an empty section. For example, an empty
        // localized list, two near zones and an absent favorite extra give seven rows: title,
        // null, title, zone, zone, title, null.
        addSection(StringResources.Parking_Zone_Selector_Section_Localized, (List) intent.getSerializableExtra("zone.selector.localized"));
        addSection(StringResources.Parking_Zone_Selector_Section_Near, (List) intent.getSerializableExtra("zone.selector.near"));
        addSection(StringResources.Parking_Zone_Selector_Section_Favorite, (List) intent.getSerializableExtra("zone.selector.favorite"));

        RecyclerView list = findViewById(ViewIds.parking_zone_selector_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ZoneAdapter());
    }

    private void addSection(int title, List zones) {
        // The title goes in first so that the section header shows even when the section has no
        // zones.
        rows.add(title);
        if (zones == null || zones.isEmpty())
            rows.add(null);
        else
            rows.addAll(zones);
    }

    private void onZoneSelected(DTServiceDataView zone) {
        Intent data = new Intent();
        data.putExtra("zone.selected", zone);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        // 0 for section titles, 1 for zones and empty sections
        @Override
        public int getItemViewType(int position) {
            // A null placeholder is not an Integer, so an empty section gets the zone layout with
            // its empty label.
            return rows.get(position) instanceof Integer ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                TextView header = new TextView(parent.getContext());
                // 16dp on every side except the bottom, which gets half, keeping the header close
                // to its first row.
                int padding = (int) UiUtils.dpToPx(parent.getContext(), 16);
                header.setPadding(padding, padding, padding, padding / 2);
                header.setTextColor(getResources().getColor(ColorRes.app_color));
                view = header;
            } else
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.zone_spinner_item, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is enough; the child views
            // are found again on each bind.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof Integer) {
                ((TextView) holder.itemView).setText((Integer) row);
                return;
            }

            TextView name = holder.itemView.findViewById(ViewIds.zone_spinner_info);
            TextView details = holder.itemView.findViewById(ViewIds.zone_spinner_detail);
            View icon = holder.itemView.findViewById(ViewIds.zone_icon);
            DTServiceDataView zone = (DTServiceDataView) row;
            if (zone == null) {
                name.setText(StringResources.Parking_Zone_Selector_Empty_Zone_Label);
                details.setText("");
                // INVISIBLE keeps the icon's space, so the empty label lines up with the zone
                // names.
                icon.setVisibility(View.INVISIBLE);
                // Cleared because a recycled holder may still carry a zone's click listener; the
                // details text is reset above for the same reason.
                holder.itemView.setOnClickListener(null);
            } else {
                name.setText(zone.getName());
                details.setText(zone.getDetails());
                icon.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(v -> onZoneSelected(zone));
            }
        }
    }
}
