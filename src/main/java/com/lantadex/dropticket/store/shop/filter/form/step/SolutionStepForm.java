/*
 * Form step that shows one travel solution as a single list row and keeps a running total of the
 * chosen services' prices. setData or setSolutionData loads the solution; tapping a segment sends
 * an intent for the configuration activity through the listener. The edited segment comes back
 * through setActivityResultData, which replaces it in the solution and recomputes the total. The
 * floating button turns every segment's choices into a name-to-identifier map for the listener.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantadex.dtmodule.forms.DTOfferDataView;
import com.lantadex.dtmodule.forms.DTSegmentDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;
import com.lantadex.dtmodule.forms.DTSolutionStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SolutionStepForm extends StepForm implements View.OnClickListener {

    private SegmentListAdapter adapter;
    private TextView toolbarInfo;
    private TextView priceView;
    /**
     * Sum, in hundredths, of each segment's chosen service price; it is also passed to the
     * configuration screen as its starting price.
     */
    private float totalPrice;
    private SolutionStepListener solutionListener;


    public SolutionStepForm(Context context) {
        super(context);
        this.initViews(context);
    }


    public SolutionStepForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }


    private void initViews(Context context) {
        inflate(context, LayoutRes.solution_step_form, this);
        FloatingActionButton fab = this.findViewById(ViewIds.solution_step_fab);
        fab.setOnClickListener(this);

        ListView listView = this.findViewById(ViewIds.solution_step_list);
        this.adapter = new SegmentListAdapter();
        listView.setAdapter(this.adapter);
        listView.setClickable(false);

        // The floating button hides while the list scrolls and reappears when scrolling stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (SCROLL_STATE_IDLE == scrollState)
                    fab.show();
                else
                    fab.hide();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        this.toolbarInfo = this.findViewById(ViewIds.solution_step_toolbar_info);
        this.priceView = this.findViewById(ViewIds.solution_step_price);
    }


    /**
     * For example, two segments whose chosen services cost 1250 and 2000 give 3250, shown as
     * "32.50€". The sum reads the adapter's solution, so a solution must have been loaded first.
     */
    private void updateTotalPrice() {
        this.totalPrice = 0;
        if (this.adapter != null) {
            List<DTSegmentDataView> segments = this.adapter.getSolution().getSegments();
            for (DTSegmentDataView segment : segments) {
                DTOfferDataView offer = segment.getChosenOffer();
                this.totalPrice += offer.getChosenService().getPrice();
            }
        }

        this.priceView.setText(String.format(Locale.getDefault(), "%.2f€", this.totalPrice / 100));
    }


    public DTSolutionDataView getData() {
        return this.adapter.getSolution();
    }


    @Override
    public void onClick(View v) {
        // Each segment adds two entries: its offer choice name mapped to the chosen offer's
        // identifier, and the offer's choice name mapped to the chosen service's identifier. If
        // two segments use the same key, the later segment's value replaces the earlier one.
        HashMap<String, String> choices = new HashMap<>();

        List<DTSegmentDataView> segments = this.adapter.getSolution().getSegments();
        for (DTSegmentDataView segment : segments) {
            choices.put(segment.getOfferChoiceName(), segment.getChosenOffer().getIdentifier());
            choices.put(segment.getChosenOffer().getChoiceName(), segment.getChosenOffer().getChosenService().getIdentifier());
        }
        if (this.solutionListener != null)
            this.solutionListener.onSelectionMade(choices);
    }


    @Override
    public void setActivityResultData(Intent data) {
        super.setActivityResultData(data);

        if (data != null) {
            Bundle bundle = data.getExtras();
            // The index and segment come back under the same keys the segment tap handler sent.
            // The returned segment replaces the original at that position so that getData and the
            // total reflect the edit.
            int index = bundle.getInt("segmentIndex", 0);
            DTSegmentDataView segment = (DTSegmentDataView) bundle.getSerializable("segment");
            if (segment != null)
                this.adapter.getSolution().getSegments().set(index, segment);
            this.adapter.notifyDataSetChanged();
            this.updateTotalPrice();
        }

    }


    @Override
    public void setData(DTStepDataView data) {
        super.setData(data);
        // The step data is cast to the solution step type, so this form expects that subtype.
        this.setSolutionData(((DTSolutionStepDataView) (data)).getSolution());
    }


    public void setListener(SolutionStepListener listener) {
        this.solutionListener = listener;
    }


    public void setSolutionData(DTSolutionDataView solution) {
        // A null solution is reported as an error through the listener, and the current content is
        // left untouched.
        if (solution == null) {
            if (this.solutionListener != null)
                this.solutionListener.onError(this.getContext().getString(StringResources.dt_solution_form_empty_data));
        } else {
            // The solution is added to the inherited solutions list and also becomes the one the
            // adapter shows; the toolbar shows "boarding - arrival".
            this.solutions.add(solution);
            this.adapter.setSolution(solution);
            this.toolbarInfo.setText(String.format(Locale.getDefault(), "%s - %s", solution.getBoardingStation(), solution.getArrivalStation()));

            this.updateTotalPrice();
        }
    }


    public interface SolutionStepListener extends StepFormListener {
        void onOfferUrlSelected(String url);
    }

    /**
     * The adapter has at most one row, which is a single cell holding every segment of the
     * solution; getItem still indexes segments.
     */
    private class SegmentListAdapter extends BaseAdapter {

        private DTSolutionDataView solution = null;


        public DTSolutionDataView getSolution() {
            return this.solution;
        }


        public void setSolution(DTSolutionDataView solution) {
            this.solution = solution;
        }


        @Override
        public DTSegmentDataView getItem(int position) {
            return this.solution.getSegments().get(position);
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public int getCount() {
            return this.solution == null ? 0 : 1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as cell views; new ones are plain (not highlighted) and
            // selectable.
            SolutionStepCellView cellView = (SolutionStepCellView) convertView;
            if (convertView == null)
                cellView = new SolutionStepCellView(SolutionStepForm.this.getContext(), false, true);

            cellView.setTag(position);

            // A fresh listener is attached on every bind. Here position is the segment index
            // inside the cell, not the list row.
            cellView.setListener(new SolutionStepCellView.CellListener() {
                @Override
                public void onSegmentClicked(int position) {
                    // Open configuration activity
                    Intent intent = new Intent(SolutionStepForm.this.getContext(), SolutionStepConfigureActivity.class);
                    // Segments with no offers do not open the configuration screen.
                    if (SegmentListAdapter.this.solution.getSegments().get(position).getOffers().size() == 0)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("segment", (Serializable) SegmentListAdapter.this.solution.getSegments().get(position));
                    bundle.putInt("segmentIndex", position);
                    // The current total is passed as price so that the configuration screen can
                    // derive the price without this segment's service.
                    bundle.putFloat("price", SolutionStepForm.this.totalPrice);
                    bundle.putString("subtitle", SolutionStepForm.this.toolbarInfo.getText().toString());
                    intent.putExtras(bundle);
                    if (SolutionStepForm.this.solutionListener != null)
                        SolutionStepForm.this.solutionListener.onOpenActivity(intent);
                }

                @Override
                public void onOfferInfoClicked(DTOfferDataView offer) {
                    // The URL is checked again here, even though the cell already hides the info
                    // button when the URL is empty.
                    if (offer.getUrl() == null || offer.getUrl().isEmpty())
                        return;

                    if (SolutionStepForm.this.solutionListener != null)
                        SolutionStepForm.this.solutionListener.onOfferUrlSelected(offer.getUrl());
                }
            });

            // The last argument is false, but the cell is not highlighted, so the header shows
            // only the date.
            cellView.setSolution(this.solution, false);

            return cellView;
        }
    }
}
