/*
 * Renders one travel solution as a card whose header shows the formatted date and whose body holds
 * one inflated sub-card per segment. setSolution rebuilds all sub-cards on each call, tagging each
 * with its segment position so taps can be reported back through CellListener. The highlighted
 * flag changes the header text, card elevation and text colours, and the selectable flag decides
 * whether the sub-cards are enabled. Taps on a segment report its position, and taps on its info
 * button report that segment's chosen offer.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lantadex.dtmodule.forms.DTOfferDataView;
import com.lantadex.dtmodule.forms.DTSegmentDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import app.core.UiUtils;

import java.util.Locale;

/**
 * Both display flags are fixed at construction; only the listener and the rendered solution change
 * afterwards.
 */
public class SolutionStepCellView extends RelativeLayout implements View.OnClickListener {

    private final TextView header;
    private final LinearLayout container;
    private final boolean highlighted;
    private final boolean selectable;
    private SolutionStepCellView.CellListener listener;


    public SolutionStepCellView(Context context, boolean highlighted, boolean selectable) {
        super(context);
        this.highlighted = highlighted;
        this.selectable = selectable;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.solution_detail_layout, this, true);
        this.header = this.findViewById(ViewIds.solution_detail_header);
        this.container = this.findViewById(ViewIds.solution_detail_container);
        // Turning off clipping lets the sub-cards draw shadows or content outside the cell bounds;
        // the cell itself is not clickable, so only the sub-cards receive taps.
        this.setClipToPadding(false);
        this.setClipChildren(false);
        this.setClickable(false);
    }

    private void onInfoButtonClicked(DTSegmentDataView segment, View view) {
        if (this.listener != null)
            this.listener.onOfferInfoClicked(segment.getChosenOffer());
    }


    @Override
    public void onClick(View v) {
        // The tag is the segment position set in setSolution, so only views created there may use
        // this listener.
        int tag = (Integer) v.getTag();
        if (this.listener != null)
            this.listener.onSegmentClicked(tag);
    }


    public void setListener(SolutionStepCellView.CellListener listener) {
        this.listener = listener;
    }

    /**
     * The container is cleared first so repeated calls replace the sub-cards instead of appending
     * to them; i counts segments and matches the index into the solution's pauses list.
     */
    public void setSolution(DTSolutionDataView solution, boolean added) {
        container.removeAllViews();

        int i = 0;

        // A highlighted cell appends the forward title when added is true and the return title
        // otherwise, e.g. "date - forward title"; a plain cell shows only the date.
        if (highlighted)
            header.setText(String.format(Locale.getDefault(), "%s - %s", solution.getFormattedDate(), added ? getResources().getString(StringResources.Trenitalia_Solutions_Forward_Title) : getResources().getString(StringResources.Trenitalia_Solutions_Return_Title)));
        else
            header.setText(solution.getFormattedDate());

        for (DTSegmentDataView segment : solution.getSegments()) {
            View subView = LayoutInflater.from(this.getContext()).inflate(LayoutRes.solution_card_layout, container, false);
            // A disabled sub-card keeps its click listener, but Android does not deliver clicks to
            // disabled views, so non-selectable cells ignore taps.
            subView.setEnabled(selectable);
            subView.setOnClickListener(this);
            subView.setTag(i);

            if (this.highlighted) {
                CardView cardContainer = subView.findViewById(ViewIds.solution_card_container);
                cardContainer.setCardElevation(0.0f);
            }

            View infoButton = subView.findViewById(ViewIds.solution_info_button);
            String url = segment.getChosenOffer().getUrl();
            // The info button appears only when the chosen offer has a non-empty URL.
            infoButton.setVisibility(url != null && !url.isEmpty() ? VISIBLE : GONE);
            infoButton.setOnClickListener((b) -> SolutionStepCellView.this.onInfoButtonClicked(segment, b));

            container.addView(subView);

            TextView trainName = subView.findViewById(ViewIds.train_name);
            trainName.setVisibility(View.VISIBLE);
            trainName.setText(segment.getTrain());

            TextView travelStartTime = subView.findViewById(ViewIds.travel_start_time);
            travelStartTime.setText(segment.getFormattedDepartureTime());

            TextView travelEndTime = subView.findViewById(ViewIds.travel_end_time);
            travelEndTime.setText(segment.getFormattedArrivalTime());

            TextView solutionInfo = subView.findViewById(ViewIds.solution_info);
            solutionInfo.setText(segment.getFormattedDuration());

            TextView departureStation = subView.findViewById(ViewIds.departure_station);
            int colorId = highlighted ? ColorRes.dark_primary : ColorRes.dark_secondary;
            departureStation.setTextColor(getResources().getColor(colorId));
            departureStation.setText(segment.getBoardingStation());

            TextView arrivalStation = subView.findViewById(ViewIds.arrival_station);
            int colorId2 = highlighted ? ColorRes.dark_primary : ColorRes.dark_secondary;
            arrivalStation.setTextColor(getResources().getColor(colorId2));
            arrivalStation.setText(segment.getArrivalStation());


            TextView solutionDuration = subView.findViewById(ViewIds.solution_duration);
            solutionDuration.setText(segment.getFormattedDuration());


            TextView solutionPrice = subView.findViewById(ViewIds.solution_price);
            solutionPrice.setVisibility(View.GONE);

            TextView solutionService = subView.findViewById(ViewIds.solution_service);
            solutionService.setVisibility(View.VISIBLE);
            solutionService.setTextColor(getResources().getColor(highlighted ? ColorRes.dark_secondary : ColorRes.dark));
            solutionService.setText(String.format(Locale.getDefault(), "%s - %s", segment.getChosenOffer().getName(), segment.getChosenOffer().getChosenService().getName()));


            TextView waitingTime = subView.findViewById(ViewIds.travel_waiting_time);
            waitingTime.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getTintedVectorDrawable(this.getContext(), DrawableRes.ic_date_time, ColorRes.dark_secondary), null, null, null);
            // Every segment except the last shows its pause to the next segment; the last one
            // shows the whole solution's duration only when there are several segments. With a
            // single segment, i is 0 and also the last index, so neither branch runs and the view
            // keeps the visibility set by its layout.
            if (i != solution.getSegments().size() - 1) {
                waitingTime.setVisibility(VISIBLE);
                waitingTime.setText(solution.getFormattedPauses().get(i));
            } else if (i != 0 && i == (solution.getSegments().size() - 1)) {
                waitingTime.setVisibility(VISIBLE);
                waitingTime.setText(solution.getFormattedDuration());
            }

            i++;
        }
    }

    /**
     * Callbacks from a cell: a segment position in the solution's segment list, or the chosen
     * offer of the segment whose info button was pressed.
     */
    public interface CellListener {
        void onSegmentClicked(int position);

        void onOfferInfoClicked(DTOfferDataView offer);
    }
}
