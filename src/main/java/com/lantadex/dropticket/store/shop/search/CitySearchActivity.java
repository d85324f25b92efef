/*
 * Lets the user pick a city from a list fetched through TicketRules, with a current-location entry
 * placed first. onCreate starts the fetch, and its callback builds a CityAdapter and hides the
 * progress animation that the base SearchActivity started. Typing in the base class's search view
 * runs the adapter's filter, which narrows filteredItems by name prefix. A tap reaches onSelect
 * through the listener set in onCreate; it returns either a current-location flag or the chosen
 * RangeEntry under result code 1000, then closes the screen.
 */
package com.lantadex.dropticket.store.shop.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Filter;

import app.core.RangeEntry;
import app.core.ResultCallback;
import app.links.TicketRules;
import app.res.LayoutRes;
import app.res.StringResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class CitySearchActivity extends SearchActivity
implements SearchActivity.OnSelectListener
{
    @Override
    public void onSelect(int position)
    {
        Intent intent = new Intent();

        // The first entry stands for the current location while the list is unfiltered
        if(adapter.filteredItems.size() == adapter.items.size() && position == 0)
            intent.putExtra("current_location", true);
        else if(adapter.filteredItems.size() > 0)
            intent.putExtra("city", (RangeEntry)adapter.filteredItems.get(position));

        setResult(1000, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setQueryHint(getString(StringResources.Search_Placeholder));
        setItemSelectListener(this);

        TicketRules.getInstance().fetch(CitySearchActivity.this,
        new ResultCallback() {
            @Override public void onResult(Boolean success, Object result)
            {
                // The list is copied so that inserting the current-location entry does not change
                // the list handed back by fetch.
                ArrayList<RangeEntry> entries = new ArrayList<>((List<RangeEntry>)result);
                entries.add(0, new RangeEntry(getString(StringResources.Search_Current_Location), ""));

                // The adapter exists only after this callback, so the base class's null check
                // drops any query typed before it arrives.
                adapter = new CityAdapter(
                    CitySearchActivity.this,
                    LayoutRes.dropdown_item,
                    entries);
                searchList.setAdapter(adapter);

                hideProgress();
            }
        });
    }

    private class CityAdapter
    extends BaseSearchAdapter
    {
        CityAdapter(Context context, int res, ArrayList items)
        {
            super(context, res, items);
        }

        @Override
        public String getItemText(int position)
        {
            // This is the same unfiltered test as in onSelect. It shows the first row as the plain
            // label, since entry 0 would otherwise show a comma followed by its empty detail.
            if(filteredItems.size() == items.size() && position == 0)
                return getString(StringResources.Search_Current_Location);
            else if(position < filteredItems.size())
                return String.format(Locale.getDefault(), "%s, %s", ((RangeEntry)filteredItems.get(position)).getName(), ((RangeEntry)filteredItems.get(position)).getDetail());
            else
                return super.getItemText(position);
        }

        @Override
        public int getCount()
        {
            return filteredItems.size();
        }

        @Override
        public Filter getFilter()
        {
            return new Filter()
            {
                @Override
                public String convertResultToString(Object res)
                {
                    return (String)res;
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    if(constraint != null && !constraint.toString().isEmpty())
                    {
                        ArrayList<RangeEntry> filterList = new ArrayList<>();
                        ArrayList<RangeEntry> cityList = new ArrayList<>();
                        // Entry 0 is the current-location entry, and it is left out of every
                        // filtered result.
                        cityList.addAll(items.subList(1, items.size()));

                        for(RangeEntry entry: cityList)
                        {
                            String candidate = entry.getName();
                            // The name's first constraint.length() characters are compared with
                            // the collator, which ignores case, so "ber" matches "Berlin". Names
                            // shorter than the query are skipped so that substring cannot run past
                            // the end.
                            if(candidate.length() >= constraint.length()
                            && collator.equals(candidate.substring(0, constraint.length()), constraint.toString()))
                                filterList.add(entry);
                        }

                        FilterResults result = new FilterResults();
                        result.values = filterList;
                        result.count = filterList.size();

                        return result;
                    }
                    else
                    {
                        FilterResults result = new FilterResults();
                        // A null or empty query restores the full list, including the
                        // current-location entry.
                        result.values = items;
                        result.count = items.size();
                        return result;
                    }
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults result)
                {
                    if(result == null || result.values == null)
                    {
                        notifyDataSetChanged();
                        return;
                    }

                    filteredItems.clear();
                    filteredItems.addAll((Collection)result.values);

                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public Object getItem(int position) { return getItemText(position); }
    }
}
