/*
 * Lets the user pick an offer and one of its services for a single segment, which arrives through
 * the activity's intent extras together with its index, a price and a subtitle. The inner adapter
 * lists a header, the offers, a second header, then the services of the chosen offer. Each
 * checkbox tap edits the segment in place, refreshes the price text and rebuilds the list. The
 * floating button returns the edited segment and its index as the activity result and finishes the
 * activity.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dtmodule.forms.DTOfferDataView;
import com.lantadex.dtmodule.forms.DTSegmentDataView;

import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import app.core.EmptyStateFragment;
import app.core.UiUtils;

import java.util.Locale;

public class SolutionStepConfigureFragment extends EmptyStateFragment implements View.OnClickListener {


    private Toolbar toolbar;
    private TextView titleView;
    private TextView infoView;
    private OfferListAdapter adapter;
    private DTSegmentDataView segment;
    private int segmentIndex;
    /**
     * Index of the chosen service within the chosen offer's service list; it is -1 until a segment
     * has been loaded.
     */
    private int serviceIndex = -1;
    /**
     * Incoming price in hundredths, as passed in the extras; the display divides by 100.
     */
    private float price;
    /**
     * Price without the currently chosen service; -1 means it has not been derived yet.
     */
    private float basePrice = -1;
    private TextView priceView;

    /**
     * Shows basePrice plus the chosen service's price. On the first call basePrice is derived as
     * price minus the initial service's price and is not recomputed later. For example, with price
     * 5000 and an initial service of 1000, basePrice becomes 4000; choosing a service of 1500 then
     * shows 5500 / 100, i.e. "55.00€". Nothing is updated when the chosen offer has no services.
     */
    private void updatePriceText() {
        DTOfferDataView offer = this.segment.getChosenOffer();
        if (offer.getServices().size() > 0) {
            float servicePrice = offer.getServices().get(serviceIndex).getPrice();
            if (this.basePrice == -1)
                this.basePrice = this.price - servicePrice;
            priceView.setText(String.format(Locale.getDefault(), "%.2f€", (this.basePrice + servicePrice) / 100));
        }
    }


    /**
     * Always false, so the hosting activity always falls through to default back handling.
     */
    public boolean shouldInterceptBack() {
        return false;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("segmentIndex", this.segmentIndex);
        bundle.putSerializable("segment", this.segment);
        intent.putExtras(bundle);
        if (this.getActivity() != null) {
            this.getActivity().setResult(Activity.RESULT_OK, intent);
            this.getActivity().finish();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragment_solution_step_configure, container, false);
        this.toolbar = root.findViewById(ViewIds.toolbar);
        this.titleView = root.findViewById(ViewIds.toolbar_title);
        root.findViewById(ViewIds.toolbar_subtitle).setVisibility(View.GONE);
        this.infoView = root.findViewById(ViewIds.toolbar_info);
        this.infoView.setVisibility(View.VISIBLE);

        ListView listView = root.findViewById(ViewIds.solution_step_configure_list);
        this.adapter = new OfferListAdapter();
        listView.setAdapter(this.adapter);
        listView.setClickable(false);

        this.priceView = root.findViewById(ViewIds.solution_step_configure_price);

        this.titleView = root.findViewById(ViewIds.toolbar_title);

        root.findViewById(ViewIds.solution_step_configure_fab).setOnClickListener(this);

        return root;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through the activity's back handling, so it behaves the
        // same as the back key.
        if (item.getItemId() == android.R.id.home) {
            if (this.getActivity() != null)
                this.getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null) {
            activity.setSupportActionBar(this.toolbar);
            this.setHasOptionsMenu(true);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            Bundle extras = activity.getIntent().getExtras();
            this.infoView.setText(extras.getString("subtitle"));
            this.segment = (DTSegmentDataView) extras.getSerializable("segment");
            this.segmentIndex = extras.getInt("segmentIndex", 0);
            this.price = extras.getFloat("price", 0);
            if (this.segment != null) {
                // The service selection starts from the one the chosen offer already records, so
                // the first price calculation uses the caller's choice.
                this.serviceIndex = this.segment.getChosenOffer().getChosenServiceIndex();

                this.adapter.setSegment(this.segment);
                this.updatePriceText();
                this.titleView.setText(this.segment.getTrain());
            }
        }
    }


    /**
     * List rows have a fixed order. For 3 offers and 2 services: row 0 is the offer header, rows 1
     * to 3 are offers, row 4 is the services header, and rows 5 and 6 are services. The service
     * rows always belong to the currently chosen offer.
     */
    private class OfferListAdapter extends BaseAdapter {

        /**
         * These values must match the case labels in getView.
         */
        private final int viewTypeHeader = 0;
        private final int viewTypeOffer = 1;
        private final int viewTypeService = 2;
        private DTSegmentDataView segment;


        private void openOfferUrl(DTOfferDataView offer, View v) {
            UiUtils.openUrl(SolutionStepConfigureFragment.this.getActivity(), offer.getUrl());
        }


        /**
         * Choosing an offer also resets serviceIndex to that offer's own chosen service. Because
         * getCount depends on the chosen offer, the notify call can change how many service rows
         * appear.
         */
        private void onOfferChecked(CheckBox box, View view) {
            int index = (Integer) box.getTag();
            this.segment.setChosenOfferIndex(index);
            this.segment.setChosenOffer(this.segment.getOffers().get(index));
            SolutionStepConfigureFragment.this.serviceIndex = this.segment.getChosenOffer().getChosenServiceIndex();

            SolutionStepConfigureFragment.this.updatePriceText();

            this.notifyDataSetChanged();
        }


        /**
         * The tag is the service's index within the chosen offer. The offer's chosen service
         * object is replaced only when that offer has services.
         */
        private void onServiceChecked(CheckBox box, View view) {
            SolutionStepConfigureFragment.this.serviceIndex = (Integer) box.getTag();
            if (SolutionStepConfigureFragment.this.serviceIndex != -1) {
                this.segment.getChosenOffer().setChosenServiceIndex(SolutionStepConfigureFragment.this.serviceIndex);
                if (this.segment.getChosenOffer().getServices().size() > 0)
                    this.segment.getChosenOffer().setChosenService(this.segment.getChosenOffer().getServices().get(SolutionStepConfigureFragment.this.serviceIndex));
            }

            SolutionStepConfigureFragment.this.updatePriceText();

            this.notifyDataSetChanged();
        }


        public void setSegment(DTSegmentDataView segment) {
            this.segment = segment;
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            if (this.segment == null)
                return 0;

            // Two header rows plus one row per offer plus one row per service of the offer at the
            // chosen offer index.
            return 1 // offers header
                    + segment.getOffers().size()
                    + 1 // services header
                    + segment.getOffers().get(segment.getChosenOfferIndex()).getServices().size();
        }


        @Override
        public Object getItem(int position) {
            return null;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public int getViewTypeCount() {
            return 3;
        }


        @Override
        public int getItemViewType(int position) {
            // The second header sits right after the last offer, at position offers + 1; a list
            // with no offers puts it at position 1.
            if (position == 0 || position == this.segment.getOffers().size() + 1)
                return this.viewTypeHeader;

            if (position > 0 && position <= this.segment.getOffers().size())
                return this.viewTypeOffer;

            // Anything past the offers that is not the second header is a service row.
            if (position > this.segment.getOffers().size())
                return this.viewTypeService;

            return -1;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = this.getItemViewType(position);

            switch (viewType) {
                case 0: {
                    if (convertView == null) {
                        // Recycled header views keep their padding and non-clickable state, so
                        // both are set only when the view is inflated.
                        convertView = LayoutInflater.from(SolutionStepConfigureFragment.this.getContext()).inflate(LayoutRes.solution_header_layout, null);
                        convertView.setClickable(false);
                        int horizontalMargin = SolutionStepConfigureFragment.this.getResources().getDimensionPixelSize(DimenRes.custom_google_small_margin);
                        convertView.setPadding(horizontalMargin, 0, horizontalMargin, 0);
                    }

                    TextView header = (TextView) convertView;
                    header.setText(position == 0 ? SolutionStepConfigureFragment.this.getString(StringResources.Trenitalia_Solution_Offer_Header) : SolutionStepConfigureFragment.this.getString(StringResources.Trenitalia_Solution_Services_Header));
                    break;
                }

                case 1: {
                    if (convertView == null)
                        convertView = LayoutInflater.from(SolutionStepConfigureFragment.this.getContext()).inflate(LayoutRes.offer_cell_layout, null, false);

                    // Offer rows start at position 1, so position - 1 is the offer's index, which
                    // is also stored as the checkbox tag.
                    DTOfferDataView offer = this.segment.getOffers().get(position - 1);

                    TextView serviceName = convertView.findViewById(ViewIds.service_name);
                    serviceName.setText(offer.getName());

                    View infoButton = convertView.findViewById(ViewIds.offer_info);
                    // INVISIBLE hides the button but keeps its space in the row.
                    infoButton.setVisibility(offer.getUrl() == null || offer.getUrl().isEmpty() ? View.INVISIBLE : View.VISIBLE);
                    // A new click listener is attached on every bind, so a recycled row always
                    // acts on the offer it currently shows.
                    infoButton.setOnClickListener((v) -> OfferListAdapter.this.openOfferUrl(offer, v));

                    TextView serviceDetails = convertView.findViewById(ViewIds.service_details);
                    String details = offer.getDetails();
                    serviceDetails.setVisibility(details == null || details.isEmpty() ? View.GONE : View.VISIBLE);
                    serviceDetails.setText(details);

                    CheckBox serviceCheck = convertView.findViewById(ViewIds.offer_check);
                    // Only the offer at the chosen index is checked, so the checkboxes act like
                    // radio buttons.
                    serviceCheck.setChecked((position - 1) == this.segment.getChosenOfferIndex());
                    serviceCheck.setTag(position - 1);
                    serviceCheck.setOnClickListener((v) -> OfferListAdapter.this.onOfferChecked(serviceCheck, v));

                    break;
                }

                case 2: {
                    if (convertView == null)
                        convertView = LayoutInflater.from(SolutionStepConfigureFragment.this.getContext()).inflate(LayoutRes.offer_cell_layout, null, false);

                    // skip the two headers and the offer rows
                    final int index = position - this.segment.getOffers().size() - 2;

                    // Service names are set only when services exist; otherwise a recycled view
                    // keeps whatever text it had before.
                    TextView serviceName = convertView.findViewById(ViewIds.service_name);
                    if (this.segment.getChosenOffer().getServices().size() > 0)
                        serviceName.setText(this.segment.getChosenOffer().getServices().get(index).getName());

                    TextView serviceDetails = convertView.findViewById(ViewIds.service_details);
                    String details = this.segment.getChosenOffer().getServices().size() > 0 ? this.segment.getChosenOffer().getServices().get(index).getDetails() : null;
                    serviceDetails.setVisibility(details == null || details.isEmpty() ? View.GONE : View.VISIBLE);
                    serviceDetails.setText(details);

                    // Service rows reuse the offer cell layout but never show its info button.
                    convertView.findViewById(ViewIds.offer_info).setVisibility(View.GONE);

                    CheckBox serviceCheck = convertView.findViewById(ViewIds.offer_check);
                    serviceCheck.setChecked(index == SolutionStepConfigureFragment.this.serviceIndex);
                    serviceCheck.setTag(index);
                    serviceCheck.setOnClickListener((v) -> OfferListAdapter.this.onServiceChecked(serviceCheck, v));

                    break;
                }
            }

            return convertView;
        }
    }
}
