/*
 * Renders one travel solution as a list cell: departure and arrival times and stations, a summary
 * of changes, a train label, the chosen offers and a total price. Views are inflated and looked up
 * once in the constructor. setSolution fills them from a DTSolutionDataView and can be called
 * again to rebind the cell. Callers attach click handlers for the info button and the offers area,
 * and can show or hide a header line above the cell.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantadex.dtmodule.forms.DTOfferDataView;
import com.lantadex.dtmodule.forms.DTOfferServiceDataView;
import com.lantadex.dtmodule.forms.DTSegmentDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashSet;
import java.util.Locale;

public class SolutionsStepCellView extends RelativeLayout {

    private final TextView headerView;
    private final TextView trainNameView;
    private final TextView infoTrainView;
    private final TextView infoView;
    private final View infoButton;
    private final TextView travelStartTimeView;
    private final TextView travelEndTimeView;
    private final TextView departureStationView;
    private final TextView arrivalStationView;
    private final RelativeLayout offersContainer;
    private final TextView offersView;
    private final TextView priceView;

    public SolutionsStepCellView(Context context) {
        super(context);

        setClipChildren(false);
        setClipToPadding(false);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true for attachToRoot places the layout's views directly inside this
        // RelativeLayout, which lets the findViewById calls below resolve them.
        inflater.inflate(LayoutRes.solutions_step_cell_layout, this, true);

        headerView = findViewById(ViewIds.solutions_header);
        trainNameView = findViewById(ViewIds.train_name);
        travelStartTimeView = findViewById(ViewIds.travel_start_time);
        travelEndTimeView = findViewById(ViewIds.travel_end_time);
        departureStationView = findViewById(ViewIds.departure_station);
        infoView = findViewById(ViewIds.solutions_info);
        infoTrainView = findViewById(ViewIds.solutions_info_train);
        arrivalStationView = findViewById(ViewIds.arrival_station);
        priceView = findViewById(ViewIds.solutions_price);
        infoButton = findViewById(ViewIds.solutions_info_button);
        offersContainer = findViewById(ViewIds.solutions_offers_container);
        offersView = findViewById(ViewIds.solutions_offers);
    }

    public void hideHeader() {
        headerView.setVisibility(View.GONE);
    }

    public void setSolution(DTSolutionDataView solution) {
        // The train name view is always hidden; the train is shown through infoTrainView instead.
        trainNameView.setVisibility(View.GONE);
        travelStartTimeView.setText(solution.getFormattedDepartureTime());
        travelEndTimeView.setText(solution.getFormattedArrivalTime());
        departureStationView.setText(solution.getBoardingStation());
        arrivalStationView.setText(solution.getArrivalStation());
        if (!solution.getFormattedChanges().isEmpty()) {
            infoView.setText(solution.getFormattedChanges());
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
        // Hidden first so that a rebound cell does not keep an earlier label when this solution
        // yields none.
        infoTrainView.setVisibility(View.GONE);

        // Builds the label from the first segment's train plus a count of further segments. For
        // example, train T with three segments gives "T +2", and an empty train name with two
        // segments gives " +1".
        StringBuilder sb = new StringBuilder();
        if (solution.getSegments() != null && solution.getSegments().size() > 0) {
            final DTSegmentDataView segmentDataView = solution.getSegments().get(0);
            if (segmentDataView.getTrain() != null && !segmentDataView.getTrain().isEmpty()) {
                sb.append(segmentDataView.getTrain());
            }
            if (solution.getSegments().size() > 1) {
                sb.append(" +");
                sb.append(solution.getSegments().size() - 1);
            }
        }
        if (!sb.toString().isEmpty()) {
            infoTrainView.setText(sb);
            infoTrainView.setVisibility(View.VISIBLE);
        }

        // Joins distinct "offer - service" names with ", " and sums the chosen service prices.
        // Duplicates still advance i, so segments A-x, A-x, B-y give "A - x, B - y". A segment
        // with no chosen offer, or whose offer has no services, appends the resource title
        // instead, with no separator.
        sb = new StringBuilder();
        int i = 0;
        float price = 0;
        HashSet<String> adapterOffers = new HashSet<>();
        for (DTSegmentDataView segmentDataView : solution.getSegments()) {
            if (segmentDataView.getChosenOffer() != null && segmentDataView.getChosenOffer().getServices().size() > 0) {
                final DTOfferDataView adapterOffer = segmentDataView.getChosenOffer();
                final DTOfferServiceDataView adapterOfferService = adapterOffer.getServices().get(segmentDataView.getChosenOffer().getChosenServiceIndex());
                final String adapterName = String.format("%s - %s", adapterOffer.getName(), adapterOfferService.getName());
                if (!adapterOffers.contains(adapterName)) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    adapterOffers.add(adapterName);
                    sb.append(adapterName);
                }
                i++;
                price += adapterOffer.getChosenService().getPrice();
            } else {
                sb.append(getContext().getString(StringResources.Trenitalia_Solution_Title));
            }
        }
        // The summed price replaces the solution's own price only when it is positive, so a
        // solution with no priced offers keeps its stored price. The float total is truncated to
        // int, and the passed object itself is changed.
        if (price > 0) {
            solution.setPrice((int)price);
        }
        offersView.setText(sb);
        // Prices are stored in hundredths: 1250 is shown as 12.50€, using the decimal separator of
        // the default locale.
        priceView.setText(String.format(Locale.getDefault(), "%.2f\u20ac", solution.getPrice() / 100.0f));
    }

    public void setSolutionHeader(String header) {
        headerView.setText(header);
        headerView.setVisibility(View.VISIBLE);
    }

    public void setSolutionInfoClick(OnClickListener listener) {
        infoButton.setOnClickListener(listener);
    }

    public void setSolutionInfoOffersClick(OnClickListener listener) {
        offersContainer.setOnClickListener(listener);
    }
}
