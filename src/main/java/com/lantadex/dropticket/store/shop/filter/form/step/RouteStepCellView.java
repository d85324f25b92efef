/*
 * List row for one route. The constructor inflates the route cell layout, binds four text views
 * and writes fixed origin and destination labels into the two time fields. setRoute then fills
 * departure, arrival, details and price from a route.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantadex.dtmodule.forms.DTRouteDataView;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

public class RouteStepCellView extends RelativeLayout {

    private final TextView departureStation;
    private final TextView arrivalStation;
    private final TextView duration;
    private final TextView priceText;

    public RouteStepCellView(Context context) {
        super(context);
        this.setClipChildren(false);
        this.setClipToPadding(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.routes_step_cell_layout, this, true);

        departureStation = (TextView) findViewById(ViewIds.departure_station);
        arrivalStation = (TextView) findViewById(ViewIds.arrival_station);
        duration = (TextView) findViewById(ViewIds.solution_duration);
        priceText = (TextView) findViewById(ViewIds.solution_price);

        TextView departureTimeText = (TextView) findViewById(ViewIds.travel_start_time);
        TextView arrivalTimeText = (TextView) findViewById(ViewIds.travel_end_time);
        // These two fields hold fixed labels set only here; setRoute does not touch them, so
        // reusing a cell keeps them.
        departureTimeText.setText(StringResources.Routes_Origin);
        arrivalTimeText.setText(StringResources.Routes_Destination);

    }

    public void setRoute(DTRouteDataView route) {
        departureStation.setText(route.getFrom());
        arrivalStation.setText(route.getTo());
        // The duration view shows the route's details text as given.
        duration.setText(route.getDetails());
        priceText.setText(route.getPrice());
    }

}
