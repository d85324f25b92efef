/*
 * Shows a section's items in a RecyclerView that snaps to its start edge, below the title area
 * that the base section layout provides. The base constructor first calls createContentView, which
 * inflates the list and stores the RecyclerView, and then calls onContentViewAdded, which builds
 * the layout manager, the snap helper and the adapter. Nothing is attached to the list until
 * setShopSectionItemOrientation runs, so items can only appear after that call. setShopSectionData
 * fills the adapter, and taps on items come back as base item clicks that carry only the position.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.FilterableListAdapter;
import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.lantadex.dtmodule.shop.DTSectionDataView;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;

public class ShopBasicSectionLayout extends ShopSectionLayout {

    /**
     * These fields are assigned while the base constructor is still running, so they must keep
     * having no initializer; an initializer would reset them to null after super returns.
     */
    private RecyclerView recyclerView;
    private ShopItemAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Drops the adapter and the item and passes on only the position.
     */
    private void forwardItemClick(FilterableListAdapter adapter, Object item, int position) {
        dispatchItemClick(position);
    }

    public ShopBasicSectionLayout(Context context) {
        super(context);
    }

    @Override
    public void onContentViewAdded(View contentView) {
        super.onContentViewAdded(contentView);
        // scroll layout manager
        layoutManager = new LinearLayoutManager(getContext());
        // init recyclerview
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setHasFixedSize(true);
        // snap helper
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(recyclerView);
        // init adapter
        adapter = new ShopItemAdapter(getContext(),
                new ArrayList(), false, null);
        adapter.setItemClickListener((filterableListAdapter, item, position) -> forwardItemClick(filterableListAdapter, item, position));
    }

    @Override
    public View createContentView(RelativeLayout parentView) {
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_basic_section_layout, null);
        recyclerView = contentView.findViewById(ViewIds.shop_basic_section_list);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        return contentView;
    }

    @Override
    public void setShopScrollingPosition(int scrollX, int scrollY) {
        super.setShopScrollingPosition(scrollX, scrollY);
    }

    @Override
    public void setShopSectionData(DTSectionDataView sectionData) {
        super.setShopSectionData(sectionData);
        // INSERT TO ADAPTER
        adapter.setItems(new ArrayList<>(sectionData.getItems()), false);
    }

    public void setShopSectionItemOrientation(int orientation) {
        int small = (int) getResources().getDimension(DimenRes.custom_google_very_small_margin);
        // The same side padding is used for either orientation, with none at the top or bottom.
        recyclerView.setPadding(small, 0, small, 0);
        // UPDATE ADAPTER LAYOUT
        layoutManager.setOrientation(orientation);
        adapter.setLayoutMode(orientation);
        // UPDATE RECYCLERVIEW
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
