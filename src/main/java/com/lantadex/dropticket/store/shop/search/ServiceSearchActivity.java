/*
 * Suggests keywords as the user types and returns the chosen one. Each query change restarts a 300
 * ms Timer. When it fires, the query is stored in currentQuery and a keyword lookup is requested
 * from the DropTicket singleton. The answer arrives in onGetKeywords, because this activity
 * registers itself as a shop listener in onCreate and unregisters in onDestroy. Answers tagged
 * with an older query are dropped, a current one replaces the list's adapter, and tapping a row
 * finishes with RESULT_OK and the keyword string under "keyword".
 */
package com.lantadex.dropticket.store.shop.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTFilterDataView;
import com.lantadex.dtmodule.DTOrderDataView;
import com.lantadex.dtmodule.DTProviderDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTransactionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;

import app.res.LayoutRes;
import app.res.MenuResources;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceSearchActivity
extends DTActivity
implements
AdapterView.OnItemClickListener,
SearchView.OnQueryTextListener,
DropTicket.ShopListener
{
    private ListView listView;
    /**
     * Replaced on every query change, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer searchTimer;
    /**
     * Holds the query of the most recent lookup, which is compared with the tag of each keyword
     * answer.
     */
    private String currentQuery;

    public ServiceSearchActivity()
    {
        // Created here so that onDestroy and the first query change always have a timer to cancel.
        searchTimer = new Timer();
        currentQuery = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_service_search);

        DropTicket.getInstance().registerShopListener(this);
        listView = findViewById(ViewIds.search_service_list);

        Toolbar toolbar = findViewById(ViewIds.search_service_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        listView.setOnItemClickListener(this);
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
        // Drops any pending lookup, so no request goes out after the screen is gone.
        searchTimer.cancel();
        DropTicket.getInstance().unregisterShopListener(this);
    }

    /**
     * Only keyword answers are used on this screen, and the remaining listener callbacks do
     * nothing.
     */
    @Override
    public void onCreatePayOrder(DTErrorDataView err, DTOrderDataView orderRes, DTProviderDataView bundle) { }
    @Override
    public void onFilterUpdate(DTErrorDataView err, List sections) { }
    @Override
    public void onGetBundle(DTErrorDataView err, DTProviderDataView bundle) { }
    @Override
    public void onGetFilter(DTErrorDataView err, DTFilterDataView filter) { }
    @Override
    public void onGetShop(DTErrorDataView err, DTPageDataView shop) { }
    @Override
    public void onGetShopItem(DTErrorDataView err, DTItemDataView item) { }
    @Override
    public void onGetShopPage(DTErrorDataView err, DTPageDataView page) { }
    @Override
    public void onGetShopSection(DTErrorDataView err, DTSectionDataView section) { }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) { }
    @Override
    public void onStartTransaction(DTErrorDataView err, DTTransactionDataView trans) { }

    @Override
    public void onGetKeywords(DTErrorDataView err, List keywords)
    {
        // An answer without an error object carries no tag or status to check, so it is ignored.
        if(err != null)
        {
            // Ignore answers to queries that are no longer current
            if(!err.getTag().equals(currentQuery)) return;
            // A failed lookup or a missing list leaves the previous suggestions on screen.
            if(err.getCode() == DTErrorDataView.OK && keywords != null)
            {
                ArrayList<DTStringDataView> keywordList = new ArrayList<>(keywords);

                KeywordAdapter adapter = new KeywordAdapter(keywordList);
                // Each accepted answer gets a new adapter, which replaces the previous suggestions
                // as a whole.
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent();
        // getItem returns the keyword's string value, which is the text shown in that row.
        intent.putExtra("keyword", (String)listView.getAdapter().getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            // Leaving by the up button still reports RESULT_OK, but without an intent, so there is
            // no keyword extra.
            setResult(RESULT_OK, null);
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

        view.setQueryHint(getString(StringResources.Search_Placeholder));
        view.setIconified(false);
        view.setIconifiedByDefault(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(final String newText)
    {
        // Debounce: only the last change within 300 ms triggers a lookup
        searchTimer.cancel();
        // Cancelling discards any lookup that has not yet fired. For example, typing "a" and then
        // "ab" 100 ms later cancels the "a" task, so only "ab" is looked up, 400 ms after the
        // first key.
        searchTimer = new Timer();

        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set on the timer's background thread just before the request, so that the
                // answer's tag can be matched against it.
                currentQuery = newText;
                DropTicket.getInstance().getKeywordsBeginsWith(newText);
            }
        }, 300L);

        // Returning false lets the search view also apply its default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    /**
     * Shows the string value of each keyword received in onGetKeywords, one per row.
     */
    private class KeywordAdapter extends BaseAdapter
    {
        ArrayList<DTStringDataView> keywords;

        public KeywordAdapter(ArrayList<DTStringDataView> keywordList)
        {
            new ArrayList<>();
            this.keywords = keywordList;
        }

        @Override public int getCount() { return keywords.size(); }
        /**
         * All rows report id 0, and taps are resolved by position through getItem.
         */
        @Override public long getItemId(int position) { return 0; }

        @Override
        public Object getItem(int position)
        {
            // An empty list yields null instead of being indexed into.
            if(keywords != null && keywords.size() > 0)
                    return keywords.get(position).getValue();

            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates the row layout only when no recycled view is passed in.
            if(convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.dropdown_item, null);

            TextView textView = convertView.findViewById(ViewIds.dropdown_text);
            textView.setText(keywords.get(position).getValue());

            return convertView;
        }
    }
}
