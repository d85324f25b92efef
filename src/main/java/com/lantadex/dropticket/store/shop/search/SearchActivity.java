/*
 * Provides a search screen with a toolbar search view, a result list and a Lottie progress
 * animation, meant to be extended. Subclasses set the adapter field and register an
 * OnSelectListener. Each query change is passed to the adapter's filter, and each list tap is
 * forwarded to the listener as a position. The progress animation starts in onCreate and runs
 * until a subclass calls hideProgress, and the up button finishes with result code 1000 and no
 * data.
 */
package com.lantadex.dropticket.store.shop.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.MenuResources;
import app.res.ViewIds;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Random;

public class SearchActivity
extends DTActivity
implements
AdapterView.OnItemClickListener,
SearchView.OnQueryTextListener
{

    /**
     * Receives the tapped row's position, which indexes the adapter's filteredItems as they stood
     * at the time of the tap.
     */
    public interface OnSelectListener
    {
        void onSelect(int position);
    }

    /**
     * Set by the subclass once its data is ready, and null until then.
     */
    public BaseSearchAdapter adapter;

    public ListView searchList;
    private String queryHint = "";
    private OnSelectListener itemSelectListener;

    private LottieAnimationView progressView;

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again, which copies the new hint into
     * the search view.
     */
    protected void setQueryHint(String hint)
    {
        queryHint = hint;
        invalidateOptionsMenu();
    }

    public void setItemSelectListener(OnSelectListener l) { itemSelectListener = l; }

    public void showProgress()
    {
        // Start the animation at one of 14 frames chosen at random
        Random r = new Random();
        // nextFloat is in [0, 1), so frameNo is 0 to 13. Scaled by 48/672 = 1/14, the start
        // progress runs from 0 up to 13/14; for example, frame 3 starts at about 0.214.
        double frameNo = Math.floor(r.nextFloat() * 14.0F);
        progressView.setProgress((float)(frameNo * 48.0 / 672.0));
        progressView.setVisibility(View.VISIBLE);
        progressView.playAnimation();
    }

    public void hideProgress()
    {
        // progressView is null after onDestroy, so a data callback arriving later does nothing
        // here.
        if(progressView != null)
        {
            progressView.cancelAnimation();
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search);

        searchList = findViewById(ViewIds.search_list);

        Toolbar toolbar = findViewById(ViewIds.search_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        searchList.setOnItemClickListener(this);

        progressView = findViewById(ViewIds.search_progress);
        // The animation stays visible until the subclass's data arrives and it calls hideProgress.
        showProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.menu_search, menu);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        progressView.cancelAnimation();
        progressView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(itemSelectListener != null)
            itemSelectListener.onSelect(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            // Uses the same result code as a selection, but with no intent data.
            setResult(1000, null);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        SearchView view = (SearchView)MenuItemCompat.getActionView(menu.findItem(ViewIds.search));
        view.setOnQueryTextListener(this);

        view.setQueryHint(queryHint);
        // Expands the search view at once, so the user can type without first tapping the icon.
        view.setIconified(false);
        view.setIconifiedByDefault(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // The filter runs asynchronously and publishes into filteredItems; typing before the
        // adapter exists is dropped.
        if(adapter != null)
            adapter.getFilter().filter(newText);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submit handling to the search view, since filtering already
        // follows each change of the text.
        return false;
    }

    /**
     * Keeps the full list in items and the visible subset in filteredItems. Subclasses supply each
     * row's text, the count and the filter, as CityAdapter does.
     */
    public abstract class BaseSearchAdapter
    extends ArrayAdapter
    {
        private final int layoutResource;
        protected ArrayList items;
        public ArrayList filteredItems;
        protected Collator collator;

        protected BaseSearchAdapter(Context context, int textViewResourceId, ArrayList items)
        {
            super(context, textViewResourceId, textViewResourceId);
            layoutResource = textViewResourceId;
            this.items = items;
            // Starts as a copy of items, so the full list shows before any query is typed.
            filteredItems = new ArrayList(items);

            collator = Collator.getInstance();
            // Primary strength ignores case and accents when comparing
            collator.setStrength(Collator.PRIMARY);
        }

        /**
         * Default empty text; subclasses override this to label their rows.
         */
        public String getItemText(int position) { return ""; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row view when one is given and inflates the layout only for new
            // rows.
            if(convertView == null)
                convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResource, null);

            String text = getItemText(position);
            if(text != null)
            {
                TextView textView = convertView.findViewById(ViewIds.dropdown_text);
                if(textView != null)
                    textView.setText(text);
            }

            return convertView;
        }
    }
}
