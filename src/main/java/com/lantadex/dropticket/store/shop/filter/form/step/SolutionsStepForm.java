/*
 * A scrollable, paged list of travel solutions for one form step, with an optional filter button
 * and sort spinner in a separate toolbar. getExtededToolbar must run before setData, because
 * binding writes into the toolbar views it looks up. setData resets paging and binds the first
 * page. When the adapter shows its loading row, the next page is requested from DropTicket, and
 * onUpdateForm binds the reply that carries the matching tag. Card taps, sort changes and filter
 * results are all turned into key/value maps and passed to the host through the listener.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.forms.DTFormDataView;
import com.lantadex.dtmodule.forms.DTSegmentDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;
import com.lantadex.dtmodule.forms.DTSolutionsStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;

import app.core.FilterableListAdapter;
import app.core.UiUtils;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SolutionsStepForm extends StepForm implements View.OnClickListener, DropTicket.FormsListener {

    /**
     * Filter container from the last bound step; null hides the filter button, and openFilter
     * sends it on to the filter screen.
     */
    private DTContainerInputDataView filter;
    protected RecyclerView solutionList;
    protected SolutionsAdapter adapter;
    /**
     * Tag of the page request still in flight, or null when none is; onUpdateForm ignores any
     * reply whose tag differs.
     */
    private String pendingRequestTag;
    /**
     * Running sum of pagingCount over the pages bound since the last setData; it is the offset for
     * the next page request and for adapter.addSolutions.
     */
    private int loadedCount = 0;
    private RelativeLayout filterToolbar;
    private ImageView filterButton;
    private TextView filterCount;
    private AppCompatSpinner sortSpinner;
    private TextView sortLabel;
    private View sortContainer;
    /**
     * Set right after a programmatic preselection, so the spinner callback that follows is not
     * reported as a user choice.
     */
    private boolean suppressSortEvent = false;

    public SolutionsStepForm(Context context) {
        super(context);
        initList(context);
    }

    public SolutionsStepForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList(context);
    }

    /**
     * Fills the spinner with the option details as labels and keeps the option values in a
     * parallel list, so a selected position maps back to the value sent to the listener. The
     * listener is cleared first, so swapping the adapter does not report a selection.
     */
    private void setupSortSpinner(final DTInputDataView sort) {
        sortSpinner.setOnItemSelectedListener(null);

        final ArrayList<String> items = new ArrayList<>();
        final ArrayList<String> values = new ArrayList<>();
        for (DTOptionDataView opt : sort.getOptions()) {
            items.add(opt.getDetails());
            values.add(opt.getValue());
        }

        sortLabel.setText(sort.getDetails());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                LayoutRes.sort_spinner_item, items) {
            // Dropdown rows get 16dp padding on every side, and the row at the current selection
            // is drawn in black.
            @Override
            public View getDropDownView(int position, View convertView,
                                        android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int pad = (int) UiUtils.dpToPx(getContext(), 16);
                view.setPadding(pad, pad, pad, pad);
                if (position == sortSpinner.getSelectedItemPosition()) {
                    view.setTextColor(0xFF000000);
                }
                return view;
            }
            // The collapsed spinner shows the chosen label as white 16-unit text with no padding,
            // to sit inside the toolbar.
            @Override
            public View getView(int position, View convertView,
                                android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(0xFFFFFFFF);
                view.setTextSize(16);
                view.setPadding(0, 0, 0, 0);
                return view;
            }
        };
        sortSpinner.setPrompt(sort.getDetails());
        sortSpinner.setAdapter(adapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reports a map with a single entry, the sort input's name mapped to the chosen
                // option value.
                if (listener != null && !suppressSortEvent) {
                    HashMap<String, String> selected = new HashMap<>();
                    selected.put(sort.getName(), values.get(position));
                    listener.onSelectionMade(selected);
                }
                // The flag is cleared on every callback, so only the first one after a
                // preselection is swallowed.
                suppressSortEvent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselect the current sort value without sending a new selection
        if (sort.getValue() != null && !sort.getValue().isEmpty()) {
            sortSpinner.setSelection(values.indexOf(sort.getValue()), false);
            // The flag is raised after setSelection, because the spinner delivers the matching
            // callback later rather than during the call.
            suppressSortEvent = true;
        }
    }

    /**
     * Inflates the layout, registers for form updates and creates an empty adapter whose loading
     * callback drives paging.
     */
    private void initList(Context context) {
        inflate(context, LayoutRes.solutions_step_form, this);
        // Unregistered while off the window; onUpdateForm filters out responses that are not ours.
        DropTicket.getInstance().registerFormsListener(this);
        solutionList = findViewById(ViewIds.solutions_step_list);
        solutionList.setLayoutManager(new LinearLayoutManager(getContext()));
        solutionList.setHasFixedSize(true);
        adapter = new SolutionsAdapter(getContext(), new ArrayList<>(), false, new FilterableListAdapter.ChangeListener() {
            @Override
            public void onEmptyChanged(boolean empty) {
            }

            @Override
            public void onLoadingShown() {
                // request the next page, starting after the solutions already loaded
                pendingRequestTag = DropTicket.getInstance().updateStep(formIdentifier, identifier,
                        loadedCount, null);
            }
        });
        solutionList.setAdapter(adapter);
    }

    /**
     * Applies one page of step data. Toolbar state is refreshed every time. An empty first page
     * goes to the listener as an error and adds nothing. Otherwise the solutions are appended,
     * both to the shared list and to the adapter, at the current offset.
     */
    private void bindStepData(DTStepDataView data) {
        super.setData(data);
        DTSolutionsStepDataView solutionsStepData = (DTSolutionsStepDataView) data;
        filter = solutionsStepData.getFilter();
        filterButton.setVisibility(filter != null ? View.VISIBLE : View.GONE);
        if (filter != null) {
            filterButton.setImageResource(solutionsStepData.getFiltersCount() > 0
                    ? DrawableRes.ic_filters_on
                    : DrawableRes.ic_filters);
            filterCount.setVisibility(solutionsStepData.getFiltersCount() > 0
                    ? View.VISIBLE
                    : View.GONE);
            String count = String.valueOf(solutionsStepData.getFiltersCount());
            if (solutionsStepData.getFiltersCount() > 9) {
                count = "9+";
            }
            filterCount.setText(count);
            filterButton.setOnClickListener((v) -> openFilter(v));
        }
        if (solutionsStepData.getSort() != null) {
            setupSortSpinner(solutionsStepData.getSort());
        }
        sortContainer.setVisibility(
                solutionsStepData.getSort() != null ? View.VISIBLE : View.GONE);
        filterToolbar.setVisibility((filter != null || solutionsStepData.getSort() != null)
                ? View.VISIBLE : View.GONE);
        // An empty page is an error only when nothing has been loaded yet; after earlier pages it
        // just marks the end of the list.
        if ((solutionsStepData.getSolutions() == null || solutionsStepData.getSolutions().size() == 0) && loadedCount == 0) {
            if (listener != null) {
                listener.onError(getContext().getString(StringResources.dt_solutions_form_empty_data));
            }
            return;
        }
        this.choiceName = solutionsStepData.getChoiceName();
        // The offset advances by the server's pagingCount, not by the number of solutions
        // received. Example: loadedCount 20 with pagingCount 10 gives a next offset of 30.
        int newLoadedCount = loadedCount + solutionsStepData.getPagingCount();
        boolean hasMore = solutionsStepData.getSolutions() != null && solutionsStepData.getSolutions().size() > 0;

        if (hasMore) {
            solutions.addAll(solutionsStepData.getSolutions());
        }
        // hasMore is true only when this page had solutions, so an empty later page tells the
        // adapter that nothing more follows. The offset passed is the one before this page, so an
        // offset of 0 replaces the adapter's items.
        adapter.addSolutions(hasMore ? new ArrayList<>(solutionsStepData.getSolutions()) : new ArrayList<>(), loadedCount, hasMore);
        loadedCount = newLoadedCount;
    }

    /**
     * Builds the toolbar that the host places outside this view and keeps references to its filter
     * and sort widgets for later binding.
     */
    public View getExtededToolbar() {
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.solutions_step_filter_extended_toolbar, null);
        filterToolbar = view.findViewById(ViewIds.solutions_step_toolbar_filter);
        filterButton = view.findViewById(ViewIds.solutions_step_toolbar_filter_button);
        filterCount = view.findViewById(ViewIds.solutions_step_toolbar_filter_count);
        sortSpinner = view.findViewById(ViewIds.solutions_step_toolbar_spinner);
        sortLabel = view.findViewById(ViewIds.solutions_step_toolbar_spinner_label);
        sortContainer = view.findViewById(ViewIds.solutions_step_toolbar_spinner_container);
        return view;
    }

    /**
     * The view tag is the adapter position set in bindItemView. The map holds the solution id
     * under choiceName and, for each segment, the chosen offer id and the chosen service id under
     * their own choice names; a repeated key keeps the last value.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        if (listener != null && choiceName != null) {
            HashMap<String, String> selected = new HashMap<>();
            DTSolutionDataView solution = (DTSolutionDataView) adapter.getAllItemsSnapshot().get(index);
            selected.put(choiceName, solution.getIdentifier());
            for (DTSegmentDataView segment : solution.getSegments()) {
                selected.put(segment.getOfferChoiceName(), segment.getChosenOffer().getIdentifier());
                selected.put(segment.getChosenOffer().getChoiceName(), segment.getChosenOffer().getChosenService().getIdentifier());
            }
            listener.onSelectionMade(selected);
        }
    }

    /**
     * The host starts the filter screen through onOpenActivity; nothing happens without a
     * listener.
     */
    private void openFilter(View view) {
        if (listener != null) {
            Intent intent = new Intent(getContext(), SolutionsStepFilterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("filterContainer", filter);
            intent.putExtras(bundle);
            listener.onOpenActivity(intent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DropTicket.getInstance().registerFormsListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        DropTicket.getInstance().unregisterFormsListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onCreateForm(DTErrorDataView error, DTFormDataView formData, DTStepDataView stepData) {

    }

    /**
     * Only a reply to this form's own pending request is handled, and the tag is cleared so a
     * duplicate reply is ignored.
     */
    @Override
    public void onUpdateForm(DTErrorDataView error, DTFormDataView formData, DTStepDataView stepData, DTStepDataView stepDataLight) {
        if (error == null || pendingRequestTag == null || !error.getTag().equals(pendingRequestTag)) {
            return;
        }
        pendingRequestTag = null;
        if (error.getCode() == DTErrorDataView.getOK() && formData != null && stepData != null) {
            bindStepData(stepData);
        } else {
            // A failed page adds no rows and passes hasMore false at the current offset, so the
            // adapter is told nothing more follows.
            adapter.addSolutions(new ArrayList<>(), loadedCount, false);
        }
    }

    /**
     * Handles two kinds of result. A solutionStep extra replaces the solution with the same
     * identifier at its position. A params extra hides the toolbar and forwards the filter map as
     * a selection. data must not be null.
     */
    @Override
    public void setActivityResultData(Intent data) {
        super.setActivityResultData(data);

        Bundle extras = data.getExtras();
        if (extras != null && extras.containsKey("solutionStep")) {
            DTSolutionDataView solution = (DTSolutionDataView) extras.getSerializable("solutionStep");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                DTSolutionDataView oldSolution = (DTSolutionDataView) adapter.getItem(i);
                if (oldSolution.getIdentifier().equals(solution.getIdentifier())) {
                    adapter.removeItem(oldSolution);
                    adapter.insertItem(solution, i);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        } else if (listener != null && extras != null && extras.containsKey("params")) {
            filterToolbar.setVisibility(View.GONE);
            HashMap<String, String> filters = (HashMap<String, String>) extras.getSerializable("params");
            listener.onSelectionMade(filters);
        }
    }

    /**
     * Starts paging from zero. It clears the shared solutions list before binding, so hasItems
     * reflects only the new data.
     */
    @Override
    public void setData(DTStepDataView data) {
        super.setData(data);
        loadedCount = 0;
        solutions.clear();
        bindStepData(data);
    }

    /**
     * Adapter that marks the first solution of each formatted date as a header row; headerFlags
     * runs parallel to the items.
     */
    private class SolutionsAdapter extends FilterableListAdapter {

        /**
         * Dates already given a header since the last reset at offset 0; later pages check against
         * it, so a date spanning two pages gets only one header.
         */
        ArrayList<String> formattedDates = new ArrayList<>();
        ArrayList<Integer> headerFlags = new ArrayList<>();
        final int headerViewType = 0;
        final int solutionViewType = 1;

        SolutionsAdapter(Context context, List<?> items, boolean isLoading, ChangeListener changeListener) {
            super(context, items, isLoading, changeListener);
            addSolutions((ArrayList<DTSolutionDataView>) items, 0, false);
        }

        @Override
        public int getViewTypeFor(int position) {
            return headerFlags.get(position);
        }

        /**
         * Every row uses the same cell whatever its view type; the header is shown or hidden in
         * bindItemView.
         */
        @Override
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            SolutionsStepCellView view = new SolutionsStepCellView(getContext2());
            SolutionCellHolder holder = new SolutionCellHolder(view);
            return holder;
        }

        @Override
        public void bindItemView(ItemViewHolder holder, int position) {
            // onClick reads this tag back to find the tapped solution.
            holder.getItemView().setTag(position);
            SolutionCellHolder solutionsHolder = (SolutionCellHolder) holder;
            solutionsHolder.bindSolution((DTSolutionDataView) getItem(position));
            solutionsHolder.setCardClickListener(SolutionsStepForm.this);
            solutionsHolder.setOffersClickListener((v) -> openSolutionDetail(position, v));
            // Recycled cells may still show an old header, so non-header rows must hide it
            // explicitly.
            if (getViewTypeFor(position) == headerViewType) {
                solutionsHolder.setHeader(((DTSolutionDataView) getItem(position)).getFormattedDate());
            } else {
                solutionsHolder.hideHeader();
            }
        }

        /**
         * Opens the detail screen for the solution at this position, passing it under the solution
         * key.
         */
        private void openSolutionDetail(int position, View view) {
            Intent intent = new Intent(getContext2(), SolutionStepActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("solution", (Serializable) getItem(position));
            intent.putExtras(bundle);
            if (listener != null) {
                listener.onOpenActivity(intent);
            }
        }

        /**
         * A null list changes nothing. At offset 0 the header state is reset and the items
         * replaced; otherwise header flags and items are appended.
         */
        void addSolutions(ArrayList<DTSolutionDataView> items, int offset, boolean hasMore) {
            if (items == null) {
                return;
            }
            if (offset == 0) {
                formattedDates.clear();
                headerFlags.clear();
                notifyDataSetChanged();
            }
            for (DTSolutionDataView item : items) {
                String formattedDate = item.getFormattedDate();
                // Example: dates A, A, B, A give flags 0, 1, 0, 1, so only the first row for each
                // date carries a header.
                if (formattedDates.size() == 0 || !formattedDates.contains(formattedDate)) {
                    formattedDates.add(formattedDate);
                    headerFlags.add(headerViewType);
                } else {
                    headerFlags.add(solutionViewType);
                }
            }
            if (offset == 0) {
                setItems(items, hasMore);
            } else {
                addItems(items, hasMore);
            }
        }

        private class SolutionCellHolder extends ItemViewHolder {

            private final SolutionsStepCellView cell;

            SolutionCellHolder(View view) {
                super(view);
                cell = (SolutionsStepCellView) view;
            }

            void hideHeader() {
                cell.hideHeader();
            }

            public void setOffersClickListener(View.OnClickListener listener) {
                cell.setSolutionInfoOffersClick(listener);
            }

            public void setCardClickListener(View.OnClickListener listener) {
                cell.setOnClickListener(listener);
            }

            void bindSolution(DTSolutionDataView solution) {
                cell.setSolution(solution);
            }

            void setHeader(String date) {
                cell.setSolutionHeader(date);
            }
        }
    }

}
