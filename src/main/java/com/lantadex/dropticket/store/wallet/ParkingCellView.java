/*
 * Shows one parking session as a row. The constructor inflates the parking cell layout into this
 * view and looks up its five text fields once. setParking then copies the start and expiration
 * times, plate, zone description and charge into them.
 */
package com.lantadex.dropticket.store.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantadex.dtmodule.DTParkingDataView;

import app.res.LayoutRes;
import app.res.ViewIds;

public class ParkingCellView extends RelativeLayout
{
    private final TextView startTimeView;
    private final TextView stopTimeView;

    private final TextView carInfoView;
    private final TextView zoneView;

    private final TextView costView;

    public ParkingCellView(Context context)
    {
        super(context);

        LayoutInflater.from(context)
            .inflate(LayoutRes.parking_cell_layout, this, true);

        startTimeView = (TextView) findViewById(ViewIds.parking_start_time);
        stopTimeView = (TextView) findViewById(ViewIds.parking_stop_time);

        carInfoView = (TextView) findViewById(ViewIds.parking_car_info);
        zoneView = (TextView) findViewById(ViewIds.parking_zone);

        costView = (TextView) findViewById(ViewIds.parking_cost);

        // Lets children draw outside this view's bounds and over its padding.
        setClipToPadding(false);
        setClipChildren(false);
    }

    public void setParking(final DTParkingDataView dataView)
    {
        // A null entry leaves the previously shown values in place.
        if (null == dataView) return;

        startTimeView.setText(dataView.getStartTime());
        stopTimeView.setText(dataView.getExpirationTime());
        carInfoView.setText(dataView.getPlate());
        zoneView.setText(dataView.getZoneDescription());
        costView.setText(dataView.getCharge());

    }
}
