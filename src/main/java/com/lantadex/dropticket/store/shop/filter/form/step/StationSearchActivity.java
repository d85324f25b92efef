/*
 * A searchable picker over the options of one form input, which arrives under the input extra
 * together with an optional hint. The adapter filters options by case-insensitive substring and
 * lists prefix matches first. Picking an option writes its details into the input and returns it
 * in the caller's intent with RESULT_OK.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Filter;

import com.lantadex.dropticket.store.shop.search.SearchActivity;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;

import app.res.LayoutRes;
import app.res.StringResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class StationSearchActivity extends SearchActivity implements SearchActivity.OnSelectListener {

    private Intent resultIntent;
    private DTInputDataView input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A hint in the intent replaces this default placeholder.
        setQueryHint(getString(StringResources.Search_Placeholder));
        if (getIntent() != null) {
            resultIntent = getIntent();
            input = (DTInputDataView) resultIntent.getSerializableExtra("input");
            String hint = resultIntent.getStringExtra("hint");
            if (hint != null) {
                setQueryHint(hint);
            }
        }
        setItemSelectListener(this);
        StationOptionAdapter stationAdapter = new StationOptionAdapter(this, LayoutRes.dropdown_item, input.getOptions());
        adapter = stationAdapter;
        searchList.setAdapter(stationAdapter);
        hideProgress();
    }

    @Override
    public void onSelect(int selectedIndex) {
        // Both the value and the value details receive the option's details text, taken from the
        // filtered list that is currently shown.
        input.setValue(((DTOptionDataView) adapter.filteredItems.get(selectedIndex)).getDetails());
        input.setValueDetails(((DTOptionDataView) adapter.filteredItems.get(selectedIndex)).getDetails());
        resultIntent.putExtra("input", input);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private class StationOptionAdapter extends SearchActivity.BaseSearchAdapter {

        StationOptionAdapter(Context context, int itemViewResourceId, ArrayList<?> items) {
            super(context, itemViewResourceId, items);
        }

        /**
         * Labels come from the filtered options; an index past their end falls back to the base
         * text.
         */
        @Override
        public String getItemText(int i) {
            if (i < filteredItems.size()) {
                return ((DTOptionDataView) filteredItems.get(i)).getDetails();
            }
            return super.getItemText(i);
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        /**
         * Returns the label, not the option, which is why convertResultToString can cast to
         * String.
         */
        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                // Options starting with the query sort before those that only contain it, and ties
                // are ordered by a case-sensitive comparison of details. Example: for the query
                // ber, Bern comes before Alberta.
                private static int compareByPrefix(String lowerQuery, DTOptionDataView a, DTOptionDataView b) {
                    boolean aPrefixed = a.getDetails().toLowerCase().startsWith(lowerQuery);
                    boolean bPrefixed = b.getDetails().toLowerCase().startsWith(lowerQuery);
                    if (aPrefixed && !bPrefixed) return -1;
                    if (!aPrefixed && bPrefixed) return 1;
                    return a.getDetails().compareTo(b.getDetails());
                }

                @Override
                public String convertResultToString(Object obj) {
                    return (String) obj;
                }

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // An empty or null query restores the full option list.
                    if (charSequence == null || charSequence.toString().isEmpty()) {
                        FilterResults filterResults = new FilterResults();
                        filterResults.values = items;
                        filterResults.count = items.size();
                        return filterResults;
                    }
                    ArrayList<DTOptionDataView> filteredList = new ArrayList<>();
                    String lowerQuery = charSequence.toString().toLowerCase();
                    Iterator it = items.iterator();
                    while (it.hasNext()) {
                        DTOptionDataView item = (DTOptionDataView) it.next();
                        String lowerDetails = item.getDetails().toLowerCase();
                        if (lowerDetails.length() >= charSequence.length() && lowerDetails.contains(lowerQuery)) {
                            filteredList.add(item);
                        }
                    }
                    Collections.sort(filteredList, (a, b) -> compareByPrefix(lowerQuery, a, b));
                    FilterResults filterResults2 = new FilterResults();
                    filterResults2.values = filteredList;
                    filterResults2.count = filteredList.size();
                    return filterResults2;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Missing results leave the filtered list unchanged but still refresh the
                    // view.
                    if (filterResults == null || filterResults.values == null) {
                        notifyDataSetChanged();
                        return;
                    }
                    filteredItems.clear();
                    filteredItems.addAll((Collection) filterResults.values);
                    notifyDataSetChanged();
                }
            };
        }
    }
}
