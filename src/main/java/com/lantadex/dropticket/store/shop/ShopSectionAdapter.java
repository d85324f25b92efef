/*
 * Feeds shop pages into a recycler list with one row per section, and remembers for each row which
 * loaded page it came from so that click callbacks can report it. setPage keeps a row-to-page list
 * and a page counter in step with the adapter's items, and clearPages empties all three.
 * getViewTypeFor picks a row kind from the section's type string. createItemViewHolder builds a
 * carousel layout or a basic layout with the matching orientation. bindItemView fills the layout
 * and routes its clicks to the SectionListener. sectionPages must keep the same length and order
 * as the items, because bindItemView reads it by position.
 */
package com.lantadex.dropticket.store.shop;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.FilterableListAdapter;

import com.lantadex.dropticket.store.shop.uicomponent.ShopBasicSectionLayout;
import com.lantadex.dropticket.store.shop.uicomponent.ShopCaroselSectionLayout;
import com.lantadex.dropticket.store.shop.uicomponent.ShopSectionLayout;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sections of the loaded shop pages: carousels as banner pagers, the others as item
 * lists scrolling in their own direction. A page at offset 0 replaces the list, a later one is
 * appended, and the loading row asks for the next page while the last one has more.
 */
public class ShopSectionAdapter extends FilterableListAdapter {

    /**
     * View type codes returned by getViewTypeFor and read back in createItemViewHolder; only their
     * distinctness matters.
     */
    private static final int CAROUSEL = 0;
    private static final int HORIZONTAL = 1;
    private static final int VERTICAL = 2;

    /**
     * Index of the page each section came from, in list order.
     */
    private final ArrayList<Integer> sectionPages = new ArrayList<>();
    /**
     * Pages taken since the last reset, which is also the index given to the next page's sections.
     * For example, an offset-0 page tags its sections 0 and sets this to 1, and the next page's
     * sections are then tagged 1.
     */
    private int pageCount = 0;
    /**
     * May stay null, in which case clicks are dropped.
     */
    private SectionListener listener;

    public ShopSectionAdapter(Context context, ArrayList sections, boolean filterable, ChangeListener changeListener) {
        super(context, sections, filterable, changeListener);
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * The counter is reset with the list, so a later page with a non-zero offset is numbered from
     * 0 again; the empty item list is passed with hasMore false.
     */
    public void clearPages() {
        sectionPages.clear();
        pageCount = 0;
        setItems(new ArrayList(), false);
    }

    public void setPage(DTPageDataView page) {
        List<DTSectionDataView> sections = page.getSections();

        // An offset of 0 starts a fresh list, so both the page tags and the counter restart before
        // this page is tagged.
        if (page.getOffset() == 0) {
            sectionPages.clear();
            pageCount = 0;
        }
        // The page tags are added before the adapter items change, so the two lists already match
        // when the adapter learns of the new rows.
        for (int i = 0; i < sections.size(); i++) {
            sectionPages.add(pageCount);
        }
        pageCount++;

        if (page.getOffset() == 0) {
            // The sections are copied into a new list, and the page's hasMore is handed on to the
            // base adapter.
            setItems(new ArrayList(sections), page.hasMore());
        } else {
            addItems(new ArrayList(sections), page.hasMore());
        }
    }

    @Override
    public int getViewTypeFor(int position) {
        // Every item is expected to be a DTSectionDataView, since only setPage adds items.
        String type = ((DTSectionDataView) getItem(position)).getType();

        if (DTSectionDataView.CAROUSEL.equals(type)) {
            return CAROUSEL;
        }
        // Any other type, including null, becomes a horizontal list, because the constant is the
        // receiver of equals.
        return DTSectionDataView.VERTICAL.equals(type) ? VERTICAL : HORIZONTAL;
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ShopSectionLayout layout;

        if (viewType == CAROUSEL) {
            layout = new ShopCaroselSectionLayout(getContext2());
        } else {
            ShopBasicSectionLayout basicLayout = new ShopBasicSectionLayout(getContext2());
            // This sets the direction of the section's inner item list, not of the outer list.
            basicLayout.setShopSectionItemOrientation(viewType == VERTICAL ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
            layout = basicLayout;
        }
        // The row takes the parent's full width and a height set by its content.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new SectionHolder(layout);
    }

    @Override
    public void bindItemView(ItemViewHolder holder, int position) {
        final DTSectionDataView section = (DTSectionDataView) getItem(position);
        // The section and its page index are captured as finals for the click listener created
        // below.
        final int pageIndex = sectionPages.get(position);
        ShopSectionLayout layout = (ShopSectionLayout) holder.getItemView();

        String title = section.getShortDescription();
        String subtitle = section.getLongDescription();
        // A null or empty action hides the action button.
        boolean hasAction = section.getAction() != null && !section.getAction().isEmpty();

        layout.setTitle(title);
        layout.setSubtitle(subtitle);
        layout.setActionVisible(hasAction);
        // The header is hidden only when there is no action, no non-empty title and no non-empty
        // subtitle.
        layout.setTitleContainerVisible(hasAction || (title != null && !title.isEmpty()) || (subtitle != null && !subtitle.isEmpty()));
        layout.setShopSectionData(section);
        // A new listener is set on every bind, replacing the one left from the section this
        // recycled view showed before.
        layout.setShopSectionLayoutListener(new ShopSectionLayout.ShopSectionListener() {
            @Override
            public void onActionClick() {
                if (listener != null) {
                    // The listener field is read at click time, so one set after binding is still
                    // used.
                    listener.onSectionClick(pageIndex, section.getAction(), section.getShortDescription());
                }
            }

            @Override
            public void onItemClick(int itemIndex) {
                if (listener != null) {
                    // itemIndex indexes the section's own item list, which gives the item's action
                    // and short description.
                    DTItemDataView item = section.getItems().get(itemIndex);
                    listener.onItemClick(pageIndex, itemIndex, item.getAction(), item.getShortDescription());
                }
            }
        });
    }

    private class SectionHolder extends ItemViewHolder {

        SectionHolder(ShopSectionLayout itemView) {
            super(itemView);
        }
    }

    /**
     * In both callbacks the link is the action and the text is the short description of the
     * clicked item or section.
     */
    public interface SectionListener {
        void onItemClick(int pageIndex, int itemIndex, String link, String text);

        void onSectionClick(int pageIndex, String link, String text);
    }
}
